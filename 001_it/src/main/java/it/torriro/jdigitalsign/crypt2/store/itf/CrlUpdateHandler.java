/*
 * Contract for deciding CRL updates for a certificate. `checkUpdateCrl` receives a query holding
 * the current CRLs, a validity date, the certificate and cookies. The query also supplies
 * callbacks to add, delete or purge expired CRLs in the backing store, and a collection of CRLs is
 * returned.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Collection;
import java.util.Date;

public interface CrlUpdateHandler {
	public static interface CrlQueryInstance extends CrlStoreInstance {
		Collection<CrlEx> getCrls();
		Date getValidDate();
		CertificateEx getCert();
		CertStoreCookies getCookies();
	}
	
	/**
	 * Write side kept separate, so a handler can change the store through the query it was given.
	 */
	public static interface CrlStoreInstance {
		void addCrl(CrlEx crl) throws LocalizedException;
		void deleteCrl(CrlEx crl) throws LocalizedException;
		void removeExpiredCrls(Date date) throws LocalizedException;
	}
	

	Collection<CrlEx> checkUpdateCrl(CrlQueryInstance query) throws LocalizedException;
	void setForceCrlRefreshHours(int forceCrlRefreshHours);
}
