/*
 * Holds the two schema objects from one certificate verification, the verdict and the parsed
 * certificate set, as VerifyUtils builds them before any conversion to DOM nodes.
 */
package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.schema.verify.Certref;

/**
 * wrapper object relative to certificate verifier
 * (raw version)
 *
 */
public class CertificateResultRaw {

	private final Certref certref;
	private final Certificates certificates;
	
	public CertificateResultRaw(Certref certref, Certificates certificates) {
		this.certref = certref;
		this.certificates = certificates;
	}

	public Certref getCertref() {
		return certref;
	}

	public Certificates getCertificates() {
		return certificates;
	}
	
}
