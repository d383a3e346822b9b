package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Thread that copies AudioRecord frames into numbered cache files "<n><APP_NAME>audio.wav", while
 * readFile consumes them in the same order from another thread. Both sides move to the next file
 * after NBIT*LF bytes.
 */
class StoreAudioOnFile extends Thread
{
	/**
	 * Static, so the reader and writer indices are shared by every instance; both count files from
	 * 1.
	 */
	static  short current_file_r=1;
	static short current_file_w=1;
	File dir=null;

	AudioRecord audioRecord;
	FileOutputStream file_out;
	FileInputStream file_in;
	static  int total_read=0;

	Context context;
	
	StoreAudioOnFile(Context c,AudioRecord audioRecord )
	{
		this.audioRecord=audioRecord;
		
		context=c;
		try {
			if(checkExtStorage()) dir=context.getExternalCacheDir();
			else dir=context.getCacheDir();

			
			// The output stream creates the file before the input stream opens it, so the reader
			// starts at byte 0 of whatever the writer appends.
			File f=new File(dir+"/"+current_file_w+ConstantsDecoder.APP_NAME+"audio.wav");
			current_file_r=1;
			file_out=new FileOutputStream(f);
			file_in=new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkExtStorage()
	{
	   boolean mExternalStorageAvailable=false;
	  String state = Environment.getExternalStorageState();

	  if (Environment.MEDIA_MOUNTED.equals(state)) 
	  {
	      // We can read and write the media
	     mExternalStorageAvailable = true;
	  } 
	  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	  {
	      // We can only read the media
	   mExternalStorageAvailable = false;		  
	  } 
	  else 
	  {
	      // Something else is wrong. It may be one of many other states, but all we 
	      //  need to know is we can neither read nor write
	   mExternalStorageAvailable = false;
	  }
	  return mExternalStorageAvailable;
	}
	
	

	private void clearCache(Context context) {

		File dir=null;
		if(checkExtStorage()) dir=context.getExternalCacheDir();
		else dir=context.getCacheDir();
		
		try {
		File ex_cache = context.getExternalCacheDir();
		if(ex_cache!=null)
			if(ex_cache.isDirectory())
				deleteDir(ex_cache);
		}
		catch (Exception e)
		{

		}
		
	}
	private void clearCache() {

		
		try {
		if(dir!=null)
			if(dir.isDirectory())
				deleteDir(dir);
		}
		catch (Exception e)
		{
			
		}
		
	}

	boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    // The directory is now empty so delete it
	    return dir.delete();
	}

	
	@Override
	public void run()
	{
        int read=0;
        int len=0;
        
        current_file_w=1;
        int total=0;
        do{
        	byte[] data = new byte[ConstantsDecoder.LF];
        	len = audioRecord.read(data, 0, ConstantsDecoder.LF);
        	read=len;
        	
        	// A zero-byte first read ends recording. A negative count ends the do-while after the
        	// current frame is written.
        	if(read==0) break;
        	// keep reading until the frame is full
        	while((read<ConstantsDecoder.LF))
        	{
        		// AudioRecord.read may return fewer bytes than asked, so the frame is filled in
        		// pieces until LF bytes are present.
        		len= audioRecord.read(data, read, ConstantsDecoder.LF-read);
        		read+=len;
        		if(read<0) break;
        	}
	        
        	try {
        		file_out.write(data);
        		
        		total+=data.length;
        		// Each write is exactly LF bytes, so a file holds NBIT frames. With NBIT 4, the
        		// fifth frame goes into file 2.
        		if(total>=ConstantsDecoder.NBIT*ConstantsDecoder.LF)
        		{
        			current_file_w++;
        			Log.d(ConstantsDecoder.LOGTAG,"cambio file  in scrittura "+total+" "+current_file_w);
        			
        			File file = new File(dir+"/"+(current_file_w)+ConstantsDecoder.APP_NAME+"audio.wav");
        			file_out.close();
        			file_out=new FileOutputStream(file);
        			total=0;
        		}
        		
			} catch (IOException e) {
				e.printStackTrace();
			}

        }while(len>=0);
        
        try {
        	file_out.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        // Deletes the whole cache directory, including files the reader has not consumed yet.
        clearCache();
        Log.d(ConstantsDecoder.LOGTAG,"current files "+current_file_r+" "+current_file_w);

	}

	
	/**
	 * Fills temp with little-endian 16-bit samples and spins until temp.length*2 bytes arrive (512
	 * samples need 1024 bytes). End of file counts as zero bytes while the writer may still
	 * append. Returns the sample count, or -1 on IOException or when the writer has stopped first.
	 */
	int readFile(short[] temp)
	{
        int read=0;
        int len=0;
        int res=0;
        byte[] data = new byte[temp.length*2];
        
        try {
             
            len=file_in.read(data);
            if(len==-1) len=0;
        	read=len;
        	// wait until the writer has supplied enough bytes
        	while((read<temp.length*2))
        	{
        		len= file_in.read(data, read, temp.length*2-read);
        		if(len==-1 && !isAlive()) return -1;
        		if(len==-1) len=0;
        		read+=len;
        	}
        	
        	for(int i=0;i<temp.length;i++)
        	{
        	   //select Endian mode according to sample wav file
        	   ByteBuffer bb = ByteBuffer.wrap(data);

        	 
        	   bb.order(ByteOrder.LITTLE_ENDIAN);
        	   short value =  bb.getShort(i*2);
        	  
        		temp[res++]= value;
        	}
        	
        	total_read+=read;
        	// This stays in step with the writer only when NBIT*LF is a multiple of temp.length*2,
        	// so a single read never spans two files.
        	if(total_read>=ConstantsDecoder.NBIT*ConstantsDecoder.LF)
        	{
        		
    			Log.d(ConstantsDecoder.LOGTAG,"cambio file  in lettura "+total_read+" "+current_file_r);
    			File file = new File(dir+"/"+(current_file_r)+ConstantsDecoder.APP_NAME+"audio.wav");
				current_file_r++;

    			file_in.close();
    			if(file.exists()) file.delete();
				file = new File(dir+"/"+(current_file_r)+ConstantsDecoder.APP_NAME+"audio.wav");
				// If the writer has not created the next file yet, wait until it exists or the
				// writer stops, when opening it fails and -1 is returned.
				while(!file.exists() && isAlive()) Thread.yield();
				file_in=new FileInputStream(file);
    			
    			total_read=0;


        	}
    		
		} catch (IOException e) {
			e.printStackTrace();
			res=-1;
		}

        	return res;
		
	}
    
	/**
	 * Copies raw PCM from "<APP_NAME>audio.wav" into "<APP_NAME>audio2.wav" behind a 44-byte
	 * header for mono, 44100 Hz, 16-bit PCM. The size fields are patched after the copy.
	 */
	private void writeWavFile() {

		File input = new File(Environment.getExternalStorageDirectory()+"/"+ConstantsDecoder.APP_NAME+"audio2.wav");
		// Wave file header: RIFF, fmt and data chunks
		RandomAccessFile randomAccessWriter;
		try {
			randomAccessWriter = new RandomAccessFile(input, "rw");
			randomAccessWriter.setLength(0);
			randomAccessWriter.writeBytes("RIFF");
			randomAccessWriter.writeInt(0); 
			randomAccessWriter.writeBytes("WAVE");
			randomAccessWriter.writeBytes("fmt ");
			// RandomAccessFile writes big-endian, so reverseBytes produces the little-endian
			// fields WAV expects.
			randomAccessWriter.writeInt(Integer.reverseBytes(16));
			randomAccessWriter.writeShort(Short.reverseBytes((short)1));
			randomAccessWriter.writeShort(Short.reverseBytes((short)1));
			randomAccessWriter.writeInt(Integer.reverseBytes(44100));
			// Byte rate is 44100 Hz × 1 channel × 2 bytes = 88200, and block align is 2.
			randomAccessWriter.writeInt(Integer.reverseBytes(88200));
			randomAccessWriter.writeShort(Short.reverseBytes((short)2));
			randomAccessWriter.writeShort(Short.reverseBytes((short)16));
			randomAccessWriter.writeBytes("data");
			randomAccessWriter.writeInt(0);
			
			
			int temppcm = 0; // bytes read per chunk
			int sizevalue =0; //No.of bytes in .wav file

			FileInputStream fileInputStream;
			 fileInputStream = new FileInputStream(new File(Environment.getExternalStorageDirectory()+"/"+ConstantsDecoder.APP_NAME+"audio.wav"));
			byte[] tempBuffer = new byte[1024];
				while ((temppcm = fileInputStream.read(tempBuffer)) != -1) {
					randomAccessWriter.write(tempBuffer, 0, temppcm);
					// Incrementing size value by the number of bytes read
					sizevalue += temppcm;
				}
				// Offset 4 holds the RIFF size, 36 + data bytes; offset 40 holds the data size.
				// For 1000 PCM bytes these are 1036 and 1000.
				randomAccessWriter.seek(4);
				randomAccessWriter.writeInt(Integer.reverseBytes(36 + sizevalue));
				randomAccessWriter.seek(40);
				randomAccessWriter.writeInt(Integer.reverseBytes(sizevalue));
				fileInputStream.close();
			randomAccessWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	


}
