/*
 * Adapts a java.security.Signature that the caller has already initialized for signing to
 * BouncyCastle's ContentSigner. Every byte written to the returned stream goes to
 * Signature.update, and getSignature calls sign. The reported algorithm comes from the
 * AlgorithmsHolder, not from the Signature.
 */
package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.sign.AlgorithmsHolder;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

/**
 * A ContentSigner backed by an already initialized Signature.
 */
public class SignatureContentSigner implements ContentSigner {
	private final AlgorithmsHolder algorithms;
	private final Signature signature;
	
	public SignatureContentSigner(AlgorithmsHolder algorithms, Signature signature)
			throws Exception {
		this.algorithms=algorithms;
		this.signature=signature;
	}
	
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return algorithms.getSignatureAlgor();
	}
	
	@Override
	public OutputStream getOutputStream() {
		// Each call returns a new stream over the same Signature, so data written through any of
		// them goes into one signature; a SignatureException is rethrown through
		// UnexpectedException.
		return new OutputStream() {
			
			
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				try {
					signature.update(b, off, len);
				} catch (SignatureException e) {
					throw UnexpectedException.makeUnexpectedException(e);
				}
			}
			
			@Override
			public void write(int b) throws IOException {
				try {
					signature.update((byte) b);
				} catch(SignatureException e) {
					throw UnexpectedException.makeUnexpectedException(e);
				}
			}
		};
	}
	
	@Override
	public byte[] getSignature() {
		try {
			// sign resets the Signature, so data written afterwards starts a new signature.
			return signature.sign();
		} catch (SignatureException e) {
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}
	
}
