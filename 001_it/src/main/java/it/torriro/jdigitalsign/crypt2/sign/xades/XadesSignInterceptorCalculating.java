/*
 * Streams the bytes the XML signature engine signs into a java.security.Signature supplied by a
 * calculating handler, then returns that object's signature value. initSign must run first,
 * because it fetches the Signature that both update methods and sign use. SignatureException from
 * the JCA object is rewrapped as XMLSignatureException for the XML security layer.
 */
package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.crypt2.signers.CalculatingSignatureHandler;
import it.torriro.jdigitalsign.wrap.XadesSignInterceptor;

import java.security.Signature;
import java.security.SignatureException;

import org.apache.xml.security.signature.XMLSignatureException;

public class XadesSignInterceptorCalculating implements XadesSignInterceptor {

	private final CalculatingSignatureHandler handler;
	/**
	 * Null until initSign; calling update or sign earlier would fail with a NullPointerException.
	 */
	private Signature signature;

	public XadesSignInterceptorCalculating(CalculatingSignatureHandler handler) {
		this.handler = handler;
	}

	public void initSign() {
		signature = handler.getSignature();
	}

	public void update(byte input) throws XMLSignatureException {
		try {
			signature.update(input);
		} catch (SignatureException e) {
			throw new XMLSignatureException(e.getLocalizedMessage(), e);
		}
	}

	public void update(byte[] buf, int offset, int len) throws XMLSignatureException {
		try {
			signature.update(buf, offset, len);
		} catch (SignatureException e) {
			throw new XMLSignatureException(e.getLocalizedMessage(), e);
		}
	}

	public byte[] sign() throws XMLSignatureException {
		try {
			return signature.sign();
		} catch (SignatureException e) {
			throw new XMLSignatureException(e.getLocalizedMessage(), e);
		}
	}

}
