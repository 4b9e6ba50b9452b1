/*
 * Computes the digest of an in-memory content buffer with the Bouncy Castle lightweight digest
 * provider, so it can be compared with a time-stamp token's message imprint.
 */
package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

public class TimestampDigestProviderBuffer implements TimestampDigestProvider {

	private final byte[] content;
	public TimestampDigestProviderBuffer(final byte[] content) {
		this.content = content;
	}
	
	@Override
	public byte[] calculateDigest(final AlgorithmIdentifier algorithm) throws Exception {
		// A new provider is built on each call; if it cannot map the algorithm, get throws, and
		// the verifier turns that into an unexpected validation error.
		DigestCalculatorProvider digestProvider = new BcDigestCalculatorProvider();
		DigestCalculator calculator = digestProvider.get(algorithm);
		calculator.getOutputStream().write(content);
		byte[] digest = calculator.getDigest();
		return digest;
	}
}
