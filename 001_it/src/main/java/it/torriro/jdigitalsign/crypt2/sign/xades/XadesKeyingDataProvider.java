package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import xades4j.providers.KeyingDataProvider;

/**
 * Gives xades4j the certificate selected by the signature handler. The key stays with the handler:
 * xades4j gets a placeholder, since the signature computation is intercepted (XadesSignInterceptor).
 */
public class XadesKeyingDataProvider implements KeyingDataProvider {

	private static final PrivateKey PLACEHOLDER_KEY = new PrivateKey() {
		private static final long serialVersionUID = 1L;

		@Override
		public String getAlgorithm() {
			return "RSA";
		}

		@Override
		public String getFormat() {
			return null;
		}

		@Override
		public byte[] getEncoded() {
			return null;
		}
	};

	private final SignatureHandler handler;

	public XadesKeyingDataProvider(SignatureHandler handler) {
		this.handler = handler;
	}

	@Override
	public List<X509Certificate> getSigningCertificateChain() {
		return Collections.<X509Certificate>singletonList(handler.getCertificate());
	}

	@Override
	public PrivateKey getSigningKey(X509Certificate signingCert) {
		return PLACEHOLDER_KEY;
	}

}
