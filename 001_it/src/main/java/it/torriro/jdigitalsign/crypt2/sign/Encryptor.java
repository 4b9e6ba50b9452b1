package it.torriro.jdigitalsign.crypt2.sign;

import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Encrypts a document for the recipients configured in its parameters.
 */
public interface Encryptor {

	public EncryptParams getParams();

	public void encrypt() throws LocalizedException;

}
