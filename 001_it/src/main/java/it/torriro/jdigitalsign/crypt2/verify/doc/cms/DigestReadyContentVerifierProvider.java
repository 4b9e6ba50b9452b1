/*
 * Verifies a CMS signer's signature when the content digest was computed in advance, so the signed
 * content never has to be streamed through the verifier. get() turns the signature algorithm
 * identifier into a raw "NONEwith" Signature from the BC provider and the matching digest
 * algorithm. The inner verifier then takes the precomputed digest from the shared holder and
 * checks it with the provider's public key. The static helpers put a placeholder content object
 * into a SignerInformation by reflection, and revertFakeContent sets that field back to null.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DigestInfo;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.NullOutputStream;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleHacks;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;

public class DigestReadyContentVerifierProvider implements ContentVerifierProvider {
	
	/**
	 * Empty array that the placeholder content returns from getContent.
	 */
	private static final byte[] DATA0 = new byte[0];

	/**
	 * Non-static inner class, so verify reads the enclosing provider's digest holder and public
	 * key.
	 */
	private class DigestReadyContentVerifier implements ContentVerifier {
		
		private final Signature rawSignature;
		private final AlgorithmIdentifier signatureAlgorithm;
		private final AlgorithmIdentifier digestAlgorithm;
		
		public DigestReadyContentVerifier(Signature rawSignature, AlgorithmIdentifier signatureAlgorithm, AlgorithmIdentifier digestAlgorithm) {
			this.rawSignature = rawSignature;
			this.signatureAlgorithm = signatureAlgorithm;
			this.digestAlgorithm = digestAlgorithm;
		}
		
		@Override
		public AlgorithmIdentifier getAlgorithmIdentifier() {
			return signatureAlgorithm;
		}
		
		@Override
		public OutputStream getOutputStream() {
			// Bytes written here are discarded, so any content a caller streams has no effect on
			// the result, which depends only on the stored digest.
			return new NullOutputStream();
		}
		
		@Override
		public boolean verify(byte[] expected) {
			try {
				// the content digest is already known: verify the raw signature over its DER encoded DigestInfo (RSA) or over the bare digest (other algorithms)
				DigestInfo contentDigest = digest.getDigest(digestAlgorithm.getAlgorithm());
				// The digest algorithm identifier is the one derived in get(), so the encoded
				// DigestInfo names the same hash that the signature algorithm implies.
				org.bouncycastle.asn1.x509.DigestInfo digestInfo = new org.bouncycastle.asn1.x509.DigestInfo(digestAlgorithm, contentDigest.getDigest());
				// Initializing on every call resets the Signature object, so a verifier can be
				// reused for more than one check.
				rawSignature.initVerify(pubKey);
				// NONEwithRSA only applies the padding, so the DigestInfo structure that a hashing
				// RSA signature would normally build has to be supplied here.
				if ("RSA".equalsIgnoreCase(pubKey.getAlgorithm())) {
					rawSignature.update(digestInfo.getEncoded("DER"));
				} else {
					rawSignature.update(contentDigest.getDigest());
				}
				return rawSignature.verify(expected);
			} catch (LocalizedException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			} catch (GeneralSecurityException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			} catch (IOException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}
		
	}
	
	private final ContentDigestsHolder digest;
	private final PublicKey pubKey;
	
	public DigestReadyContentVerifierProvider(ContentDigestsHolder digest, PublicKey pubKey) {
		this.digest = digest;
		this.pubKey = pubKey;
	}
	
	@Override
	public boolean hasAssociatedCertificate() {
		// No certificate travels with this provider; the public key passed to the constructor is
		// the only verification key.
		return false;
	}
	
	@Override
	public X509CertificateHolder getAssociatedCertificate() {
		return null;
	}
	
	@Override
	public ContentVerifier get(AlgorithmIdentifier verifierAlgorithmIdentifier) throws OperatorCreationException {
		// The raw algorithm name is formed by prefixing the encryption name, so an encryption name
		// of "RSA" gives "NONEwithRSA".
		String cryptAlgName = BouncyCastleUtils.getEncryptionAlgName(verifierAlgorithmIdentifier.getAlgorithm());
		String rawSigAlgName = "NONEwith" + cryptAlgName;
		// BouncyCastle maps the signature algorithm to the digest it uses, for example
		// SHA256withRSA to SHA-256, and that digest is later looked up in the holder.
		AlgorithmIdentifier digestAlgorithm = new DefaultDigestAlgorithmIdentifierFinder().find(verifierAlgorithmIdentifier);
		try {
			// Needs the "BC" provider to be registered; a missing provider or algorithm becomes an
			// OperatorCreationException.
			Signature rawSignature = Signature.getInstance(rawSigAlgName, "BC");
			return new DigestReadyContentVerifier(rawSignature, verifierAlgorithmIdentifier, digestAlgorithm);
		} catch (GeneralSecurityException e) {
			throw new OperatorCreationException(LocalizationRes.getString("error.rawSignatureCreation"), e);
		}
	}

	// sets an empty placeholder content on the signer information so that it can be verified without the real content
	public static void provoideFakeContent(SignerInformation signerinfo) throws NoSuchFieldException, IllegalAccessException {
		// Placeholder content: write emits nothing and getContent returns the empty array.
		CMSProcessable fakeContent = new CMSProcessable() {
			@Override
			public void write(OutputStream out) {
			}
			@Override
			public Object getContent() {
				return DATA0;
			}
		};
		// Overwrites the field named "content" declared in SignerInformation; a missing or
		// inaccessible field surfaces as the declared reflection exceptions.
		BouncyCastleHacks.setField(signerinfo, SignerInformation.class, "content", fakeContent);
	}
	
	public static void revertFakeContent(SignerInformation signerinfo) {
		try {
			// Any exception is swallowed, so reverting never fails the caller and the field may
			// stay set if the reflection call fails.
			BouncyCastleHacks.setField(signerinfo, SignerInformation.class, "content", null);
		} catch (Exception e) {
		}
	}

}
