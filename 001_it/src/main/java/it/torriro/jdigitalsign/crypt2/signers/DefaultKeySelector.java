/*
 * Picks the first candidate whose certificate passes verification against the CertStoreManager
 * service, and accepts any result other than ERROR. If no candidate passes, the validation results
 * of every rejected key are formatted into one error message.
 */
package it.torriro.jdigitalsign.crypt2.signers;

import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResultRaw;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class DefaultKeySelector implements KeySelector {
	private final ServiceFactory sf;
	
	public DefaultKeySelector(ServiceFactory sf) {
		this.sf=sf;
	}
	
	@Override
	public KeyCertificate selectKey(List<KeyCertificate> keys) throws LocalizedException {
		CertStoreManagerBase store = (CertStoreManagerBase)sf.getService(ServiceName.CertStoreManager);
		// Holds one Validations per rejected key, in candidate order.
		List<Validations> errors = new ArrayList<>(keys.size());
		for (KeyCertificate key : keys) {
			CertificateResultRaw r = VerifyUtils.verifyCerttificate(sf, store, key.getCertificate());
			Validations validations = r.getCertref().getValidations();
			// Warnings still select the key; only an ERROR result rejects it.
			if (!ValidationResult.ERROR.equals(validations.getResult()))
				return key;
			errors.add(validations);
		}
		
		// Reached only with an empty input list, because a non-empty list either returns a key or
		// records one entry per key.
		if (errors.size() == 0)
			throw new LocalizedException("error.smartNoKey");
		
		StringBuilder errorMessages = new StringBuilder();
		for (Validations validations : errors)
			VerifyUtils.formatValidations(validations, errorMessages);
		throw new LocalizedException("error.smartKeysInvalid", errorMessages.toString());
	}

}
