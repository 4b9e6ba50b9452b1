package it.torriro.jdigitalsign.utils;

import java.io.OutputStream;

/**
 * An output stream which discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}

}
