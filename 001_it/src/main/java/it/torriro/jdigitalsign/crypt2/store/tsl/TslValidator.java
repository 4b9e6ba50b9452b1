package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalVerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;

import java.util.List;

/**
 * rules for the signature of a trusted list: the signer must be one of the identities
 * the list is published with, or be accepted by the user
 */
public class TslValidator {
	private final ServiceFactory sf;
	private final List<CertificateEx> identities;

	public TslValidator(ServiceFactory sf, List<CertificateEx> identities) {
		this.sf = sf;
		this.identities = identities;
	}

	/**
	 * @param validatesf services of the validation, its cert store manager holds the identities
	 * @param options global options of the validation
	 */
	public void prepareValidation(ServiceFactory validatesf, GlobalVerifyOptions options) throws LocalizedException {
		VerifyProfileListService profile = (VerifyProfileListService) validatesf.getService(ServiceName.VerifyProfileInternal);
		validatesf.addService(ServiceName.VerifyProfile, profile.getProfile("tsl"));
		options.setCheckRevocation(CrlCheckingMode.inactive);
		options.setEnableOcsp(false);
	}

	/**
	 * the signer of a list may be an identity issued by a CA
	 */
	public void prepareSignerValidation(CertVerifyCondition condition) throws VerifyException {
		condition.setFlags(CertVerifyCondition.FLAG_TRUST_INTERMEDIATE_CERTS, true);
		condition.setCheckRevocation(CrlCheckingMode.inactive);
	}

	public void postValidate(CertificateEx signer) throws LocalizedException {
		if (signer != null && identities.contains(signer)) {
			return;
		}
		String subject = signer == null ? "" : signer.getSubjectX500Principal().getName();
		GuiProvider gui = (GuiProvider) sf.getService(ServiceName.GuiProvider);
		if (signer == null || gui == null || !gui.promptTrustCnipaSigner(subject)) {
			throw new LocalizedException("error.cnipaValidate", LocalizationRes.getString("validation.cert_not_trusted"));
		}
		identities.add(signer);
	}
}
