/*
 * A hook that receives the signature verifier before its signer certificate is checked, as its
 * name says; it may throw VerifyException.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc;

import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;

public interface SignatureVerifierInterceptor {
    void onBeforeVerifySignerCertificate(Verifier signatureVerifier) throws VerifyException;
}
