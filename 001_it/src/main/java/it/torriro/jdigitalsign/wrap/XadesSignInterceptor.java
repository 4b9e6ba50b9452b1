package it.torriro.jdigitalsign.wrap;

import org.apache.xml.security.signature.XMLSignatureException;

/**
 * Takes over the signature computation of an XML signature (see SignatureAlgorithmSpiWrapper).
 */
public interface XadesSignInterceptor {

	public void initSign() throws XMLSignatureException;

	public void update(byte input) throws XMLSignatureException;

	public void update(byte[] buf, int offset, int len) throws XMLSignatureException;

	public byte[] sign() throws XMLSignatureException;

}
