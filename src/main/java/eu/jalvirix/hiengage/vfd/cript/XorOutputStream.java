package eu.jalvirix.hiengage.vfd.cript;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XorOutputStream extends FilterOutputStream {

	private final byte pattern;
	
	public XorOutputStream(OutputStream out, byte pattern) {
		super(out);
		this.pattern = pattern;
	}

	/*
	 * Each byte is XORed with the pattern and written to the underlying stream
	 */
	@Override
	public void write(int b) throws IOException {
		out.write((pattern ^ b ) & 0xFF );
	}
}
