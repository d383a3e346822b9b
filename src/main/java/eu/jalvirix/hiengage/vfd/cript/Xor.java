package eu.jalvirix.hiengage.vfd.cript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Xor {
	byte[] outbuf = new byte[1024] ;

	public static void main(String[] args) {

		if (args.length != 3) {
			System.out.println("usage: infile outfile pwd");
			if (args.length < 2) return;
		}
		String infile = args[0];
 		String pwd = args[1];
		try {
			decript(infile, pwd);
		}

		catch (IOException e) {
			e.printStackTrace();
			System.out.println("fallito");
		}
	}

	/** decript the file given as name, overwritng input file 
	 * note that the encript fn is the same! this is only for symmetry of names!.
		* @param filename name of input/output file
		* @throws IOException   **/
	public static void decript(String filename) throws IOException {  decript(filename,"PLACEHOLDER_PASSWORD");   }

	/**
	 * encript the file given as name, overwritng input file
	 * 
	 * @param filename
	 *            name og input/output file
	 * @param passwd
	 *            a String to encript
	 * @throws IOException
	 */
	public static void decript(String filename, String passwd)
			throws IOException {
		// rename filename in fout
		File fin = new File(filename);
		if (!fin.exists()) {
			throw new IOException(filename + " not exist");
		}
		File fout = new File(filename + "_cripted");
		fin.renameTo(fout);
		copyFileUsingFileStreams(fout, fin, passwd.toCharArray());
		fout.delete();

	}

	// XORs each byte with the password, cycling over its characters
	byte[] xor(byte[] block, char[] passw) {

		int pos = 0;

		for (int i = 0; i < block.length; i++) {
			byte p = (byte) passw[pos];
			byte d = block[i];
			outbuf[i] = (byte) (d^p);
			pos = (pos + 1) % passw.length;
		}
		return outbuf;
	}

	private static void copyFileUsingFileStreams(File source, File dest,
			char[] passw) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			byte[] outbuf = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = input.read(buf)) > 0) {
				int pos = 0;
				for (int i = 0; i < bytesRead; i++) {
					byte p = (byte) passw[pos];
					byte d = buf[i];
					outbuf[i] = (byte) (p ^ d);
					pos = (pos + 1) % passw.length;
				}
				output.write(outbuf, 0, bytesRead);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}

	}

}
