package it.torriro.jdigitalsign.crypt2.verify.cert;

import org.w3c.dom.Node;

/**
 * wrapper object relative to certificate verifier
 *
 */
public class CertificateResult {

	/**
	 * The nodes are kept as given. When built by VerifyUtils, both are children of one DOM
	 * document fragment.
	 */
	private final Node certref;
	private final Node certificates;
	
	/**
	 * constructor
	 * @param certref
	 * @param certificates
	 */
	public CertificateResult(Node certref, Node certificates) {
		this.certref = certref;
		this.certificates = certificates;
	}

	/**
	 * @return the verification result
	 */
	public Node getCertref() {
		return certref;
	}

	/**
	 * @return the parsed certificates
	 */
	public Node getCertificates() {
		return certificates;
	}
	
}
