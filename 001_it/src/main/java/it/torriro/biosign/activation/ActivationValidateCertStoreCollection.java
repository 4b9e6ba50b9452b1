/*
 * Certificate store used to verify activation profiles; the parent class receives this class and
 * the root certificate names in ROOT_CERTS and builds the store from them.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.crypt2.verify.ValidateCertStoreCollection;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class ActivationValidateCertStoreCollection extends ValidateCertStoreCollection {

	private static final String[] ROOT_CERTS = { "root.cer" };

	public ActivationValidateCertStoreCollection(ServiceFactory sf)
			throws IOException, GeneralSecurityException, LocalizedException {
		super(sf, ActivationValidateCertStoreCollection.class, ROOT_CERTS);
	}

}
