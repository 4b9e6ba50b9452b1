/*
 * Builds a CertparseVerifier over a CertparseVerifyContext holding the given certificates. One
 * overload takes the certificates gathered by the global context's collector. The other takes a
 * collection the caller supplies.
 */
package it.torriro.jdigitalsign.crypt2.verify.certparse;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.Collection;

public abstract class CertparseVerifierFactory {

	public static Verifier buildVerifier(ServiceFactory sf, GlobalContext global) throws LocalizedException {
		// Uses the values of the collector's certificate map as the input collection.
		return buildVerifier(sf, global.getCollector().getCollectedCertificates().values());
	}

	public static Verifier buildVerifier(ServiceFactory sf, Collection<CertificateEx> certificates) throws LocalizedException {
		return new CertparseVerifier(new VerifyContexts(sf, new CertparseVerifyContext(certificates)));
	}

}
