/*
 * Holds what every certificate store shares: its type, its trust rules and an optional CRL update
 * handler. The public certificate and CRL queries build a result list plus a PostMatcher that
 * checks the object's class and the selector. They then leave it to the subclass's internalFind to
 * choose candidates. Trust is decided by the configured rules and is denied when none are set.
 */
package it.torriro.jdigitalsign.crypt2.store.impl;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.itf.CrlUpdateHandler;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreChecker;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.util.ArrayList;
import java.util.Collection;

public abstract class CertStoreBase implements StoreEx
{
    private TrustedStoreChecker trustRules;
    protected final CertStoreType type;
    protected CrlUpdateHandler crlUpdater;

    /**
     * Final check applied to each candidate a subclass finds; only objects it accepts reach the
     * result.
     */
    protected interface PostMatcher
    {
	public boolean matches(Object obj);
    }
    
    public CertStoreBase(final CertStoreType type)
    {
        this.type = type;
    }

    @Override
    public Collection<CertificateEx> getCertificatesEx(final CertSelector selector, final CertStoreCookies cookies)
	    throws LocalizedException
    {
	Collection<CertificateEx> certificates = new ArrayList<CertificateEx>();

	// Selector.match receives the CertificateEx itself, so the selector sees the same object that
	// is returned.
	internalFind(certificates, selector, cookies, new PostMatcher()
	{

	    @Override
	    public boolean matches(Object obj)
	    {
		if (!(obj instanceof CertificateEx))
		{
		    return false;
		}
		return selector.match((CertificateEx) obj);
	    }
	});

	return certificates;
    }

    @Override
    public Collection<CrlEx> getCRLsEx(final CRLSelector selector, final CertStoreCookies cookies)
	    throws LocalizedException
    {
	Collection<CrlEx> crls = new ArrayList<CrlEx>();

	internalFind(crls, selector, cookies, new PostMatcher()
	{

	    @Override
	    public boolean matches(Object obj)
	    {
		if (!(obj instanceof CrlEx))
		{
		    return false;
		}
		return selector.match((CrlEx) obj);
	    }
	});

	return crls;
    }


    /**
     * Implementations add to the collection every candidate that passes the matcher; the selector
     * may be of any kind, and unknown kinds still go through the matcher.
     */
    protected abstract <T> void internalFind(Collection<T> collection, Object selector, CertStoreCookies cookies, PostMatcher matcher)
	    throws LocalizedException;


    @Override
    public void setTrustRules(final TrustedStoreChecker trustRules)
    {
        this.trustRules = trustRules;
    }

    @Override
    public boolean isTrusted(final CertTrustLevel level)
    {
        // With no rules set, the store is not trusted at any level.
        if (trustRules == null)
        {
            return false;
        }
        // The level is not passed on; trust depends only on this store's type and description.
        return trustRules.isTristed(getType(), getDescription());
    }

    @Override
    public CertStoreType getType()
    {
        return type;
    }

    @Override
    public String getDescription()
    {
        return "";
    }

    @Override
    public void setCrlUpdaterHandler(final CrlUpdateHandler crlUpdater)
    {
        this.crlUpdater = crlUpdater;
    }

    @Override
    public String toString()
    {
        // A store built without a type prints as TYPE_UNKNOWN instead of failing.
        CertStoreType type = this.type == null ? CertStoreType.TYPE_UNKNOWN : this.type;
        return type.name();
    }
}
