/*
 * Builds a time-stamp verifier without running it, giving it a context that pairs the encoded
 * token with a digest source. The byte-array overload hashes the given content in memory, while
 * the other accepts any digest provider, such as one serving precomputed digests of detached
 * content.
 */
package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class TimestampVerifierFactory {

	public static Verifier buildVerifier(ServiceFactory sf, ASN1Encodable encodedDocument, byte[] content, GlobalContext global) throws LocalizedException {
		return buildVerifier(sf, encodedDocument, new TimestampDigestProviderBuffer(content), global);
	}
	
	public static Verifier buildVerifier(ServiceFactory sf, ASN1Encodable encodedDocument, TimestampDigestProvider digestProvider, GlobalContext global) throws LocalizedException {
		return new TimestampVerifier(new VerifyContexts(sf, new TimestampVerifyContext(encodedDocument, digestProvider), global));
	}
}
