/*
 * Lets BouncyCastle build a CMS signer structure around a signature value computed elsewhere:
 * getSignature returns the stored array itself, so nothing written to the output stream affects
 * the result.
 */
package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.utils.NullOutputStream;

import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

/**
 * A ContentSigner implementation to build a CMS structure from a known
 * signature value.
 * 
 */
public class SignatureReadyContentSigner implements ContentSigner {
	private final AlgorithmIdentifier signatureAlgor;
	private final byte[] signature;
	private final OutputStream os;
	
	public SignatureReadyContentSigner(AlgorithmIdentifier signatureAlgor, byte[] signature) {
		this.signatureAlgor=signatureAlgor;
		this.signature=signature;
		// One NullOutputStream is created here and returned by every getOutputStream call.
		os=new NullOutputStream();
	}
	
	@Override
	public AlgorithmIdentifier getAlgorithmIdentifier() {
		return signatureAlgor;
	}
	
	@Override
	public OutputStream getOutputStream() {
		return os;
	}
	
	@Override
	public byte[] getSignature() {
		return signature;
	}
	
}
