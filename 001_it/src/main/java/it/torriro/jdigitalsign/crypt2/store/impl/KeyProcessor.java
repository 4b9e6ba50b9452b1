/*
 * Derives lookup keys from an X.509 certificate or CRL, each implementation keying on a different
 * property, and the returned objects serve as map or comparison keys. Any input of an unsupported
 * type, such as a CRL where only certificates are handled, makes buildKey throw an unexpected
 * exception.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.nio.ByteBuffer;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;

public interface KeyProcessor {
	public Object buildKey(Object obj);
	
	public static class KeyProcessorId implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate)
				return new ObjectId((X509Certificate)obj);
			if (obj instanceof X509CRL)
				return new ObjectId((X509CRL)obj);
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}

	public static class KeyProcessorCertSubjectName implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate)
				return ((X509Certificate)obj).getSubjectX500Principal();
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}

	public static class KeyProcessorIssuerName implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate)
				return ((X509Certificate)obj).getIssuerX500Principal();
			if (obj instanceof X509CRL)
				return ((X509CRL)obj).getIssuerX500Principal();
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}

	public static class KeyProcessorCertPublicKey implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate)
				return ((X509Certificate)obj).getPublicKey();
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}

	/**
	 * Serial numbers are only unique per issuer, so one key can match certificates from several
	 * issuers.
	 */
	public static class KeyProcessorCertSerialNumber implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate)
				return ((X509Certificate)obj).getSerialNumber();
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}

	public static class KeyProcessorCertSubjectKeyIdentifier implements KeyProcessor {
		public Object buildKey(Object obj) {
			if (obj instanceof X509Certificate) {
				try {
					byte[] extVal = ((X509Certificate)obj).getExtensionValue("2.5.29.14");
					if (extVal == null || extVal.length == 0)
						return null;
					ASN1OctetString keyid = ASN1OctetString.getInstance(extVal);
					// ByteBuffer compares contents, unlike a bare byte array, so equal identifiers
					// give equal keys.
					return ByteBuffer.wrap(keyid.getOctets());
				} catch (Exception e) {
					// A missing or unparseable extension yields null rather than an exception.
					return null;
				}
			}
			throw UnexpectedException.makeUnexpectedException(null);
		}
	}
}
