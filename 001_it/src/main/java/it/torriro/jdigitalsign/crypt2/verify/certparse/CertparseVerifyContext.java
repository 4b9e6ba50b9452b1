/*
 * Carries the input certificates and the output record list for CertparseVerifier. The result list
 * is created on the first getResult() call and the same object is returned afterwards, so the
 * verifier and any later reader share it. setResult replaces it, and setting null makes the next
 * getResult() create a fresh one.
 */
package it.torriro.jdigitalsign.crypt2.verify.certparse;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;
import it.torriro.jdigitalsign.schema.verify.Certificates;

import java.util.Collection;

public class CertparseVerifyContext implements VerifyContext {

	private Collection<CertificateEx> certificates;
	private Certificates result;

	public CertparseVerifyContext(Collection<CertificateEx> certificates) {
		super();
		// The collection is stored as given, so the verifier iterates the caller's own collection.
		this.certificates = certificates;
	}

	public Collection<CertificateEx> getCertificates() {
		return certificates;
	}

	public void setCertificates(Collection<CertificateEx> certificates) {
		this.certificates = certificates;
	}

	public Certificates getResult() {
		if (result == null) {
			result = Verifier.of.createCertificates();
		}
		return result;
	}

	public void setResult(Certificates result) {
		this.result = result;
	}
}
