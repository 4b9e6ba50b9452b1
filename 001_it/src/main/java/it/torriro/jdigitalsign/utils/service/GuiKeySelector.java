/*
 * Chooses the signing key by trying candidates in list order: the first one whose certificate
 * passes the signature watcher's issuer check and whose verification against the cert store is not
 * ERROR is returned. Each rejected key leaves one error, and when every key fails these are joined
 * into one localized message.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.crypt2.signers.KeyCertificate;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResultRaw;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class GuiKeySelector implements KeySelector {
	
	/**
	 * Services are fetched from this factory at each selection, so they only need to be registered
	 * by the time a key is chosen.
	 */
	private final ServiceFactory sf;

	public GuiKeySelector(ServiceFactory sf) {
		super();
		this.sf = sf;
	}



	@Override
	public KeyCertificate selectKey(List<KeyCertificate> keys) throws LocalizedException {
		final CertStoreManagerBase store = sf.getService(ServiceName.CertStoreManager);
		final SignatureWatcherServiceGui signwatcher = sf.getService(
				ServiceName.SignatureWatcherService);
		// Every rejected key adds one entry, so the list stays empty only when keys is empty,
		// which is the no-key case below.
		final List<Object> errors = new ArrayList<Object>(keys.size());
		for ( KeyCertificate key : keys ) {
			try {
				signwatcher.checkSignatureIssuer(key.getCertificate());
			} catch (LocalizedException e) {
				errors.add(e);
				continue;
			}
			CertificateResultRaw result = VerifyUtils.verifyCerttificate(sf, store, key.getCertificate());
			Validations validations = result.getCertref().getValidations();
			// Only ERROR rejects the key; any other result lets it be chosen.
			if ( ValidationResult.ERROR.equals(validations.getResult()) ) {
				errors.add(validations);
				continue;
			}
			// valida
			return key;
		}
		if (errors.size()==0) {
			throw new LocalizedException("error.smartNoKey");
		} else {
			StringBuilder errorMessages = new StringBuilder();
			for ( Object error: errors) {
				if ( error instanceof Validations ) {
					VerifyUtils.formatValidations((Validations) error, errorMessages);
				} else if ( error instanceof Throwable ) {
					Throwable t = (Throwable) error;
					errorMessages.append(System.getProperty("line.separator"));
					errorMessages.append(t.getLocalizedMessage());
				}
			}
			throw new LocalizedException("error.smartKeysInvalid", errorMessages.toString());
		}
	}

}
