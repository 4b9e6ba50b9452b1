/*
 * Reads a signed activation profile and turns it into ActivationProfileData, throwing on any
 * failed check. load first checks the license ID and activation code against this machine. It then
 * builds a child ServiceFactory holding an ActivationValidateCertStoreCollection and the "biosign"
 * verify profile, verifies the CMS signature and its signer, parses the signed content and
 * validates the resulting certificates. Parsing moves a shared offset through
 * activationProfileContentData, so the parse steps must run in order once that buffer is set.
 * getData is complete only after load returns normally.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.GlobalVerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResultRaw;
import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.crypt2.verify.doc.SignatureVerifierInterceptor;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.schema.verify.Cades;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.WebReg3Provider;
import it.torriro.webreg3.client.ActivationCode;
import it.torriro.webreg3.client.LicenseID;
import it.torriro.webreg3.client.MachineID;
import it.torriro.webreg3.client.WebReg3Client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

@SuppressWarnings("deprecation")
public class ActivationProfileSerializer {

	/**
	 * Inclusive bounds on the number of encryption certificate groups after the key store: at
	 * least one, at most nine.
	 */
	private static final int MinEncryptionLevelsCount = 1;
	private static final int MaxEncryptionLevelsCount = 9;
	/**
	 * Matched case-insensitively against the signing certificate's subject to mark a demo profile.
	 */
	private static final String DemoSubjectSubstring = "--demo--";

	private final ServiceFactory sf;
	private final ActivationProfileData data;
	/**
	 * Revocation mode read from options in load, used for the CMS signature check and, through the
	 * interceptor, for the signer certificate check.
	 */
	private CrlCheckingMode isCrlVerificationEnabled;
	private MachineID machineID;
	private ActivationValidateCertStoreCollection store;
	/**
	 * Child factory on top of sf, with the activation cert store and the "biosign" profile
	 * registered for the verification done here.
	 */
	private ServiceFactory validatesf;
	/**
	 * Signed content being parsed; offset is the read position in it, advanced by readLength and
	 * readEncryptionCertsGroup as they consume bytes.
	 */
	private byte[] activationProfileContentData;
	private int offset;

	public ActivationProfileSerializer(ServiceFactory sf) {
		this.sf = sf;
		this.data = new ActivationProfileData();
	}

	/**
	 * Takes the license ID and activation code saved in Settings.
	 */
	public void load(InputStream is) throws Exception {
		load(is, null, null);
	}

	/**
	 * A null licenseIDStr or activationCodeStr falls back to the value saved in Settings, and a
	 * missing or empty result throws. Fields are set in the order later steps need them:
	 * revocation mode and validatesf before readActivationFile, machineID before
	 * parseActivationContent, which derives the key store password from it.
	 */
	public void load(InputStream is, String licenseIDStr, String activationCodeStr) throws Exception {
		WebReg3Provider wp = (WebReg3Provider) sf.getService(ServiceName.WebReg3Provider);
		WebReg3Client webreg = wp.getClient();
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		if (licenseIDStr == null) {
			licenseIDStr = Activator.loadLicenseId(settings);
		}
		if (licenseIDStr == null || "".equals(licenseIDStr)) {
			throw new LocalizedException("error.apLicenseIdMissing");
		}
		LicenseID licenseID = webreg.licenseIdFromEncrypted(licenseIDStr);
		if (activationCodeStr == null) {
			activationCodeStr = Activator.loadActivatuionCode(settings);
		}
		if (activationCodeStr == null || "".equals(activationCodeStr)) {
			throw new LocalizedException("error.apActivationCodeMissing");
		}
		ActivationCode activationCode = webreg.activationCodeFromEncoded(activationCodeStr);
		machineID = webreg.calcMachineId("BioSign Client");
		// Fails the load unless the activation code matches this license and the machine ID
		// computed here.
		activationCode.check(licenseID, machineID);
		// determine CRL verification flag
		isCrlVerificationEnabled = CrlCheckingMode.loadFromOptions(sf);
		// create a new VerifyProfile and a new ValidateCertStoreCollection
		store = new ActivationValidateCertStoreCollection(sf);
		validatesf = new ServiceFactory(sf);
		validatesf.addService(ServiceName.CertStoreManager, store);
		VerifyProfileListService profile = (VerifyProfileListService) validatesf
				.getService(ServiceName.VerifyProfileInternal);
		// Registers the profile named "biosign" from the internal list as the verify profile of
		// the child factory.
		validatesf.addService(ServiceName.VerifyProfile, profile.getProfile("biosign"));
		activationProfileContentData = readActivationFile(is);
		// Content is always parsed from its start.
		offset = 0;
		parseActivationContent();
		// Runs after parsing because it checks the certificates that parsing stored in data.
		verifyActivationData();
	}

	/**
	 * Returns the content carried inside the CMS envelope, only after its signature verified and
	 * its signer matched the certificate shipped with this class.
	 */
	private byte[] readActivationFile(InputStream is)
			throws LocalizedException, IOException, GeneralSecurityException {
		byte[] activationProfileData = StreamUtils.readStream(is, -1);
		DocumentInfo info = new AutomaticDocumentParser(sf).parseFromBuffer(activationProfileData);
		DocumentHolder parsedDoc = DocumentHolderFactory.create(sf, info);
		// Only CMS documents are accepted; the cast to CAdESDocumentHolder below depends on this
		// check.
		if (!"type.cms".equals(parsedDoc.getType())) {
			throw new LocalizedException("error.apInvalid0");
		}

		// check signature and retrieve signing certificate
		GlobalContext global = new GlobalContext();
		GlobalVerifyOptions globalOptions = global.getGlobalOptions();
		globalOptions.setCheckRevocation(isCrlVerificationEnabled);
		globalOptions.setEnableOcsp(CrlCheckingMode.loadOcspFromOptions(sf));
		Verifier cmsVerifier = CmsVerifierFactory.buildSingleVerifier(validatesf, ((CAdESDocumentHolder) parsedDoc).getInfo(), global);
		CmsVerifyContext cmsContext = cmsVerifier.getContexts().getContext(CmsVerifyContext.class);
		// Applies the same revocation mode to the signer certificate's own verification condition
		// just before that verification runs.
		cmsContext.setInterceptor(new SignatureVerifierInterceptor() {
			@Override
			public void onBeforeVerifySignerCertificate(Verifier verifier) throws VerifyException {
				CertVerifyDataContext certContext = verifier.getContexts().getContext(CertVerifyDataContext.class);
				certContext.getCondition().setCheckRevocation(isCrlVerificationEnabled);
			}
		});
		cmsVerifier.verify();
		Cades cades = cmsContext.getResult();
		// Exactly one signature is required; none or several throw.
		if (cades.getSignatures() == null || cades.getSignatures().getSignature().size() != 1) {
			throw new LocalizedException("error.apInvalidSignature0");
		}
		Signature signature = cades.getSignatures().getSignature().get(0);
		// An error result is reported with the signature's formatted validations, or with a
		// generic key when there is nothing to format.
		if (ValidationResult.ERROR.equals(cades.getResult())) {
			StringBuilder sb = VerifyUtils.formatValidations(signature, new StringBuilder());
			if (sb.length() == 0) {
				throw new LocalizedException("error.apInvalidSignature0");
			} else {
				throw new LocalizedException("error.apInvalidSignature", sb.toString());
			}
		}
		String signerid = signature.getCertref().getCertid();
		// Finds the signer's certificate among those collected during verification, by the id the
		// signature references.
		CertificateEx signer = global.getCollector().getCollectedCertificate(new ObjectId(signerid));
		checkActivationFileSigner(signer);
		return parsedDoc.getContent().getBytes(null);
	}

	/**
	 * Loads BioSignProfileActivator.cer from beside this class and throws unless it equals the
	 * signer, so a validly signed profile from any other signer is still rejected.
	 */
	private void checkActivationFileSigner(CertificateEx signer)
			throws LocalizedException, IOException, GeneralSecurityException {
		InputStream is = getClass().getResourceAsStream("BioSignProfileActivator.cer");
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		X509Certificate expectedProfileSignerCert;
		try {
			expectedProfileSignerCert = (X509Certificate) cf.generateCertificate(is);
		} finally {
			is.close();
		}
		if (!expectedProfileSignerCert.equals(signer)) {
			throw new LocalizedException("error.apInvalidSigner");
		}
	}

	/**
	 * Expected layout: a 4-byte length, a PKCS#12 key store of that length, then one or more
	 * certificate groups up to the end of the buffer. Example: a length of 1200 read at offset 0
	 * puts the key store at bytes 4 to 1203 and the first group count at byte 1204.
	 */
	private void parseActivationContent() throws LocalizedException, IOException, GeneralSecurityException {
		int signingKeyStorageLength = readLength();
		KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
		// The password is the Base64 text of the encoded machine ID, so the key store opens only
		// with this machine's ID.
		char[] ksPassword = new String(Base64.encode(machineID.getEncoded())).toCharArray();
		ks.load(new ByteArrayInputStream(activationProfileContentData, offset, signingKeyStorageLength), ksPassword);
		Key key = null;
		X509Certificate cert = null;
		// Takes the first alias holding a key entry and ignores the rest.
		for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			if (ks.isKeyEntry(alias)) {
				key = ks.getKey(alias, ksPassword);
				cert = (X509Certificate) ks.getCertificate(alias);
				break;
			}
		}
		// No key entry, or a key entry without a certificate, makes the content unusable.
		if (cert == null || key == null) {
			throw new GeneralSecurityException("error.apCorrupted");
		}
		data.setSigningKey(key);
		data.setSigningKeyCert(new CertificateEx(cert.getEncoded()));
		offset += signingKeyStorageLength;
		int levelCounter = 0;
		List<List<CertificateEx>> encryptionCertLevels = data.getEncryptionCertLevels();
		while (offset < activationProfileContentData.length) {
			String certGroupName = "Encryption cert level " + (++levelCounter);
			// levelCounter is incremented before this check, so nine groups are accepted and a
			// tenth throws.
			if (levelCounter > MaxEncryptionLevelsCount) {
				throw new LocalizedException("error.apTooManyEncryptionLevels", MaxEncryptionLevelsCount);
			}
			List<CertificateEx> certsGroup = readEncryptionCertsGroup(certGroupName);
			encryptionCertLevels.add(certsGroup);
		}
		// Demo status comes from the signing certificate's subject, not from a separate field in
		// the content.
		boolean isDemo = cert.getSubjectX500Principal().getName().toLowerCase().contains(DemoSubjectSubstring.toLowerCase());
		data.setDemo(isDemo);
		// With no bytes after the key store the loop never runs, levelCounter stays 0 and this
		// throws.
		if (levelCounter < MinEncryptionLevelsCount) {
			throw new LocalizedException("error.apTooLessEncryptionLevels", encryptionCertLevels.size(),
					MinEncryptionLevelsCount);
		}
	}

	/**
	 * Reads a 4-byte little-endian length at offset and moves past it; fewer than 4 remaining
	 * bytes throw. Example: bytes 0xB0 0x04 0x00 0x00 give 0x04B0 = 1200.
	 */
	private int readLength() throws LocalizedException {
		if (offset + 4 > activationProfileContentData.length) {
			throw new LocalizedException("error.apCorrupted");
		}
		int length = ((activationProfileContentData[offset] & 0xff) << 0)
				+ ((activationProfileContentData[offset + 1] & 0xff) << 8)
				+ ((activationProfileContentData[offset + 2] & 0xff) << 16)
				+ ((activationProfileContentData[offset + 3] & 0xff) << 24);
		offset += 4;
		return length;
	}

	/**
	 * A group is a one-byte count followed by that many entries, each a 4-byte length and the
	 * bytes of one encoded certificate. Each entry's prefix and body are bounds-checked, and the
	 * error names the entry's 1-based position and the group.
	 */
	private List<CertificateEx> readEncryptionCertsGroup(String certGroupName)
			throws LocalizedException, IOException, GeneralSecurityException {
		int maxOffset = activationProfileContentData.length;
		List<CertificateEx> keCertList = new ArrayList<CertificateEx>();
		byte certListCount = activationProfileContentData[offset++];
		for (int i = 0; i < certListCount; i++) {
			if (offset + 4 > maxOffset) {
				throw new LocalizedException("error.apLengthPrefix", (i + 1), certGroupName);
			}
			int certLength = readLength();
			if (offset + certLength > maxOffset) {
				throw new LocalizedException("error.apIncompleteData", (i + 1), certGroupName);

			}
			// Copies the bytes, so each certificate holds its own array apart from the shared
			// buffer.
			keCertList.add(new CertificateEx(
					Arrays.copyOfRange(activationProfileContentData, offset, offset + certLength)));
			offset += certLength;
		}
		return keCertList;
	}

	/**
	 * Checks the signing certificate against the activation cert store for digital signature use
	 * at the current time with revocation checking off, then requires each encryption certificate
	 * to carry key encipherment and to be valid at that same time.
	 */
	private void verifyActivationData() throws LocalizedException {
		CertVerifyCondition condition = new CertVerifyCondition();
		condition.setCheckRevocation(CrlCheckingMode.inactive);
		condition.setAllowedUsages(new KeyUsage[] { KeyUsage.digitalSignature });
		// The same instant is reused for the encryption certificate validity checks below.
		condition.setTime(new Date());
		CertificateResultRaw verifyResult = VerifyUtils.verifyCerttificate(validatesf, store, data.getSigningKeyCert(),
				condition);
		Validations validations = verifyResult.getCertref().getValidations();
		if (ValidationResult.ERROR.equals(validations.getResult())) {
			throw new LocalizedException("error.apInvalidSigningCert", VerifyUtils.formatValidations(validations));
		}
		for (List<CertificateEx> currentLevel : data.getEncryptionCertLevels()) {
			for (CertificateEx cert : currentLevel) {
				boolean[] ku = cert.getKeyUsage();
				// A null key usage array is rejected the same way as one without the key
				// encipherment bit.
				if (ku == null || !ku[KeyUsage.keyEncipherment.getBit()]) {
					throw new LocalizedException("error.apInvalidEncryptionCert", LocalizationRes
							.formatString("validation.cert_wrong_keyUsage", KeyUsage.keyEncipherment.toString()));
				} else {
					// The bounds are inclusive: a notBefore or notAfter equal to the check time
					// passes.
					if (cert.getNotBefore().compareTo(condition.getTime()) > 0) {
						throw new LocalizedException("error.apInvalidEncryptionCert",
								LocalizationRes.getString("validation.cert_not_yet_valid"));
					}
					if (cert.getNotAfter().compareTo(condition.getTime()) < 0) {
						throw new LocalizedException("error.apInvalidEncryptionCert",
								LocalizationRes.getString("validation.cert_has_expired"));
					}
				}
			}
		}
	}

	/**
	 * Complete only after load has returned normally.
	 */
	public ActivationProfileData getData() {
		return data;
	}

}
