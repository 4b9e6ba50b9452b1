/*
 * Verifies one X.509 certificate and records the outcome as a Certref with Validations in the
 * certificate's data context. prepareVerify takes the certificate and condition from the shared
 * contexts and fills in missing defaults. processVerify then checks the collector cache before
 * running the issuer search, the certificate checks, the unknown-critical-extension check and the
 * warnings, in that order. Issuer candidates are each checked by a separate verifier with its own
 * fresh data context, so the chain ends up as linked data contexts. Revocation tries OCSP first
 * when it is enabled and otherwise uses CRLs whose combined reason coverage must reach all reason
 * flags.
 */
package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.CrlInfo;
import it.torriro.jdigitalsign.crypt2.store.CrlInfos;
import it.torriro.jdigitalsign.crypt2.store.CrlUtils;
import it.torriro.jdigitalsign.crypt2.store.X509CRLSelectorEx;
import it.torriro.jdigitalsign.crypt2.store.itf.OCSPService;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustSource;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.GlobalVerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.UnexpectedVerifyException;
import it.torriro.jdigitalsign.crypt2.verify.ValidationConst;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyDef;
import it.torriro.jdigitalsign.crypt2.verify.VerifyDefsService;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.profile.Evaluator;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParam;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParamHelper;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleType;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceName;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance fields hold the state of one verification; prepareVerify resets them before each
 * run.
 */
public class CertVerifier extends Verifier {

	private static final Logger logger = LoggerFactory.getLogger(CertVerifier.class);

	/**
	 * Shared by all instances, so each Certref produced gets a distinct refid; getAndAdd keeps the
	 * numbers distinct even under concurrent use.
	 */
	private static AtomicInteger refid = new AtomicInteger(0);

	private CertVerifyCommonContext context;
	private CertVerifyDataContext datacontext;
	private CertificateEx cert;
	/**
	 * Trusted store copy of cert, when one is found. When set, its source is reported instead of
	 * cert's. Under FLAG_FORCE_TRUSTED it may be cert itself.
	 */
	private CertificateEx trusted;
	/**
	 * prepareVerify fills in a missing revocation mode and time directly on this object, so the
	 * condition held by the data context is changed in place.
	 */
	private CertVerifyCondition condition;
	private VerifyDef def;
	/**
	 * Extended key usage OIDs of cert, read once in prepareVerify and used both by rule conditions
	 * and by the ext-ku rule.
	 */
	private Set<String> extku;

	/**
	 * True only when the certificate is self-issued and its signature verifies with its own public
	 * key.
	 */
	private boolean isRootCert;
	private ValidationsBuilder builder;

	/**
	 * Extensions handled by this verifier; checkUnprocessedCriticalExtensions fails on any
	 * critical extension missing from this set.
	 */
	private final Set<ASN1ObjectIdentifier> processedOids = new HashSet<ASN1ObjectIdentifier>();

	public CertVerifier(VerifyContexts contexts) {
		super(contexts);
	}

	/**
	 * Must run before processVerify, because every field that processVerify reads is assigned
	 * here.
	 */
	@Override
	protected void prepareVerify() throws LocalizedException {
		super.prepareVerify();
		context = getContexts().getContext(CertVerifyCommonContext.class);
		datacontext = getContexts().getContext(CertVerifyDataContext.class);
		cert = datacontext.getCertificate();
		trusted = null;
		condition = datacontext.getCondition();
		try {
			VerifyDefsService defs = (VerifyDefsService) sf.getService(ServiceName.VerifyDefs);
			def = defs.getDef(cert);
		}
		catch (NullPointerException e) {
		}

		GlobalContext global = contexts.getContext(GlobalContext.class);
		// The revocation mode falls back first to the global option and then to active, so it is
		// never null after these two steps.
		if (condition.getCheckRevocation() == null) {
			condition.setCheckRevocation(global.getGlobalOptions().getCheckRevocation());
		}
		if (condition.getCheckRevocation() == null) {
			condition.setCheckRevocation(CrlCheckingMode.active);
		}

		// A missing verification time defaults to the global now; checkMessagesWarnings compares
		// the two values to detect verification at a past date.
		if (condition.getTime() == null) {
			condition.setTime(global.getGlobalOptions().getNow());
		}

		// Placed after cert is assigned, because the usages are read from cert.
		extku = getExtendedKeyUsages();
		isRootCert = false;
		builder = new ValidationsBuilder();
		// Cleared so that OIDs left over from an earlier run on this instance cannot hide unknown
		// critical extensions.
		processedOids.clear();
	}

	@Override
	protected void processVerify() throws LocalizedException {
		CertificateCollector cache = contexts.getContext(GlobalContext.class).getCollector();
		// A cached Certref for this data context skips every check and is used exactly as cached.
		if (cache != null) {
			Certref verified = cache.getVerifiedCert(datacontext);
			if (verified != null) {
				datacontext.setResult(verified);
				return;
			}
		}
		// Checks stop at the first thrown VerifyException, which becomes a validation result. Any
		// other exception is wrapped as an unexpected-error result, so the result below is still
		// built.
		try {
			_processVerify();
		}
		catch (VerifyException e) {
			builder.addValidationResult(e);
		}
		catch (Exception e) {
			builder.addValidationResult(UnexpectedVerifyException.make("validation.cert_unexpected", e));
		}

		Certref result = datacontext.getResult();
		// The refid is assigned after the checks, so issuer Certrefs created inside checkIssuer
		// are numbered first; for example, an issuer gets 0 and this certificate gets 1.
		result.setRefid(Integer.toString(refid.getAndAdd(1)));

		// checkIssuer links the chosen issuer even when that issuer failed, so its Certref still
		// appears under this one.
		CertVerifyDataContext issuerData = datacontext.getIssuer();
		if (issuerData != null) {
			Certref.Issuer issuerRef = of.createCertrefIssuer();
			issuerRef.setCertref(issuerData.getResult());
			result.setIssuer(issuerRef);
		}
		result.setCertid(cert.getId().toString());
		Validations validations = builder.build();
		condition.toXml(validations.getCondition());

		// A source override from the definition replaces the description derived from the store.
		if (def != null && def.getSrcOverride() != null) {
			CertVerifyCondition.addCondition(validations.getCondition(), "source", def.getSrcOverride(), def.getSrcOverrideMessage());
		}
		else {
			TrustSource source = (trusted == null) ? cert.getSource() : trusted.getSource();
			CertStoreType sourceType = source.getType();
			CertTrustLevel trustLevel = cert.getTrustLevel();
			String strustLevel = "";
			// A trust-level suffix is added only for a specific level; ANY and UNKNOWN add
			// nothing. Otherwise the localized level name is appended in parentheses after the
			// source description.
			if (!CertTrustLevel.ANY.equals(trustLevel) && !CertTrustLevel.UNKNOWN.equals(trustLevel)) {
				strustLevel = " (" + trustLevel.localizedName() + ")";
			}
			String description = source == null ? "" : source.getDescription();
			CertVerifyCondition.addCondition(validations.getCondition(), "source", sourceType.name(), sourceType.localizedName(description) + strustLevel);
			if (sourceType.isAccredited()) {
				CertVerifyCondition.addCondition(validations.getCondition(), "source-accredited", "true", null);
			}
		}
		result.setValidations(validations);
		// For the top-level certificate, every certificate in the chain is added to the collector
		// by following the getIssuer links up to the end.
		if (cache != null) {
			cache.cacheVerifiedCert(datacontext);
			if (datacontext.isTopLevel()) {
				for (CertVerifyDataContext data = datacontext; data != null; data = data.getIssuer()) {
					cache.addCollectedCertificate(data.getCertificate());
				}
			}
		}
	}

	/**
	 * The order matters. checkIssuer sets isRootCert, trusted and the issuer context that
	 * checkCertificate depends on. checkCertificate fills processedOids before the
	 * critical-extension check reads it.
	 */
	private void _processVerify() throws LocalizedException {
		checkIssuer();
		checkCertificate();
		checkUnprocessedCriticalExtensions();
		checkMessagesWarnings();
	}

	/**
	 * Finds an issuer and verifies it, recording it in datacontext. Returns early for a
	 * self-signed root, and also for a trusted certificate when intermediate certificates may be
	 * trusted.
	 */
	private void checkIssuer() throws LocalizedException {
		if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
			// self-issued certificate: check the signature with its own public key
			try {
				cert.verify(cert.getPublicKey(), "BC");
				isRootCert = true;
			}
			catch (GeneralSecurityException e) {
				// not self-signed: look for an issuer below
			}
		}
		if (isRootCert) {
			return;
		}
		// When intermediate trust is allowed, a trusted certificate, or a trusted copy found in
		// the store, ends the chain here with no issuer context.
		if (condition.isTrustIntermediateCerts()) {
			if (cert.isTrusted()) {
				return;
			}
			findTrustedCertForCurrentCert();
			if (trusted != null) {
				return;
			}
		}

		// The candidates are all store certificates whose subject equals this certificate's issuer
		// name.
		X509CertSelector selector = new X509CertSelector();
		selector.setSubject(cert.getIssuerX500Principal());
		GlobalContext global = contexts.getContext(GlobalContext.class);
		Collection<? extends CertificateEx> allIssuers = context.getStore().getCertificatesEx(selector, global.getCookies());
		Collection<? extends CertificateEx> issuers = allIssuers;

		List<CertificateEx> validSignatureIssuers = new LinkedList<CertificateEx>();
		Map<CertificateEx, Exception> signatureErrors = new HashMap<CertificateEx, Exception>();

		// First pass: splits the candidates into those whose key verifies cert's signature and
		// those that fail, keeping each failure for the error message.
		for (CertificateEx issuer : issuers) {
			if (issuer.equals(cert)) {
				continue;
			}
			try {
				cert.verify(issuer.getPublicKey(), "BC");
				validSignatureIssuers.add(issuer);
				continue;
			}
			catch (GeneralSecurityException e) {
				signatureErrors.put(issuer, e);
			}
		}

		// If at least one signature matches, only those candidates are verified below. Otherwise
		// every name-matching candidate is verified.
		if (validSignatureIssuers.size() != 0) {
			issuers = validSignatureIssuers;
		}

		List<CertificateEx> validIssuers = new LinkedList<CertificateEx>();
		Map<CertificateEx, CertVerifyDataContext> issuerValidations = new HashMap<CertificateEx, CertVerifyDataContext>();

		// verify all possible issuers, find the one that does not
		// give a cert validation error
		for (CertificateEx issuer : issuers) {
			if (issuer.equals(cert)) {
				continue;
			}
			// Each candidate gets its own verifier and fresh data context. Its condition keeps
			// this time and these flags, but requires a CA with keyCertSign and skips the ext-ku
			// rule.
			Verifier issuerVerifier = CertVerifierFactory.buildVerifier(contexts);
			CertVerifyDataContext issuerData = issuerVerifier.getContexts().getFreshContext(CertVerifyDataContext.class);
			CertVerifyCondition issuerCondition = new CertVerifyCondition();
			issuerCondition.setTime(condition.getTime());
			issuerCondition.setAllowedUsages(new KeyUsage[] { KeyUsage.keyCertSign });
			issuerCondition.setCertTarget(ValidatorTarget.VerifyCertificate);
			issuerCondition.copyFlags(condition);
			issuerCondition.setFlags(CertVerifyCondition.FLAG_REQUIRE_CA, true);
			issuerCondition.setFlags(CertVerifyCondition.FLAG_IGNORE_EXTKU_RULE, true);
			issuerData.setCondition(issuerCondition);
			issuerData.setCertificate(issuer);
			issuerData.setTopLevel(false);
			// This climbs the chain: each issuer looks for and verifies its own issuer the same
			// way, until it reaches a root or a trusted certificate.
			issuerVerifier.verify();
			issuerValidations.put(issuer, issuerData);
			if (!ValidationResult.ERROR.equals(issuerData.getResult().getValidations().getResult())) {
				validIssuers.add(issuer);
			}
		}

		// The preference order is: the first candidate without an ERROR result, then the first
		// signature match, then any name match. For example, with A failing the signature and B
		// verifying but ending in ERROR, B is chosen and the error below is thrown.
		CertificateEx issuer = null;
		if (validIssuers.size() > 0) {
			issuer = validIssuers.get(0);
		}
		else if (validSignatureIssuers.size() > 0) {
			issuer = validSignatureIssuers.get(0);
		}
		else if (allIssuers.size() > 0) {
			issuer = allIssuers.iterator().next();
		}

		if (issuer == null) {
			throw new VerifyException("validation.find_issuer_cert");
		}

		// The issuer is linked before its result is tested, so a failed issuer is still reported
		// and also fails this certificate.
		CertVerifyDataContext issuerData = issuerValidations.get(issuer);
		datacontext.setIssuer(issuerData);
		if (ValidationResult.ERROR.equals(issuerData.getResult().getValidations().getResult())) {
			throw new VerifyException("validation.find_issuer_cert");
		}

		// There is an entry here only when the chosen issuer's key did not verify cert's
		// signature, which happens when no candidate matched.
		Exception signatureError = signatureErrors.get(issuer);
		if (signatureError != null) {
			throw new VerifyException("validation.wrong_cert_signature", signatureError, new Object[] { signatureError.getLocalizedMessage() });
		}
	}

	/**
	 * Sets trusted to the first store certificate that equals cert and is marked trusted. If there
	 * is none, trusted is left unchanged.
	 */
	private void findTrustedCertForCurrentCert() throws LocalizedException {
		X509CertSelector selector = new X509CertSelector();
		selector.setCertificate(cert);

		GlobalContext global = contexts.getContext(GlobalContext.class);
		Collection<? extends CertificateEx> sameCerts = context.getStore().getCertificatesEx(selector, global.getCookies());
		for (CertificateEx sameCert : sameCerts) {
			if (sameCert.equals(cert) && sameCert.isTrusted()) {
				trusted = sameCert;
				break;
			}
		}
	}

	/**
	 * Decides whether a profile rule applies to this certificate. Each parameter that is present
	 * (not-before comparison, ext-ku OIDs, key usage) must pass; absent parameters are ignored.
	 * Returning false skips the rule rather than failing it.
	 */
	private boolean checkRuleConditions(Map<String, RuleParam> params) {
		RuleParam condition;
		// check not-before condition
		condition = params.get("not-before");
		// compare receives the sign of notBefore compared with the rule date, so the rule
		// parameter itself decides which ordering it requires.
		if (condition != null && !condition.compare(cert.getNotBefore().compareTo(condition.getAsDateTime()))) {
			return false;
		}
		condition = params.get("ext-ku");
		if (condition != null && !RuleParamHelper.checkOidCondition(extku, condition)) {
			return false;
		}
		condition = params.get("key-usage");
		if (condition != null && !RuleParamHelper.checkKeyUsageCondition(cert.getKeyUsage(), condition)) {
			return false;
		}
		return true;
	}

	private void checkCertificate() throws LocalizedException {
		// A self-signed root must be trusted itself or have a trusted copy in the store, unless
		// FLAG_FORCE_TRUSTED makes it count as trusted.
		if (isRootCert && !cert.isTrusted()) {
			// search for a trusted copy of the same certificate
			findTrustedCertForCurrentCert();
			if (trusted == null) {
				if (def == null || !def.checkFlag(VerifyDefsService.FLAG_FORCE_TRUSTED)) {
					// no trusted certificate found.
					throw new VerifyException("validation.cert_not_trusted");
				}
				trusted = cert;
			}
		}

		final VerifyProfileService profile = (VerifyProfileService) sf.getService(ServiceName.VerifyProfile);

		// For each applicable rule, the signature algorithm OID must match the rule value, unless
		// the definition sets FLAG_IGNORE_SHA256_CERT_CHECK.
		boolean ignoreSha256Check = def != null && def.checkFlag(VerifyDefsService.FLAG_IGNORE_SHA256_CERT_CHECK);
		if (!ignoreSha256Check) {
			final String signatureAlgor = cert.getSigAlgOID();
			profile.evaluateTarget(condition.getCertTarget(), RuleType.signatureAlgor, new Evaluator() {
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
					if (!checkRuleConditions(params)) {
						return;
					}
					if (!RuleParamHelper.checkOid(signatureAlgor, value)) {
						throw new VerifyException("validation.cert_not_sha256");
					}
				}
			});
		}

		// A certificate without a URI CRL distribution point, or not at version 3, fails any
		// applicable compliance rule. These rules test only their conditions, not a value.
		boolean haveCrlDp = checkCrlUrlExists();
		if (!haveCrlDp || cert.getVersion() != 3) {
			profile.evaluateTarget(condition.getCertTarget(), RuleType.validateCertCnipaCompliance, new Evaluator() {
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
					if (!checkRuleConditions(params)) {
						return;
					}
					throw new VerifyException("validation.cert_not_cnipa");
				}
			});
		}

		checkValidity();

		// Revocation is checked only for a non-root certificate with a linked issuer and a CRL
		// URI, in active mode, and when isFirmaVerificata is false.
		if (!isRootCert && datacontext.getIssuer() != null && haveCrlDp && CrlCheckingMode.active.equals(condition.getCheckRevocation()) && !condition.isFirmaVerificata()) {
			checkRevocation();
		}
		// This only does work when the condition requires a CA, as every issuer condition does.
		checkBasicConstraintsAndPathLen();
		// Passes if any allowed usage bit is set. A certificate without a keyUsage extension (ku
		// null) fails; for example, allowed keyCertSign with that bit clear throws.
		if (condition.getAllowedUsages() != null) {
			boolean foundKeyUsage = false;
			boolean[] ku = cert.getKeyUsage();
			for (KeyUsage allowed : condition.getAllowedUsages()) {
				if (ku != null && ku[allowed.getBit()]) {
					foundKeyUsage = true;
					break;
				}
			}
			if (!foundKeyUsage) {
				throw new VerifyException("validation.cert_wrong_keyUsage", Arrays.toString(condition.getAllowedUsages()));
			}
		}
		// Issuer conditions set FLAG_IGNORE_EXTKU_RULE, so this rule applies only to certificates
		// checked without that flag.
		if (!condition.isIgnoreExtKuRule()) {
			profile.evaluateTarget(condition.getCertTarget(), RuleType.certificateExtendedKeyUsage, new Evaluator() {
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
					if (!checkRuleConditions(params)) {
						return;
					}
					if (!RuleParamHelper.checkOid(extku, value)) {
						throw new VerifyException("validation.cert_wrong_extku", value.printValue());
					}
				}
			});
		}

		// These lines are reached only when no check above threw. They mark the extensions as
		// handled even when their specific check was skipped.
		processedOids.add(Extension.keyUsage);
		processedOids.add(Extension.extendedKeyUsage);
		processedOids.add(Extension.basicConstraints);
		processedOids.add(Extension.cRLDistributionPoints);
		processedOids.add(Extension.policyConstraints);
	}

	private Set<String> getExtendedKeyUsages() throws VerifyException {
		try {
			return VerifyUtils.getExtendedKeyUsages(cert);
		}
		catch (GeneralSecurityException e) {
			throw UnexpectedVerifyException.make("validation.cert_unexpected", e);
		}
	}

	/**
	 * Returns true as soon as any full-name distribution point contains a URI general name. A
	 * missing extension, relative names and non-URI names all give false.
	 */
	private boolean checkCrlUrlExists() throws VerifyException {
		byte[] crldpBuf = cert.getExtensionBytes(Extension.cRLDistributionPoints.getId());
		if (crldpBuf == null) {
			return false;
		}

		CRLDistPoint crldp = CRLDistPoint.getInstance(crldpBuf);

		for (DistributionPoint dp : crldp.getDistributionPoints()) {
			DistributionPointName dpn = dp.getDistributionPoint();
			if (dpn == null || dpn.getType() != DistributionPointName.FULL_NAME) {
				// unsupported: relative names, name/subject
				continue;
			}
			GeneralName[] generalNames = GeneralNames.getInstance(dpn.getName()).getNames();
			for (GeneralName generalName : generalNames) {
				if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An OCSP answer of GOOD ends the check, and a revocation dated after the verification time
	 * also passes. Other OCSP answers throw. OCSP errors other than a missing responder URI are
	 * logged; every such error leads to the CRL path.
	 */
	private void checkRevocation() throws LocalizedException {
		CertificateEx issuer = datacontext.getIssuer().getCertificate();
		X500Principal issuerName = cert.getIssuerX500Principal();
		GlobalContext global = contexts.getContext(GlobalContext.class);
		GlobalVerifyOptions globalOptions = global.getGlobalOptions();
		Date now = globalOptions.getNow();

		if (globalOptions.isEnableOcsp()) {
			SingleResp ocspStatusEntry = null;
			try {
				OCSPService ocsp = (OCSPService) sf.getService(ServiceName.OCSPService);
				ocspStatusEntry = ocsp.checkCerftificateStatus(cert, issuer, now, global.getCookies());
			}
			catch (LocalizedException e) {
				if (!"error.ocspNoUri".equals(e.getErrid())) {
					logger.warn("OCSP status cannot be determined", e);
				}
			}
			if (ocspStatusEntry != null) {
				CertificateStatus ocspStatus = ocspStatusEntry.getCertStatus();
				if (ocspStatus == CertificateStatus.GOOD) {
					return;
				}
				else if (ocspStatus instanceof RevokedStatus) {
					// Revocation after the condition time means the certificate was still valid at
					// that time, for example one revoked next month checked against a signature
					// made today.
					if (((RevokedStatus) ocspStatus).getRevocationTime().after(condition.getTime())) {
						return;
					}
					throwCrlException((RevokedStatus) ocspStatus, ocspStatusEntry);
				}
				else {
					// particularly, unknown status
					throw new VerifyException("error.crlUndetermined");
				}
			}
		}
		// Store CRLs for this certificate that come from its issuer name and are valid at now.
		X509CRLSelectorEx selector = new X509CRLSelectorEx();
		selector.setCertificateChecking(cert);
		selector.setValidDate(now);
		selector.addIssuer(issuerName);
		Collection<? extends CrlEx> allCrls = context.getStore().getCRLsEx(selector, global.getCookies());
		List<CrlInfos> crlInfos = new ArrayList<CrlInfos>(allCrls.size());
		// Expired and invalid CRLs are dropped. Each remaining CRL joins the first group that
		// accepts it as a counterpart or duplicate; otherwise it starts a new group.
		for (CrlEx crl : allCrls) {
			CrlInfo crlInfo = new CrlInfo(crl, now);
			if (crlInfo.isExpired() || !crlInfo.isValid()) {
				continue;
			}
			boolean crlAdded = false;
			for (CrlInfos existingInfo : crlInfos) {
				if (!existingInfo.checkCounterCrl(crlInfo) && !existingInfo.checkDuplicateCrl(crlInfo)) {
					continue;
				}
				existingInfo.setCrl(crlInfo);
				crlAdded = true;
				break;
			}
			if (!crlAdded) {
				CrlInfos newInfo = new CrlInfos();
				newInfo.setCrl(crlInfo);
				crlInfos.add(newInfo);
			}
		}
		List<CrlInfos> validCrlInfos = new ArrayList<CrlInfos>(crlInfos.size());
		CrlInfos certDps = CrlUtils.getAllDistributionPoints(cert);
		ASN1Encodable bconsExt = CrlUtils.getCertExtension(cert, Extension.basicConstraints);
		BasicConstraints bcons = (bconsExt == null) ? null : BasicConstraints.getInstance(bconsExt);
		// Groups without a usable base are dropped. If only the delta fails to match its base, the
		// delta is cleared and the base is used alone.
		for (CrlInfos infos : crlInfos) {
			CrlInfoValidity validity = checkValidCrlInfos(issuer, bcons, certDps, infos);
			if (validity == CrlInfoValidity.deltaInvalid) {
				infos.setDeltaCrl(null);
			}
			if (validity != CrlInfoValidity.invalid) {
				validCrlInfos.add(infos);
			}
		}
		// When any CRL will be used, the issuer must allow CRL signing; an issuer without a
		// keyUsage extension passes.
		if (validCrlInfos.size() != 0) {
			boolean[] issuerKu = issuer.getKeyUsage();
			if (issuerKu != null && !issuerKu[(KeyUsage.cRLSign.getBit())]) {
				throw new VerifyException("error.issuerKuCrlSign");
			}
		}

		// Reason coverage: each CRL used adds its reasons, which start as all reasons and are
		// narrowed by IDP onlySomeReasons and the distribution point reason flags. A CRL whose
		// reasons are already covered is skipped. For example, one CRL covering all reasons fills
		// the mask at once and ends the loop.
		int reasons_mask = 0x00;
		for (CrlInfos infos : validCrlInfos) {
			final CrlInfo baseCrl = infos.getBaseCrl();
			final CrlInfo deltaCrl = infos.getDeltaCrl();

			final IssuingDistributionPoint idp = baseCrl.getIdp();
			int interim_reasons_mask = CrlUtils.ALL_REASON_FLAGS;
			if (idp != null && idp.getOnlySomeReasons() != null) {
				interim_reasons_mask = interim_reasons_mask & idp.getOnlySomeReasons().intValue();
			}
			if (baseCrl.getCrl().getDpReasonFlags() != null) {
				interim_reasons_mask = interim_reasons_mask & baseCrl.getCrl().getDpReasonFlags().intValue();
			}
			if ((reasons_mask & interim_reasons_mask) == interim_reasons_mask) {
				continue;
			}
			// A signature failure on the base or the delta rejects the certificate instead of
			// skipping that CRL.
			try {
				PublicKey pubkey = issuer.getPublicKey();
				baseCrl.getCrl().verify(pubkey);
				if (deltaCrl != null) {
					deltaCrl.getCrl().verify(pubkey);
				}
			}
			catch (Exception e) {
				throw new VerifyException("error.invalidCrlSign");
			}
			// -1 means not listed, or revoked after the verification time. A delta entry with
			// removeFromCRL leaves the status set, so the base entry is not consulted; a base hold
			// that is removed by the delta therefore passes.
			int cert_status = -1;
			if (deltaCrl != null) {
				X509CRLEntry deltaEntry = deltaCrl.getCrl().getRevokedCertificate(cert.getSerialNumber());
				if (deltaEntry != null) {
					cert_status = getReasonFromEntry(deltaEntry);
					throwCrlException(cert_status, deltaEntry);
				}
			}
			if (cert_status == -1) {
				X509CRLEntry baseEntry = baseCrl.getCrl().getRevokedCertificate(cert.getSerialNumber());
				if (baseEntry != null) {
					cert_status = getReasonFromEntry(baseEntry);
					throwCrlException(cert_status, baseEntry);
				}
			}

			reasons_mask = reasons_mask | interim_reasons_mask;
			if (reasons_mask == CrlUtils.ALL_REASON_FLAGS) {
				break;
			}
		}

		// Fails when the usable CRLs together did not cover every reason, including when no CRL
		// was usable at all.
		if (reasons_mask != CrlUtils.ALL_REASON_FLAGS) {
			throw new VerifyException("error.crlUndetermined");
		}
	}

	/**
	 * Returns -1 when the revocation is dated after the verification time. Otherwise returns the
	 * reasonCode value, or 0 (unspecified) when the extension is absent.
	 */
	private int getReasonFromEntry(X509CRLEntry entry) throws LocalizedException {
		Date revocationTime = entry.getRevocationDate();
		if (revocationTime.after(condition.getTime())) {
			return -1;
		}
		int reason = 0;
		byte[] resonBytes = entry.getExtensionValue(Extension.reasonCode.getId());
		if (resonBytes != null) {
			// The extension value is an octet string that wraps the DER enumerated reason.
			ASN1OctetString resonOctets = ASN1OctetString.getInstance(resonBytes);
			reason = DEREnumerated.getInstance(resonOctets.getOctets()).getValue().intValue();
		}
		return reason;
	}

	/**
	 * Always throws, with the formatted revocation time and the OCSP reason.
	 */
	private static void throwCrlException(RevokedStatus status, SingleResp ocspEntry) throws VerifyException {
		int reason = status.getRevocationReason();
		Date revocationTime = status.getRevocationTime();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		throw new VerifyException("error.revoked", df.format(revocationTime), reason);
	}

	/**
	 * Returns without throwing for -1 and removeFromCRL; any other reason throws with the entry's
	 * formatted date.
	 */
	private static void throwCrlException(int reason, X509CRLEntry entry) throws VerifyException {
		if (reason == -1 || reason == CRLReason.removeFromCRL) {
			return;
		}
		Date revocationTime = entry.getRevocationDate();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		throw new VerifyException("error.revoked", df.format(revocationTime), reason);
	}

	/**
	 * invalid drops the whole group, deltaInvalid keeps only the base, and valid uses both base
	 * and delta.
	 */
	private enum CrlInfoValidity {
		invalid, deltaInvalid, valid
	}

	/**
	 * Indirect CRLs are rejected. An IDP distribution point must share a URI with the certificate
	 * and match its CA status; a certificate without basicConstraints passes both the user-only
	 * and CA-only tests.
	 */
	private CrlInfoValidity checkValidCrlInfos(CertificateEx issuer, BasicConstraints bcons, CrlInfos certDps, CrlInfos infos) {
		final CrlInfo baseCrl = infos.getBaseCrl();
		if (baseCrl == null) {
			return CrlInfoValidity.invalid;
		}
		final IssuingDistributionPoint idp = baseCrl.getIdp();
		if (idp != null) {
			if (idp.isIndirectCRL()) {
				return CrlInfoValidity.invalid;
			}
			if (idp.getDistributionPoint() != null) {
				CrlInfos crlDps = CrlUtils.getAllDistributionPointsFromIdp(idp.getDistributionPoint(), false);
				boolean foundDp = false;
				for (String dp : crlDps.getDpUri()) {
					if (certDps.getDpUri().contains(dp)) {
						foundDp = true;
						break;
					}
				}
				if (!foundDp) {
					return CrlInfoValidity.invalid;
				}
				if (idp.onlyContainsUserCerts()) {
					if (bcons != null && bcons.isCA()) {
						return CrlInfoValidity.invalid;
					}
				}
				if (idp.onlyContainsCACerts()) {
					if (bcons != null && !bcons.isCA()) {
						return CrlInfoValidity.invalid;
					}
				}
				if (idp.onlyContainsAttributeCerts()) {
					return CrlInfoValidity.invalid;
				}
			}
		}
		final CrlInfo deltaCrl = infos.getDeltaCrl();
		if (deltaCrl == null) {
			return CrlInfoValidity.valid;
		}

		// A delta is kept only when its IDP equals the base's, with both present or both absent.
		// The same rule then applies to the authority key identifier.
		final IssuingDistributionPoint deltaIdp = deltaCrl.getIdp();
		if (idp != null) {
			if (deltaIdp == null || !deltaIdp.equals(idp)) {
				return CrlInfoValidity.deltaInvalid;
			}
		}
		else {
			if (deltaIdp != null) {
				return CrlInfoValidity.deltaInvalid;
			}
		}

		ASN1Encodable baseAkidExt = CrlUtils.getCrlExtension(baseCrl.getCrl(), Extension.authorityKeyIdentifier);
		ASN1Encodable deltaAkidExt = CrlUtils.getCrlExtension(deltaCrl.getCrl(), Extension.authorityKeyIdentifier);
		if (baseAkidExt != null) {
			if (deltaAkidExt == null || !deltaAkidExt.equals(baseAkidExt)) {
				return CrlInfoValidity.deltaInvalid;
			}
		}
		else {
			if (deltaAkidExt != null) {
				return CrlInfoValidity.deltaInvalid;
			}
		}
		return CrlInfoValidity.valid;
	}

	/**
	 * Both bounds are inclusive: a time equal to notBefore or notAfter passes.
	 */
	private void checkValidity() throws VerifyException {
		Date time = condition.getTime();
		if (cert.getNotBefore().compareTo(time) > 0) {
			throw new VerifyException("validation.cert_not_yet_valid");
		}
		if (cert.getNotAfter().compareTo(time) < 0) {
			throw new VerifyException("validation.cert_has_expired");
		}
	}

	/**
	 * Tracks the remaining CA depth in datacontext.pathlen, with -1 meaning unlimited. A CA whose
	 * issuer left 0 fails. Otherwise the issuer's value minus one is capped by this certificate's
	 * own constraint: issuer 2 with own constraint 0 gives 0, so any CA below it fails.
	 */
	private void checkBasicConstraintsAndPathLen() throws VerifyException {
		if (!condition.isRequireCa()) {
			return;
		}
		int pathlen = -1;
		byte[] bconsBuf = cert.getExtensionBytes(Extension.basicConstraints.getId());
		BasicConstraints bcons = null;
		if (bconsBuf != null) {
			bcons = BasicConstraints.getInstance(bconsBuf);
		}
		if (bcons != null) {
			if (!bcons.isCA()) {
				throw new VerifyException("validation.cert_not_ca");
			}
			if (bcons.getPathLenConstraint() != null) {
				// Constraints at or above Integer.MAX_VALUE are clamped to it, so intValue cannot
				// wrap to a negative number.
				BigInteger max = BigInteger.valueOf(Integer.MAX_VALUE);
				if (bcons.getPathLenConstraint().compareTo(max) >= 0) {
					pathlen = Integer.MAX_VALUE;
				}
				else {
					pathlen = bcons.getPathLenConstraint().intValue();
				}
			}
		}
		int parentPathlen = -1;
		if (datacontext.getIssuer() != null) {
			parentPathlen = datacontext.getIssuer().getPathlen();
		}

		if (parentPathlen == 0) {
			throw new VerifyException("validation.cert_long_pathlen");
		}
		if (parentPathlen > 0) {
			--parentPathlen;
		}
		if (pathlen >= 0 && (parentPathlen < 0 || pathlen < parentPathlen)) {
			parentPathlen = pathlen;
		}
		datacontext.setPathlen(parentPathlen);
	}

	/**
	 * Any critical extension that checkCertificate did not add to processedOids fails the
	 * certificate.
	 */
	private void checkUnprocessedCriticalExtensions() throws LocalizedException {
		Extensions extensions = CertificateEx.getExtensions(cert.getCertStructure().getTBSCertificate().getExtensions());
		ASN1ObjectIdentifier[] criticalOids = extensions.getCriticalExtensionOIDs();
		if (criticalOids != null) {
			for (ASN1ObjectIdentifier criticalOid : criticalOids) {
				if (!processedOids.contains(criticalOid)) {
					throw new VerifyException("validation.unknown_critical_ext", criticalOid);
				}
			}
		}
	}

	/**
	 * When the time is not now, warns if the chain root has expired by now. With an unexpired
	 * root, it warns if the certificate expired before DATE_D3 under an accredited root, or by now
	 * under any other root. The root is found at the end of the issuer links.
	 */
	private void checkMessagesWarnings() {
		GlobalContext global = contexts.getContext(GlobalContext.class);
		Date time = condition.getTime();
		Date now = global.getGlobalOptions().getNow();
		if (!time.equals(now)) {
			CertificateEx rootCert = cert;
			if (!isRootCert) {
				CertVerifyDataContext issuerContext = datacontext;
				while (issuerContext.getIssuer() != null) {
					issuerContext = issuerContext.getIssuer();
				}
				rootCert = issuerContext.getCertificate();
			}
			if (now.after(rootCert.getNotAfter())) {
				builder.addValidationResult(ValidationResult.WARNING, "validation.ataDateCaExpired");
			}
			else {
				CertStoreType rootType = rootCert.getSource().getType();
				if (rootType != null && rootType.isAccredited()) {
					if (ValidationConst.DATE_D3.after(cert.getNotAfter())) {
						builder.addValidationResult(ValidationResult.WARNING, "validation.ataDateCertExpiredBeforeD3");
					}
				}
				else if (now.after(cert.getNotAfter())) {
					builder.addValidationResult(ValidationResult.WARNING, "validation.ataDateCertNotCnipa");
				}
			}
		}
		// A verified-signature condition is reported as an OK result rather than as a warning.
		if (condition.isFirmaVerificata()) {
			builder.addValidationResult(ValidationResult.OK, "validation.cert_firmaVerificata");
		}
	}

}
