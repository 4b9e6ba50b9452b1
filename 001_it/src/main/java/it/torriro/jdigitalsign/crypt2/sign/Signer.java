package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Signs a document: configured through its parameters, then sign() is called once.
 */
public interface Signer {

	/**
	 * @return one of the SignatureType constants
	 */
	public int getType();

	public SignatureParams getParams();

	public void sign() throws LocalizedException;

}
