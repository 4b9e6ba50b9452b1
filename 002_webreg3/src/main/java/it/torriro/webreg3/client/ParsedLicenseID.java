/*
 * Holds the sequence, product and feature values read from a license identifier, and rejects a
 * product mismatch.
 */
package it.torriro.webreg3.client;

import it.torriro.webreg3.WebReg3Exception;

public class ParsedLicenseID {

	private final int seq;
	private final short product;
	private final int features;

	public ParsedLicenseID(int seq, short product, int features) {
		this.seq = seq;
		this.product = product;
		this.features = features;
	}

	public int getSeq() {
		return seq;
	}

	public short getProduct() {
		return product;
	}

	public int getFeatures() {
		return features;
	}

	public void checkProduct(short productId)
		throws WebReg3Exception {
		// Throws with the string err.product whenever the stored product differs from the
		// requested one.
		if (product != productId)
			throw new WebReg3Exception("err.product");
	}

}
