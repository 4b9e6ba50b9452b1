/*
 * Signature handler that signs an already computed digest into bytes.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.utils.LocalizedException;

public interface OneTimeSignatureHandler extends SignatureHandler {
	public byte[] signDigest(byte[] digest) throws LocalizedException;
}
