/*
 * Signature handler that also hands out a JCA Signature object.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import java.security.Signature;

public interface CalculatingSignatureHandler extends SignatureHandler {
	public Signature getSignature();
}
