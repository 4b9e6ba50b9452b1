package it.torriro.jdigitalsign.crypt2.sign;

/**
 * The kinds of signature a document can receive.
 */
public abstract class SignatureType {

	public static final int CADES = 1;
	public static final int PADES = 2;
	public static final int XADES = 3;
	public static final int BIOSIGN = 4;

}
