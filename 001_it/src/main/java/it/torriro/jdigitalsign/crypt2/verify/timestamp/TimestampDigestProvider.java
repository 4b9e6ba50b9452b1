package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Supplies the digest that the token's message imprint is compared with, computed with the
 * algorithm the token names.
 */
public interface TimestampDigestProvider {

	/**
	 * Calculate the digest of content to be timestamped
	 */
	byte[] calculateDigest(final AlgorithmIdentifier digestAlg) throws Exception;
}
