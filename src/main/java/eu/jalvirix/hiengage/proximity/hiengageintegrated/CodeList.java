package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * This class read and parse a file that contains a set of numbers or interval of numbers separated
 * by commas.
 *
 */
class CodeList extends FileReader {

    /**
     * Sorted ascending after loading, so Arrays.binarySearch works on it. It stays null until
     * loaded and after deleteCodeList.
     */
    private  static int codeList[]=null;

    // list for US
    private  static int UScodeList[]=null;


    static int[] getCodeList() {
        return codeList;
    }

    static void  deleteCodeList() {
        codeList=null;
    }

    /**
     * Loads both code lists; the file name must be set before calling processFile.
     * @param context
     */
    void loadCodeList(Context context) {
        // readFile picks the target list from FILE_NAME, so it must be set before each processFile
        // call.
        FILE_NAME = ConstantsDecoder.APP_NAME+"code_list.txt";
        processFile(context);
        Log.d(ConstantsDecoder.LOGTAG," nothing "+FILE_NAME);
        FILE_NAME = ConstantsDecoder.APP_NAME+"a_code_list.txt";
        processFile(context);
        Log.d(ConstantsDecoder.LOGTAG," nothing "+FILE_NAME);

    }
    /**
     * @return string representing code list.
     */
    static String mapToString(){
        // Requires a loaded list; when codeList is null this throws NullPointerException. Example:
        // {3,7} gives " 3 7\n".
        int codelist[]=codeList;
        String s="";
        for(int i = 0; i < codelist.length; i++)
            s+=" "+codelist[i];
        return s+'\n';
    }

    /**
     * Reading the info of the file to the list. The information is structured as follows
     *
     * date:numbers
     *
     * numbers can contain the elements separated by commas or an interval of elements.
     * the date will be in the day/month/year format.
     *
     * Only the numbers whose expiration date is not yet reached are stored, sorted, in the code list.
     *
     * @param context
     */
    @Override
    protected void readFile(Context context) {
        String stringFromFile= CipheredFileReader.deChipherFile(context,FILE_NAME);
        // On Android the line separator is "\n".
        String[] lines=stringFromFile.split(System.getProperty("line.separator"));
        String date="";
        Integer code=0;
        String codes="";
        ArrayList <Integer> codeValues= new ArrayList<Integer>();
        for(String line:lines) {
            // line is of the form date:numbers
            int i=0;
            // Tokens after the second are ignored. A line without ':' keeps codes from the
            // previous line.
            for(String token: line.split(":")){
                if(i==0) {//this token has the date
                    date=token.trim();
                }else if(i==1){// this has the numbers
                    codes=token.trim();
                }
                i++;
            }
            // formatting the date
            String dfs="dd/MM/yyyy";//default string is european style
            // SimpleDateFormat is lenient by default, so "32/01/2030" rolls over to 1 February.
            SimpleDateFormat df = new SimpleDateFormat(dfs);
            Date expDate;
            try {
                expDate = df.parse(date);
                //check if the current date is before the expiration
                Date today = new Date();//getting current date
                // The parsed date is midnight, so a code dated 01/06/2030 is dropped from the
                // start of that day.
                if(today.before(expDate)){
                    //this code is good, process the code.
                    if(codes.contains(",")){// if there are a set
                        for(String s:codes.split(",")) {//take every element
                            code = Integer.parseInt(s.trim());
                            codeValues.add(code);
                        }
                    }else if(codes.contains("-")){// check if it is an interval
                        //get the numbers in the string
                        int start = Integer.parseInt(codes.split("-")[0].trim());
                        int stop = Integer.parseInt(codes.split("-")[1].trim());
                        // The range is inclusive: "10-13" adds 10, 11, 12 and 13. A start greater
                        // than stop adds nothing.
                        for(int k = start;k<=stop;k++) {//store every value
                            code=k;
                            codeValues.add(code);
                        }
                    }else { //a single element
                        code = Integer.parseInt(codes.trim());
                        codeValues.add(code);
                    }
                    // Only the last code from the line is logged.
                    Log.d(ConstantsDecoder.LOGTAG, "CodeMap.readFile() key and value "+code+" "+date) ;
                }

            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(ConstantsDecoder.LOGTAG, "CodeMap.readFile()" + date);
            }



        }
        // matches treats its argument as a regex, where '.' matches any character. Every other
        // name fills UScodeList.
        if(FILE_NAME.matches(ConstantsDecoder.APP_NAME+"code_list.txt")){
            codeList = new int[codeValues.size()];
            for(int i = 0; i < codeValues.size(); i++)
                codeList[i] = codeValues.get(i);
            // Duplicates across lines are kept.
            Arrays.sort(codeList);
        }else{
            UScodeList = new int[codeValues.size()];
            for(int i = 0; i < codeValues.size(); i++)
                UScodeList[i] = codeValues.get(i);
            Arrays.sort(UScodeList);
        }
    }


    static int[] getUScodeList() {
        return UScodeList;
    }

    static void setUScodeList(int[] UScodeList) {
        CodeList.UScodeList = UScodeList;
    }
}
