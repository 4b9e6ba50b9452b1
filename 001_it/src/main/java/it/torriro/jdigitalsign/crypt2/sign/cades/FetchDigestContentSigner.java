package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.utils.NullOutputStream;

import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

/**
 * A ContentSigner which only digests what is to be signed: the digest is then signed apart and
 * the signature value set with SignatureReadyContentSigner.
 */
public class FetchDigestContentSigner implements ContentSigner {
	private final AlgorithmsHolder algorithms;
	private final MessageDigest digest;
	
	public FetchDigestContentSigner(AlgorithmsHolder algorithms) throws Exception {
		this.algorithms = algorithms;
		this.digest = MessageDigest.getInstance(algorithms.getSignatureHashAlgorId().getId(), "BC");
	}
	
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return algorithms.getSignatureAlgor();
	}
	
	@Override
	public OutputStream getOutputStream() {
		return new DigestOutputStream(new NullOutputStream(), digest);
	}
	
	/**
	 * @return an empty placeholder: this signer makes no signature
	 */
	@Override
	public byte[] getSignature() {
		return new byte[0];
	}
	
	/**
	 * @return the digest fed with what is to be signed
	 */
	public MessageDigest fetchDigest() {
		return digest;
	}
	
}
