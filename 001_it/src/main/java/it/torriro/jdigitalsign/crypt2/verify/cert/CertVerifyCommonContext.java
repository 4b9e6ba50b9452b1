package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContext;

/**
 * container for common data to be shared between certificate verifiers 
 *
 */
public class CertVerifyCommonContext implements VerifyContext {

	/**
	 * The store is final and set once in the constructor. Every verifier given this context looks
	 * up certificates in this store.
	 */
	private final BaseStoreEx store;
	
	/**
	 * constructor, initialize with the source store
	 * @param store
	 */
	public CertVerifyCommonContext(BaseStoreEx store) {
		this.store = store;
	}

	/**
	 * @return the source store
	 */
	public BaseStoreEx getStore() {
		return store;
	}
	
}
