/*
 * Verifies an RFC 3161 time-stamp token wrapped in CMS and fills a Timestamp result with
 * validations, properties and an overall outcome. prepareVerify sets up the context, default time
 * and builders that processVerify relies on. processVerify then parses the token, verifies the
 * enclosing CMS signature as of the token time, records token properties and runs the token
 * checks. Checking stops at the first VerifyException, which becomes a validation entry rather
 * than escaping, and any other exception becomes an unexpected-error entry. The overall result
 * merges the inner CMS outcome with these validations.
 */
package it.torriro.jdigitalsign.crypt2.verify.timestamp;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.UnexpectedVerifyException;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateCollector;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifyContext;
import it.torriro.jdigitalsign.crypt2.verify.profile.Evaluator;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParam;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleType;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.schema.verify.Cades;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Timestamp;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.XmlTime;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.service.ServiceName;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.util.encoders.Hex;

public class TimestampVerifier extends Verifier {

	private TimestampVerifyContext context;
	private Timestamp result;
	private DocumentInfo document;
	private ValidationsBuilder builder;
	private PropertiesBuilder properties;
	private ResultCollector resultCollector;

	private TSTInfo token;
	private Date timestamp;

	public TimestampVerifier(VerifyContexts contexts) {
		super(contexts);
	}
	
	@Override
	protected void prepareVerify() throws LocalizedException {
		super.prepareVerify();
		
		this.context = contexts.getContext(TimestampVerifyContext.class);
		
		GlobalContext global = contexts.getContext(GlobalContext.class);
		// With no verification time given, the global "now" is used, and the expiry check at the
		// end compares against this time.
		if (context.getTime() == null) {
			context.setTime(global.getGlobalOptions().getNow());
		}
		
		this.result = context.getResult();

		this.builder = new ValidationsBuilder();
		this.properties = new PropertiesBuilder();
		this.resultCollector = new ResultCollector();
	}
	
	@Override
	protected void processVerify() throws LocalizedException {
		try {
			prepareDocument();
			// Parsing runs first because every later step reads document, token and timestamp; if
			// it fails, nothing else runs.
			_processVerify();
		}
		catch (VerifyException ex) {
			builder.addValidationResult(ex);
		}
		catch (Exception ex) {
			builder.addValidationResult(UnexpectedVerifyException.make("validation.timestamp_unexpected", ex));
		}
		// This is reached whether the checks passed or not, so the result carries validations,
		// properties and an outcome in both cases.
		Validations validations = builder.build();
		result.setValidations(validations);
		resultCollector.collect(validations.getResult());
		
		result.setProperties(properties.build());
		result.setResult(resultCollector.getResult());
	}
	
	private void prepareDocument() throws LocalizedException {
		try {
			ASN1Encodable encodedDocument = context.getEncodedDocument();
			ContentInfo contentInfo;
			// Accepts either an already typed ContentInfo or any encodable whose primitive form
			// parses as one.
			if (encodedDocument instanceof ContentInfo)
				contentInfo = ContentInfo.getInstance(encodedDocument);
			else
				contentInfo = ContentInfo.getInstance(encodedDocument.toASN1Primitive());
			
			CAdESDocumentParser parser = new CAdESDocumentParser(sf);
			// Keeping the content attached leaves the encapsulated bytes in the parsed document,
			// which is where the token itself is read from.
			parser.getOptions().setKeepContentAttached(true);
			document = parser.parseFromCms(contentInfo);
			
			// The encapsulated content is decoded as TSTInfo, and its generation time becomes the
			// reference time for the CMS check and is also published on the context.
			token = TSTInfo.getInstance(document.getContent().getData().getData().getChunksData());
			timestamp = token.getGenTime().getDate();
			context.setTimestamp(timestamp);
		}
		catch (Exception e) {
			throw new VerifyException("validation.tst_parse", e, e.getLocalizedMessage());
		}
	}

	private void _processVerify() throws IOException, LocalizedException {
		// This must come first, because it stores the CMS result that verifyTimestamp reads back
		// through result.getCades().
		verifyCmsMessageContainingTs();
		
		// Properties are recorded before the checks so they appear even when a check fails.
		parseTimestampInfo();
		verifyTimestamp();
	}
	
	private void verifyCmsMessageContainingTs() throws LocalizedException {
		Verifier cmsVerifier = CmsVerifierFactory.buildSingleVerifier(sf, document, contexts.getContext(GlobalContext.class));
		
		CmsVerifyContext cmsContext = cmsVerifier.getContexts().getContext(CmsVerifyContext.class); 
		// Set the date of timestamp as the verification date
		cmsContext.setTime(timestamp);
		// Override signing certificate target
		cmsContext.setSignatureTarget(ValidatorTarget.VerifyCmsTimestampSignature);
		cmsContext.setSignatureCertTarget(ValidatorTarget.VerifyCmsTimestampSignatureCertificate);
			
		cmsVerifier.verify();
		
		Cades cades = cmsContext.getResult();
		result.setCades(cades);
		// The inner CMS outcome counts toward the overall result alongside this verifier's own
		// validations.
		resultCollector.collect(cades.getResult());
	}

	private void parseTimestampInfo() throws LocalizedException {
		properties.addSimpleProperty("tst.serial", token.getSerialNumber());
		
		XmlTime time = new XmlTime(timestamp);
		properties.addComplexProperty("tst.time", time.getXml(), time.getLocaleString());
		
		ASN1ObjectIdentifier algor = token.getMessageImprint().getHashAlgorithm().getAlgorithm();
		properties.addComplexProperty("tst.algor", algor.toString(), BouncyCastleUtils.getDigestAlgName(algor));
		
		byte[] hashed = token.getMessageImprint().getHashedMessage();
		properties.addSimpleProperty("tst.hash", new String(Hex.encode(hashed)));
		
		properties.addSimpleProperty("tst.policy", token.getPolicy().getId());
	}
	
	private void verifyTimestamp() throws LocalizedException {
		GlobalContext global = contexts.getContext(GlobalContext.class);
		CertificateCollector collector = global.getCollector();
		
		Cades cades = result.getCades();
		// The signed content must be a TSTInfo, and only a single signer is accepted; any other
		// count fails with that count in the message.
		if (!PKCSObjectIdentifiers.id_ct_TSTInfo.getId().equals(cades.getContent().getOid())) {
			throw new VerifyException("validation.wrong_contentType", cades.getContent().getOid());
		}
		List<Signature> signatures = cades.getSignatures().getSignature();
		if (signatures.size() != 1) {
			throw new VerifyException("validation.tst_signerCount", cades.getSignatures().getSignature().size());
		}
		Signature signature = signatures.get(0);

		// The signer certificate, found in the global collector by the id the CMS result
		// references, must cover the generation time, and a time equal to either bound passes.
		CertificateEx cert = collector.getCollectedCertificate(new ObjectId(signature.getCertref().getCertid()));
		if (cert.getNotAfter().compareTo(timestamp) < 0 || cert.getNotBefore().compareTo(timestamp) > 0) {
			throw new VerifyException("validation.tst_certNotValidWhenCreated"); 
		}
		try {
			// Hashes the protected content with the imprint's algorithm through the context's
			// provider and requires a byte-for-byte match. Provider failures become unexpected
			// errors, while a mismatch keeps its own key.
			byte[] digest = context.getDigestProvider().calculateDigest(token.getMessageImprint().getHashAlgorithm());
			if (!Arrays.equals(digest, token.getMessageImprint().getHashedMessage())) {
				throw new VerifyException("validation.tst_hashNotValid");
			}
		}
		catch (VerifyException e) {
			throw e;
		}
		catch (Exception e) {
			throw UnexpectedVerifyException.make("validation.timestamp_unexpected", e);
		}
		
		// Calculate the timestamp expire date
		final Calendar tscal = new GregorianCalendar();
		// By default the token expires together with its signing certificate.
		tscal.setTime(cert.getNotAfter());
		VerifyProfileService profile = (VerifyProfileService) sf.getService(ServiceName.VerifyProfile);
		// When the selected profile applies forceTimestampValidityYears, and either it has no
		// timestamp parameter or that parameter's compare accepts the sign of comparing the
		// generation time with its date, expiry becomes the generation time plus the rule value in
		// years. For example, a token made in year Y with value 20 expires in year Y plus 20,
		// whatever the certificate says.
		profile.evaluateTarget(ValidatorTarget.VerifyTimestamp, RuleType.forceTimestampValidityYears, new Evaluator() {
			@Override
			public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
				RuleParam condition = params.get("timestamp");
				if (condition == null || condition.compare(timestamp.compareTo(condition.getAsDateTime()))) {
					tscal.setTime(timestamp);
					tscal.add(Calendar.YEAR, value.getAsInt());
				}
			}
		});
		
		Date timestampExpires = tscal.getTime();
		// The token counts as expired only when the verification time is strictly after the
		// computed expiry.
		if (context.getTime().after(timestampExpires)) {
			throw new VerifyException("validation.tst_expired"); 
		}
	}
}
