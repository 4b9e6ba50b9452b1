package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

/**
 * factory for building certificate verifier 
 *
 */
public abstract class CertVerifierFactory {
	
	/**
	 * build a certificate verifier from initial data
	 * @param sf exporter {@link ServiceFactory}
	 * @param store initial stores
	 * @param global options from global context
	 * @return a {@link Verifier}
	 * @throws LocalizedException on error
	 */
	public static Verifier buildVerifier(ServiceFactory sf, 
			BaseStoreEx store, GlobalContext global) 
	throws LocalizedException {
        // The common context wraps the given store, so every verifier built from these contexts
        // looks up certificates in that same store.
        VerifyContexts contexts = new VerifyContexts(sf, new CertVerifyCommonContext(store), global);
        return new CertVerifier(contexts);
    }
	
	/**
	 * build a verifier and copy the content of a group of contexts
	 * @param contexts the group to copy
	 * @return a {@link Verifier}
	 * @throws LocalizedException on error
	 */
    public static Verifier buildVerifier(VerifyContexts contexts)
	throws LocalizedException {
        // Only the listed shared context types are copied: service factory, common store context
        // and global options. The per-certificate data context is not among them.
        return new CertVerifier(contexts.copyOf(true, ServiceFactory.class,
        		CertVerifyCommonContext.class, GlobalContext.class));
    }
    
}
