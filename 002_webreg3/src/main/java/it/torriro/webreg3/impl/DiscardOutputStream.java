package it.torriro.webreg3.impl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that discards data.
 */
class DiscardOutputStream extends OutputStream {

	final LicenseCrypto owner;

	DiscardOutputStream(LicenseCrypto owner_) {
		owner = owner_;
	}
	
	@Override
	public void write(int b) throws IOException {
	}
	
	@Override
	public void write(byte b[], int off, int len) throws IOException {
	}
}
