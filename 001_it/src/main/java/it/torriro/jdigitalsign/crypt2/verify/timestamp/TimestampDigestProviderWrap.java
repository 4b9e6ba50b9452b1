/*
 * Returns a digest already held for detached content instead of hashing, picking the stored value
 * whose algorithm OID matches the requested identifier.
 */
package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class TimestampDigestProviderWrap implements TimestampDigestProvider {

	private final ContentDigestsHolder digest;
	public TimestampDigestProviderWrap(ContentDigestsHolder digest) {
		this.digest = digest;
	}
	
	@Override
	public byte[] calculateDigest(AlgorithmIdentifier algorithm) throws Exception {
		return digest.getDigest(algorithm.getAlgorithm()).getDigest();
	}
}
