package org.apache.xml.security.algorithms;

import it.torriro.jdigitalsign.wrap.XadesSignInterceptor;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import org.apache.xml.security.signature.XMLSignatureException;
import org.w3c.dom.Element;

/**
 * DigitalSign helper: a signature algorithm whose signing goes to an interceptor, everything else
 * to the wrapped algorithm. It sits in this package to reach the protected engine methods.
 */
public class SignatureAlgorithmSpiWrapper extends SignatureAlgorithmSpi {

	private final SignatureAlgorithmSpi wrapped;
	private final XadesSignInterceptor interceptor;

	public SignatureAlgorithmSpiWrapper(SignatureAlgorithmSpi wrapped, XadesSignInterceptor interceptor) {
		this.wrapped = wrapped;
		this.interceptor = interceptor;
	}

	@Override
	protected String engineGetURI() {
		return wrapped.engineGetURI();
	}

	@Override
	protected String engineGetJCEAlgorithmString() {
		return wrapped.engineGetJCEAlgorithmString();
	}

	@Override
	protected String engineGetJCEProviderName() {
		return wrapped.engineGetJCEProviderName();
	}

	@Override
	protected void engineUpdate(byte[] input) throws XMLSignatureException {
		interceptor.update(input, 0, input.length);
	}

	@Override
	protected void engineUpdate(byte input) throws XMLSignatureException {
		interceptor.update(input);
	}

	@Override
	protected void engineUpdate(byte[] buf, int offset, int len) throws XMLSignatureException {
		interceptor.update(buf, offset, len);
	}

	@Override
	protected void engineInitSign(Key signingKey) throws XMLSignatureException {
		interceptor.initSign();
	}

	@Override
	protected void engineInitSign(Key signingKey, SecureRandom secureRandom) throws XMLSignatureException {
		interceptor.initSign();
	}

	@Override
	protected void engineInitSign(Key signingKey, AlgorithmParameterSpec algorithmParameterSpec) throws XMLSignatureException {
		interceptor.initSign();
	}

	@Override
	protected byte[] engineSign() throws XMLSignatureException {
		return interceptor.sign();
	}

	@Override
	protected void engineInitVerify(Key verificationKey) throws XMLSignatureException {
		wrapped.engineInitVerify(verificationKey);
	}

	@Override
	protected boolean engineVerify(byte[] signature) throws XMLSignatureException {
		return wrapped.engineVerify(signature);
	}

	@Override
	protected void engineSetParameter(AlgorithmParameterSpec params) throws XMLSignatureException {
		wrapped.engineSetParameter(params);
	}

	@Override
	protected void engineGetContextFromElement(Element element) {
		wrapped.engineGetContextFromElement(element);
	}

	@Override
	protected void engineSetHMACOutputLength(int length) throws XMLSignatureException {
		wrapped.engineSetHMACOutputLength(length);
	}

	@Override
	public void reset() {
		wrapped.reset();
	}

}
