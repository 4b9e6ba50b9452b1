/*
 * Hashes the signed bytes locally, then hands the finished digest to a one-time handler for a
 * single signing call. initSign creates the digest from the signature hash OID in the algorithms
 * holder; update only feeds it, so the handler sees nothing until sign.
 */
package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.OneTimeSignatureHandler;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.wrap.XadesSignInterceptor;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.apache.xml.security.signature.XMLSignatureException;

public class XadesSignInterceptorOneTime implements XadesSignInterceptor {

	private final AlgorithmsHolder algorithms;
	private final OneTimeSignatureHandler handler;
	/**
	 * Null until initSign, so initSign must precede any update or sign call.
	 */
	private MessageDigest md;

	public XadesSignInterceptorOneTime(AlgorithmsHolder algorithms, OneTimeSignatureHandler handler) {
		this.algorithms = algorithms;
		this.handler = handler;
	}

	public void initSign() throws XMLSignatureException {
		try {
			// The OID string serves as the algorithm name with the "BC" provider; a missing
			// provider or algorithm becomes an XMLSignatureException.
			md = MessageDigest.getInstance(algorithms.getSignatureHashAlgor().getAlgorithm().getId(), "BC");
		} catch (GeneralSecurityException e) {
			throw new XMLSignatureException(e.getLocalizedMessage(), e);
		}
	}

	public void update(byte input) throws XMLSignatureException {
		md.update(input);
	}

	public void update(byte[] buf, int offset, int len) throws XMLSignatureException {
		md.update(buf, offset, len);
	}

	public byte[] sign() throws XMLSignatureException {
		try {
			// digest() completes the hash and resets md, and this is the only call that reaches
			// the handler; its localized failures are rewrapped for the XML layer.
			return handler.signDigest(md.digest());
		} catch (LocalizedException e) {
			throw new XMLSignatureException(e.getLocalizedMessage(), e);
		}
	}

}
