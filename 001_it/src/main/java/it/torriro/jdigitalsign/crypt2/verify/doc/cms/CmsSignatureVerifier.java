/*
 * Verifies one CMS signer and, recursively, its counter-signatures, writing each outcome into a
 * Signature result object. prepareVerify pulls the CMS and per-signature contexts and fixes the
 * verification time, and processVerify then runs _processVerify. verifySignature checks any
 * signature timestamp, the signing-time attribute, the cryptographic signature against every store
 * certificate matching the signer id, and each candidate's certificate validation, and then picks
 * one certificate. It goes on to check the ESS signing-certificate attributes and the
 * digest-algorithm rule. Failures become VerifyExceptions that _processVerify turns into
 * validation entries, while a ResultCollector merges timestamp, certificate, counter-signature and
 * validation results into the signer's overall result.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import it.torriro.jdigitalsign.crypt2.Item;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestCalculatorProvider;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignerId;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.UnexpectedVerifyException;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.crypt2.verify.profile.Evaluator;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParam;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParamHelper;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleType;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Properties;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Signatures;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleHacks;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.bc.FixedSignatureAlgorithmIdentifierFinder;
import it.torriro.jdigitalsign.utils.service.ServiceName;

import java.security.MessageDigest;
import java.security.cert.CertSelector;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmsSignatureVerifier extends Verifier
{
	private static final Logger logger = LoggerFactory.getLogger(CmsSignatureVerifier.class);
	
	public CmsSignatureVerifier(VerifyContexts contexts)
	{
		super(contexts);
	}

	/**
	 * CMS-wide settings (targets, interceptor, basic PKCS7 flag), set in prepareVerify; every
	 * later method relies on it being non-null.
	 */
	private CmsVerifyContext cmsContext;
	/**
	 * Per-signature input (signer info, detached digests, store, certificate verifier, time) and
	 * output holder, set in prepareVerify.
	 */
	private CmsSignatureVerifyContext context;
	
	@Override
	protected void prepareVerify() throws LocalizedException
	{
		super.prepareVerify();
		this.cmsContext = contexts.getContext(CmsVerifyContext.class);
		this.context = contexts.getContext(CmsSignatureVerifyContext.class);
		GlobalContext global = contexts.getContext(GlobalContext.class);
		// A caller-supplied time wins; otherwise the global "now" becomes the reference time for
		// timestamp and certificate checks.
		if(context.getTime() == null)
			context.setTime(global.getGlobalOptions().getNow());
	}
	
	@Override
	protected void processVerify() throws LocalizedException
	{
		// The result object comes from the context, so the caller reads the outcome there rather
		// than from a return value.
		_processVerify(context.getSignerinfo(), context.getDigests(), context.getResult());
	}
	
	private void _processVerify(SignerInformation signerinfo, ContentDigestsHolder digests, Signature result) throws LocalizedException
	{
		ValidationsBuilder validationBuilder = new ValidationsBuilder();
		ResultCollector resultCollector = new ResultCollector();
		// Collects values found while parsing attributes (e.g. the timestamp date) so
		// buildSignatureProperties can report them later.
		AttributeData signatureData = new AttributeData();
		
		// Any failure inside verifySignature stops the remaining checks for this signer but is
		// turned into a validation entry, so counter-signatures, signer id and properties are
		// still produced.
		try
		{
			verifySignature(signerinfo, digests, result, resultCollector, validationBuilder, signatureData);
		}
		catch(VerifyException e)
		{
			validationBuilder.addValidationResult(e);
		}
		catch(Exception e)
		{
			validationBuilder.addValidationResult(UnexpectedVerifyException.make("validation.cms_unexpected", e));
		}
		
		@SuppressWarnings("unchecked")
		Collection<SignerInformation> counterSigns = signerinfo.getCounterSignatures().getSigners();
		Signatures counterSignsResult = null;
		ResultCollector counterSignsResultCollector = null;
		
		// Countersign holders are created only when counter-signatures exist, so a signer without
		// them leaves countersigns unset rather than empty.
		if(counterSigns.size() > 0)
		{
			Signature.Countersigns counterStore = of.createSignatureCountersigns();
			result.setCountersigns(counterStore);
			counterSignsResult = of.createSignatures();
			counterStore.setSignatures(counterSignsResult);
			counterSignsResultCollector = new ResultCollector();
		}
		
		for(SignerInformation counterSign : counterSigns)
		{
			Signature counterSignResult = of.createSignature();
			// Counter-signatures are checked recursively with null digests, which makes
			// verifySignature compute digests itself with BcDigestCalculatorProvider instead of
			// using the detached-content digests.
			_processVerify(counterSign, null, counterSignResult);
			counterSignsResult.getSignature().add(counterSignResult);
			counterSignsResultCollector.collect(counterSignResult.getResult());
		}
		
		if(counterSignsResultCollector != null)
		{
			counterSignsResult.setResult(counterSignsResultCollector.getResult());
			resultCollector.collect(counterSignsResultCollector.getResult());
			// Adds the counter-signature error only when no error validation exists yet, so a
			// signer that already failed gets one error rather than two.
			if(ValidationResult.ERROR.equals(counterSignsResultCollector.getResult()) && !validationBuilder.isError())
				validationBuilder.addValidationResult(new VerifyException("validation.cms_counterSignError"));
		}
		
		//calc some not dependent stuff
		result.setSignid(SignerId.calcSignerId(signerinfo));
		
		// Validations must be built before their result is collected and before the final result
		// is set, since resultCollector merges timestamp, certificate, counter-signature and
		// validation results.
		result.setValidations(validationBuilder.build());
		resultCollector.collect(result.getValidations().getResult());
		
		// Properties come after verification because signatureData has been filled by
		// verifySignature and is further filled while dumping attributes.
		result.setProperties(buildSignatureProperties(signerinfo, signatureData));

		result.setResult(resultCollector.getResult());
	}
	
	/**
	 * Signature problems are recorded per certificate rather than thrown at once, so a certificate
	 * can still be chosen and its validation reported before the signature error is raised.
	 */
	@SuppressWarnings("unchecked")
	private void verifySignature(SignerInformation signerinfo, ContentDigestsHolder digests, Signature result, ResultCollector resultCollector, ValidationsBuilder validationBuilder, AttributeData signatureData) throws LocalizedException
	{
		VerifyProfileService profile = (VerifyProfileService)sf.getService(ServiceName.VerifyProfile);
		
		// Null when the signer has no signature timestamp; otherwise the timestamp has already
		// been verified against the context time.
		TimestampVerifyContext timestampContext = verifySignatureTimestamp(signerinfo);

		Date verifyAt = context.getTime();
		
		if(timestampContext != null)
		{
			result.setTimestamp(timestampContext.getResult());
			resultCollector.collect(timestampContext.getResult().getResult());
			// A verified timestamp date replaces the context time as the reference time for
			// certificate checks and for the time-conditioned profile rules below.
			if(timestampContext.getTimestamp() != null)
			{
				verifyAt = timestampContext.getTimestamp();
				signatureData.setTimestamp(verifyAt);
			}
		}
		
		//check signing time
		Date signingTimeFromAttributes = getTimeFromSignedAttributes(signerinfo);
		// Null also covers malformed cases (several signingTime attributes or several values),
		// which are treated like a missing attribute.
		if(signingTimeFromAttributes == null)
		{
			final Date _verifyAt = verifyAt;
			// Each matching profile rule adds a warning only when its conditions hold at the
			// reference time; several matching rules would add several warnings.
			profile.evaluateTarget(cmsContext.getSignatureTarget(), RuleType.requireSigningTimeAttribute, new Evaluator(){
				@Override
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException
				{
					if(!checkRuleConditions(params, _verifyAt))
						return;
					
					validationBuilder.addValidationResult(ValidationResult.WARNING, "validation.sig_missingSigningTime");
				}});					
		}

		//extract signer certificates
		GlobalContext global = contexts.getContext(GlobalContext.class);
		// The signer id becomes a selector over the verify store, which may yield zero, one or
		// several candidate certificates (e.g. a reissued certificate with the same key id).
		CertSelector selector = new JcaX509CertSelectorConverter().getCertSelector(signerinfo.getSID());
		Collection<? extends CertificateEx> allCertificates = context.getVerifyStore().getCertificatesEx(selector, global.getCookies());
		Collection<? extends CertificateEx> certificates = allCertificates;
		DigestCalculatorProvider digestCalculator;
		// With detached content the digests were computed beforehand, so
		// ContentDigestCalculatorProvider supplies them instead of hashing content that is not
		// available.
		if(digests != null)
			digestCalculator = new ContentDigestCalculatorProvider(digests);
		else
			digestCalculator = new BcDigestCalculatorProvider();
		
		
		//verify signature
		boolean needSpecialVerifier;
		try
		{
			CMSProcessable content = (CMSProcessable)BouncyCastleHacks.getField(signerinfo, SignerInformation.class, "content");
			// Without signed attributes, CMS signs the content directly; when only detached
			// digests exist and no content is attached, the ordinary verifier has nothing to hash,
			// so a digest-based verifier is used. Counter-signatures are excluded because their
			// content is the parent signature value.
			needSpecialVerifier = (digests != null) && (signerinfo.getSignedAttributes() == null) && (content == null) && !signerinfo.isCounterSignature();
		}
		catch(Exception e)
		{
			throw UnexpectedException.makeUnexpectedException(e);
		}
		
		List<CertificateEx> validSignatureCertificates = new LinkedList<CertificateEx>();
		// see if there is any first valid signer cert
		Map<CertificateEx, Exception> signatureErrors = new HashMap<CertificateEx, Exception>();
		// Every candidate is tried; a failure is stored in signatureErrors instead of aborting, so
		// later certificates still get their chance.
		for(CertificateEx cert : certificates)
		{
			try
			{
				ContentVerifierProvider contentVerifier;
				if(needSpecialVerifier)
				{
					contentVerifier = new DigestReadyContentVerifierProvider(digests, cert.getPublicKey());
					// Changes the signer info so verify can run without real content; the finally
					// block undoes it after each certificate, even when verify throws.
					DigestReadyContentVerifierProvider.provoideFakeContent(signerinfo);
				}
				else
				{
					contentVerifier = new JcaContentVerifierProviderBuilder().setProvider("BC").build(cert.getPublicKey());
				}
				
				//verify signature
				SignerInformationVerifier verifier = new SignerInformationVerifier(new DefaultCMSSignatureAlgorithmNameGenerator(), new FixedSignatureAlgorithmIdentifierFinder(), contentVerifier, digestCalculator);
				// A false result is turned into an exception so it lands in signatureErrors like
				// any other failure.
				if(!signerinfo.verify(verifier))
					throw new VerifyException("validation.cms_wrongSignature0");
				
				validSignatureCertificates.add(cert);
			}
			catch(Exception e)
			{
				signatureErrors.put(cert, e);
			}
			finally
			{
				if(needSpecialVerifier)
					DigestReadyContentVerifierProvider.revertFakeContent(signerinfo);
			}
		}
		
		// prefer certificates whose signature verified
		if(validSignatureCertificates.size() > 0)
			certificates = validSignatureCertificates;
		
		// Defaults to false; when several rules match, the last evaluated value wins.
		final Item<Boolean> enableFirmaVerificata = Item.newItem(false);
		profile.evaluateTarget(cmsContext.getSignatureTarget(), RuleType.enableFirmaVerificata, new Evaluator(){
			@Override
			public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException
			{
					enableFirmaVerificata.setValue(value.getAsBoolean());
			}});					
		
		
		//verify signer certs
		List<CertificateEx> validCertificates = new LinkedList<CertificateEx>();
		Map<CertificateEx, CertVerifyDataContext> certValidations = new HashMap<CertificateEx, CertVerifyDataContext>();
		for(CertificateEx cert : certificates)
		{
			// The signing-time attribute is used as the validation time only when the profile
			// enables it, the attribute is present and VerifyUtils.isCaVerificata accepts the
			// certificate; otherwise verifyAt is used.
			boolean isFirmaVerificata = enableFirmaVerificata.getValue() && (signingTimeFromAttributes != null) && VerifyUtils.isCaVerificata(cert);
			
			Verifier certVerifier = context.getCertificateVerifier();
			// Each certificate gets its own data context, kept in certValidations so the chosen
			// certificate's result can be attached later.
			CertVerifyDataContext certData = certVerifier.getContexts().getFreshContext(CertVerifyDataContext.class);
			certData.setCertificate(cert);
			CertVerifyCondition certCondition = certData.getCondition();
			certCondition.setTime(isFirmaVerificata ? signingTimeFromAttributes : verifyAt);
			if(isFirmaVerificata)
				certCondition.setFlags(CertVerifyCondition.FLAG_FIRMA_VERIFICATA, true);
			certCondition.setCertTarget(cmsContext.getSignatureCertTarget());
			// The optional interceptor may adjust the certificate verifier after its condition is
			// set and before it runs.
			if(cmsContext.getInterceptor() != null)
				cmsContext.getInterceptor().onBeforeVerifySignerCertificate(certVerifier);
			certVerifier.verify();
			
			certValidations.put(cert, certData);
			
			// WARNING results still count as valid; only ERROR excludes a certificate.
			if(!ValidationResult.ERROR.equals(certData.getResult().getValidations().getResult()))
				validCertificates.add(cert);
		}

		// choose certificate
		CertificateEx certificate = null;
		// Preference order: signature verified and certificate not in error, then signature
		// verified only, then the first store match. Example: candidates A (signature fails) and B
		// (signature ok, chain ERROR) give certificates [B], no valid certificates, so B is picked
		// and no signature error is thrown.
		if(validCertificates.size() > 0)
			certificate = validCertificates.get(0);
		else if(validSignatureCertificates.size() > 0)
			certificate = validSignatureCertificates.get(0);
		else if(allCertificates.size() > 0)
			certificate = allCertificates.iterator().next();
			
		// Reached only when the store held no certificate matching the signer id.
		if(certificate == null)
			throw new VerifyException("validation.sig_noCertificate");
			
		boolean isSignatureCert = VerifyUtils.isSignatureCertificate(certificate.getKeyUsage());
		// A timestamp signature is exempt from the key-usage warning.
		if(!isSignatureCert && !ValidatorTarget.VerifyCmsTimestampSignature.equals(cmsContext.getSignatureTarget()))
			validationBuilder.addValidationResult(ValidationResult.WARNING, "validation.sig_weakSignature");
		
		// Never null: in each selection branch the chosen certificate belongs to the list that was
		// validated above.
		CertVerifyDataContext certValidation = certValidations.get(certificate);
		result.setCertref(certValidation.getResult());
		resultCollector.collect(certValidation.getResult().getValidations().getResult());

		// The certificate reference is already stored, so its validation stays in the result even
		// when the signature error below ends this method.
		Exception signatureError = signatureErrors.get(certificate);
		if(signatureError != null)
		{
			// if not VerifyException, communicate we found a signature problems bearing its localized message
			if(signatureError instanceof VerifyException)
				throw (VerifyException)signatureError;
			
			// extract first LocalizedException
			for(Throwable cause = signatureError; cause != null; cause = cause.getCause())
			{
				// Walks the cause chain so the message shown is the first localized one; if none
				// is found, the original exception's message is used.
				if(cause instanceof LocalizedException)
				{
					signatureError = (Exception)cause;
					break;
				}
			}
			
			throw new VerifyException("validation.cms_wrongSignature", signatureError, signatureError.getLocalizedMessage());
		}
		
		// Reached only when the chosen certificate's signature verified.
		checkSigntureEssInfo(signerinfo, certificate, verifyAt);
		checkSignatureSha256(signerinfo, verifyAt);
	}
	
	private TimestampVerifyContext verifySignatureTimestamp(SignerInformation signerinfo) throws LocalizedException
	{
		// Returns null for a signer without a signature timestamp.
		ASN1Encodable timestampData = CMSSignedDataEx.getSignatureTimestamp(signerinfo);
		if(timestampData == null)
			return null;

		// The timestamp verifier receives the signature value, which is the data a signature
		// timestamp covers.
		final byte[] signatureValue = signerinfo.getSignature();
		Verifier timestampVerifier = TimestampVerifierFactory.buildVerifier(sf, timestampData, signatureValue, contexts.getContext(GlobalContext.class));
		final TimestampVerifyContext timestampContext = timestampVerifier.getContexts().getContext(TimestampVerifyContext.class);
		// The timestamp is checked at the context time, not at any earlier date.
		timestampContext.setTime(context.getTime());
		timestampVerifier.verify();

		return timestampContext;
	}
	
	/**
	 * Returns false, meaning the rule does not apply, when a listed condition fails; absent
	 * conditions impose nothing, so an empty map always applies.
	 */
	private boolean checkRuleConditions(Map<String, RuleParam> params, Date verifyAt)
	{
		RuleParam condition;
		
		condition = params.get("verification-time");
		// The sign of verifyAt compared with the rule date is passed to condition.compare, which
		// decides whether that ordering satisfies the rule.
		if(condition != null && !condition.compare(verifyAt.compareTo(condition.getAsDateTime())))
			return false;

		condition = params.get("basic-pkcs7");
		if(condition != null)
		{
			Boolean b1 = cmsContext.isBasicPkcs7();
			// Boolean.compareTo orders false before true, e.g. a basic PKCS7 context against a
			// rule value of false yields a positive value for compare to judge.
			if(!condition.compare(b1.compareTo(condition.getAsBoolean())))
				return false;
		}

		return true;
	}
	
	private void checkSigntureEssInfo(final SignerInformation signerinfo, final CertificateEx cert, final Date verifyAt) throws LocalizedException
	{
		Attribute essAttributeV1 = (signerinfo.getSignedAttributes() == null ? null : signerinfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate));
		Attribute essAttributeV2 = (signerinfo.getSignedAttributes() == null ? null : signerinfo.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
		// Both attributes being absent or empty is what triggers the requireEssInfo rule; if
		// either is present only the validation checks below run.
		if((essAttributeV2 == null || essAttributeV2.getAttrValues().size() == 0) && (essAttributeV1 == null || essAttributeV1.getAttrValues().size() == 0))
		{
			VerifyProfileService profile = (VerifyProfileService)sf.getService(ServiceName.VerifyProfile);
			profile.evaluateTarget(cmsContext.getSignatureTarget(), RuleType.requireEssInfo, new Evaluator(){
				@Override
				public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException
				{
					if(!checkRuleConditions(params, verifyAt))
						return;
					
					throw new VerifyException("validation.cms_essInfoAbsent");
				}});
		}

		//validate found information
		if(essAttributeV2 != null && essAttributeV2.getAttrValues().size() != 0)
		{	
			// When both versions are present, each must match the chosen certificate.
			if(!_checkSigntureEssInfoV2(essAttributeV2, cert))
				throw new VerifyException("validation.cms_essInfoInvalid");
		}

		if(essAttributeV1 != null && essAttributeV1.getAttrValues().size() != 0)
		{	
			if(!_checkSigntureEssInfoV1(essAttributeV1, cert))
				throw new VerifyException("validation.cms_essInfoInvalid");
		}
	}
	
	/**
	 * Only the first certificate id is checked; an empty list fails. The certificate hash uses the
	 * algorithm named in the attribute, then the optional issuer and serial must match too.
	 */
	private static boolean _checkSigntureEssInfoV2(Attribute essAttribute, CertificateEx cert) throws LocalizedException
	{
		final SigningCertificateV2 signCertV2 = SigningCertificateV2.getInstance(essAttribute.getAttrValues().getObjectAt(0));
		if(signCertV2.getCerts().length == 0)
			return false;
		final DigestCalculatorProvider digestProvider = new BcDigestCalculatorProvider();

		final ESSCertIDv2 signCertIdV2 = signCertV2.getCerts()[0];
		
		//check cert hash
		try
		{
			// Digest failures, such as an unsupported hash algorithm, become an unexpected
			// validation error rather than a mismatch.
			DigestCalculator digestCalc = digestProvider.get(signCertIdV2.getHashAlgorithm());
			digestCalc.getOutputStream().write(cert.getEncoded());
			byte[] digest = digestCalc.getDigest();
			if(!Arrays.equals(digest, signCertIdV2.getCertHash()))
				return false;
		}
		catch(Exception e)
		{
			throw UnexpectedVerifyException.make("validation.cms_unexpected", e);
		}
		
		//check issuer+serial
		final IssuerSerial iasV2 = signCertIdV2.getIssuerSerial();
		if(iasV2 != null && !_checkEssIssuerSerial(iasV2, cert))
			return false;
		
		return true;
	}

	/**
	 * Version 1 certificate ids always carry a SHA-1 hash, so the digest is computed with SHA-1
	 * from the "BC" provider over the DER certificate.
	 */
	private static boolean _checkSigntureEssInfoV1(Attribute essAttribute, CertificateEx cert) throws LocalizedException
	{
		final SigningCertificate signCertV1 = SigningCertificate.getInstance(essAttribute.getAttrValues().getObjectAt(0));
		if(signCertV1.getCerts().length == 0)
			return false;

		final ESSCertID signCertIdV1 = signCertV1.getCerts()[0];
		
		//check cert hash
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1", "BC");
			byte[] digest = md.digest(cert.getEncoded() );
			if(!Arrays.equals(digest, signCertIdV1.getCertHash() ))
				return false;
		}
		catch(Exception e)
		{
			throw UnexpectedVerifyException.make("validation.cms_unexpected", e);
		}
		
		//check issuer+serial
		final IssuerSerial iasV1 = signCertIdV1.getIssuerSerial();
		if(iasV1 != null && !_checkEssIssuerSerial(iasV1, cert))
			return false;
		
		return true;
	}
	
	/**
	 * Each directoryName entry must equal the certificate issuer, and other name types are
	 * skipped, so a list with no directoryName passes the issuer part. The serial is compared as
	 * an integer value when present.
	 */
	private static boolean _checkEssIssuerSerial(IssuerSerial ias, CertificateEx cert)
	{
		if(ias.getIssuer() != null)
		{
			X500Name requiredIssuer = cert.getCertStructure().getIssuer();
			for(GeneralName issuerName : ias.getIssuer().getNames())
			{
				if(issuerName.getTagNo() != GeneralName.directoryName)
					continue;
				X500Name foundIssuer = X500Name.getInstance(issuerName.getName());
				if(!foundIssuer.equals(requiredIssuer))
					return false;
			}
		}
		
		if(ias.getSerial() != null && !ias.getSerial().getValue().equals(cert.getSerialNumber()))
			return false;
		
		return true;
	}
	
	private void checkSignatureSha256(SignerInformation signerinfo, final Date verifyAt) throws LocalizedException
	{
		// The rule checks the digest algorithm OID, not the signature algorithm OID.
		final String signatureAlgor = signerinfo.getDigestAlgOID();
		VerifyProfileService profile = (VerifyProfileService)sf.getService(ServiceName.VerifyProfile);
		profile.evaluateTarget(cmsContext.getSignatureTarget(), RuleType.signatureAlgor, new Evaluator(){
			@Override
			public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException
			{
				if(!checkRuleConditions(params, verifyAt))
					return;
				
				// Matching follows RuleParamHelper.checkOid against the rule value; a mismatch
				// fails the signer with validation.cms_notSha256.
				if(!RuleParamHelper.checkOid(signatureAlgor, value))
					throw new VerifyException("validation.cms_notSha256");
			}});
	}
	
	private static Date getTimeFromSignedAttributes(SignerInformation signerinfo)
	{
		AttributeTable attributes = signerinfo.getSignedAttributes();
		if(attributes == null)
			return null;
		
		// Exactly one signingTime attribute with exactly one value is accepted; zero or several
		// give null.
		ASN1EncodableVector v = attributes.getAll(CMSAttributes.signingTime);
		if(v.size() != 1)
			return null;
		
		// exactly one signingTime attribute is present
		Attribute t = (Attribute)v.get(0);
		ASN1Set attrValues = t.getAttrValues();
		if(attrValues.size() != 1)
			return null;
		
		// Time accepts both UTCTime and GeneralizedTime encodings, so either form yields a Date.
		Time time = Time.getInstance(attrValues.getObjectAt(0).toASN1Primitive());
		return time.getDate();
	}
	
	/**
	 * Any failure is only logged, so the properties gathered so far are still returned and
	 * verification results are not affected.
	 */
	private static Properties buildSignatureProperties(SignerInformation signerinfo, AttributeData signatureData)
	{
		PropertiesBuilder properties = new PropertiesBuilder();
		
		try
		{
			// Joins the two names with "with"; e.g. names "SHA256" and "RSA" would give
			// "SHA256withRSA".
			String sigAlg = BouncyCastleUtils.getDigestAlgName(signerinfo.getDigestAlgOID()) +
					"with" + BouncyCastleUtils.getEncryptionAlgName(signerinfo.getEncryptionAlgOID());
			properties.addSimpleProperty("signature.algorithm", sigAlg);
			properties.addSimpleProperty("signature.bytes", new String(Hex.encode(signerinfo.getSignature())));
			
			properties.addComplexProperty("signature.form", "cades", LocalizationRes.getString("signature.form.cades"));
			
			// The raw ASN.1 attribute sets are used, and a null set for a signer without
			// attributes is passed on as is.
			AttributeParsers.dumpAttributes(properties, "signature.signedAttrs", 
					signerinfo.toASN1Structure().getAuthenticatedAttributes(), signatureData);
			AttributeParsers.dumpAttributes(properties, "signature.unsignedAttrs",
					signerinfo.toASN1Structure().getUnauthenticatedAttributes(), signatureData);
			
		}
		catch(Exception e)
		{
			logger.warn("error building signature properties", e);
		}
		
		return properties.build();
	}
}
