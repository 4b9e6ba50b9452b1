package it.torriro.jdigitalsign.wrap;

import org.apache.xml.security.signature.XMLSignature;

/**
 * Called by xades4j once the XML signature is built, before it is computed.
 */
public interface XadesPreSignInterceptor {

	public void beforeSignature(XMLSignature signature);

}
