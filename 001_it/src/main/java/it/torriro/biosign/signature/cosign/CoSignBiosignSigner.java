/*
 * Adapts the remote signing protocol handler to the one-time signature interface. select takes the
 * inherited lock, picks the digest name and loads the signer certificate. signDigest sends each
 * digest to the handler, and finish closes the remote session and releases the lock, so each
 * successful select is paired with a finish.
 */
package it.torriro.biosign.signature.cosign;

import it.torriro.biosign.signature.BioSignSignatureService;
import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.crypt2.signers.OneTimeSignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

public class CoSignBiosignSigner extends BioSignSignatureService implements OneTimeSignatureHandler {
	
	private final CoSignProtocolHandler handler;
	private String digestAlgorithm;
	
	public CoSignBiosignSigner(CoSignProtocolHandler hdlr) {
		this.handler = hdlr;
	}

	@Override
	public void select(AlgorithmsHolder algorithms) throws LocalizedException {
		lock.lock();
		// A nested select on the same thread keeps its extra hold and returns at once, reusing the
		// digest name and certificate from the outer call; finish later drops that hold.
		if (lock.getHoldCount() > 1) return;
		try {
			ASN1ObjectIdentifier digestAlgorithmId = algorithms.getSignatureHashAlgorId();
			// Only SHA-256 is accepted; any other hash OID fails with a localized error.
			if (NISTObjectIdentifiers.id_sha256.equals(digestAlgorithmId))
				digestAlgorithm = "SHA256";
			else
				throw new LocalizedException("error.bio.unsupportedDigeslAlgor");
			
			byte[] cert = handler.getSignerCertificate();
			certificate = new CertificateEx(cert);
		} catch (Throwable t) {
			// On failure the hold is released here; on success it stays held until finish.
			lock.unlock();
			if (t instanceof LocalizedException)
				throw (LocalizedException)t;
			throw new LocalizedException(t);
		}
	}

	@Override
	public void finish() {
		// Only the outermost hold closes the remote session; nested holds just unlock.
		if (lock.getHoldCount() == 1)
			handler.finish();
		lock.unlock();
	}

	@Override
	public byte[] signDigest(byte[] digest) throws LocalizedException {
		try {
			return handler.calculateSignatureValue(digest, digestAlgorithm);
		} catch (Throwable t) {
			throw new LocalizedException(t);
		}
	}
}
