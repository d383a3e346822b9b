/*
 * Builds a new list with prefix placed before each element in order; for example, prefix "x" on
 * ["1","2"] gives ["x1","x2"].
 */
package eu.jalvirix.hiengage.lib.messages.utils;

import java.util.ArrayList;

public class MArrayUtils {

    public static ArrayList<String> arrayListWithPrefix(ArrayList<String> list, String prefix) {
        ArrayList<String> outList = new ArrayList<>();
        for (String string : list) {
            outList.add(prefix.concat(string));
        }
        return outList;
    }
}
