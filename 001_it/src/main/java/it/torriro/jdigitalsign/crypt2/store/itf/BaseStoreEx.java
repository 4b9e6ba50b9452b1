/*
 * Read contract shared by single stores and store collections: certificate and CRL lookup through
 * standard selectors, lookup by `ObjectId`, and a callback walk over all objects of one type.
 * Every call takes a cookie set of options; `COOKIE_NO_REFRESH` is one key, which `XmlStore` sets
 * to TRUE when exporting.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.util.Collection;

public interface BaseStoreEx {
	public static final String COOKIE_NO_REFRESH = "NoRefreshCookie";
	
	Collection<? extends CertificateEx> getCertificatesEx(CertSelector selector, CertStoreCookies cookies) throws LocalizedException;
	Collection<? extends CrlEx> getCRLsEx(CRLSelector selector, CertStoreCookies cookies) throws LocalizedException;
	void iterateDatabase(ObjectTypes type, DbIterator iterator, CertStoreCookies cookies) throws LocalizedException;
	CertificateEx getCert(ObjectId id, CertStoreCookies cookies) throws LocalizedException;
	
	/**
	 * Called once per object; `XmlStore` casts values of `ObjectTypes.cert` to `CertificateEx`.
	 */
	public static interface DbIterator {
		void iterate(ObjectTypes type, Object value);
	}
}
