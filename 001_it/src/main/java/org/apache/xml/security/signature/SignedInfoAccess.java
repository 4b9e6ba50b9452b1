package org.apache.xml.security.signature;

import org.apache.xml.security.algorithms.SignatureAlgorithm;

/**
 * DigitalSign helper: reaches the signature algorithm of an XML signature.
 */
public class SignedInfoAccess {

	public static SignatureAlgorithm getAlgorithm(XMLSignature signature) {
		return signature.getSignedInfo().getSignatureAlgorithm();
	}

}
