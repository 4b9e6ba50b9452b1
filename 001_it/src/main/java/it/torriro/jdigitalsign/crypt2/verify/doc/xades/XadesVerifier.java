/*
 * Verifies the XAdES XML signatures of a document and fills the context's Xades result with one
 * Signature entry per signature, each carrying validations, the signer certificate result, the
 * last timestamp result and display properties. Parsing and cryptographic checks run in xades4j,
 * through a profile that calls back into this class as certificate validator, timestamp token
 * verifier and raw signature verifier. Those callbacks record what they see in the shared
 * signInfo, and parseSignture reads it after xades4j returns. prepareVerify must run before
 * processVerify, and signatures are handled one at a time because signInfo is cleared before and
 * after each one.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.xades;

import it.torriro.jdigitalsign.crypt2.Id;
import it.torriro.jdigitalsign.crypt2.Item;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.PropertiesBuilder;
import it.torriro.jdigitalsign.crypt2.verify.ResultCollector;
import it.torriro.jdigitalsign.crypt2.verify.UnexpectedVerifyException;
import it.torriro.jdigitalsign.crypt2.verify.ValidationsBuilder;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyContexts;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.crypt2.verify.profile.Evaluator;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleParam;
import it.torriro.jdigitalsign.crypt2.verify.profile.RuleType;
import it.torriro.jdigitalsign.crypt2.verify.profile.ValidatorTarget;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.timestamp.TimestampVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Properties;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Signatures;
import it.torriro.jdigitalsign.schema.verify.Timestamp;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.schema.verify.Xades;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.XadesUtils;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import xades4j.properties.data.BaseXAdESTimeStampData;
import xades4j.properties.data.PropertyDataObject;
import xades4j.providers.CertificateValidationException;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.TimeStampTokenVerificationException;
import xades4j.providers.TimeStampVerificationProvider;
import xades4j.providers.ValidationData;
import xades4j.utils.CollectionUtils;
import xades4j.verification.InvalidSignatureException;
import xades4j.verification.RawSignatureVerifier;
import xades4j.verification.UnexpectedJCAException;
import xades4j.verification.XAdESVerificationResult;
import xades4j.verification.XadesVerificationProfile;
import xades4j.xml.unmarshalling.DefaultQualifyingPropertiesUnmarshallerWrapper;

/**
 * Acts both as the framework Verifier and as the xades4j provider for its callbacks, so the
 * verification of a single signature always runs on this one instance's state.
 */
public class XadesVerifier extends Verifier implements CertificateValidationProvider, TimeStampVerificationProvider, RawSignatureVerifier {

	private static final Logger logger = LoggerFactory.getLogger(XadesVerifier.class);
	
	/**
	 * Canonicalization transform URIs (C14N 1.1, exclusive C14N and inclusive C14N, each with and
	 * without comments), which are the only transforms accepted on references other than the one
	 * covering the whole document.
	 */
	private static final Set<String> ALLOWED_REF_TRANSFORMS = new HashSet<>();
	/**
	 * The whole-document reference may also use the enveloped-signature transform; checkTransforms
	 * additionally lets it pass the two XPath filters recognized by checkXpathFilterDocument.
	 */
	private static final Set<String> ALLOWED_ROOT_TRANSFORMS;
	static {
		final String[] NOFILTER_TRANSFORMS = new String[] {
	        "http://www.w3.org/2006/12/xml-c14n11", 
	        "http://www.w3.org/2006/12/xml-c14n11#WithComments", 
	        "http://www.w3.org/2001/10/xml-exc-c14n#", 
	        "http://www.w3.org/2001/10/xml-exc-c14n#WithComments", 
	        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", 
	        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"
		};
		Collections.addAll(ALLOWED_REF_TRANSFORMS, NOFILTER_TRANSFORMS);

		ALLOWED_ROOT_TRANSFORMS = new HashSet<>(ALLOWED_REF_TRANSFORMS);
		ALLOWED_ROOT_TRANSFORMS.add("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
	}

	
	/**
	 * Set in prepareVerify; its time is the reference time for certificate and timestamp checks.
	 */
	private XadesVerifyContext context;
	private Xades result;
	private DocumentInfo document;
	private XadesVerificationProfile validationProfile;
	
	/**
	 * Shared scratch state: filled by the properties unmarshaller wrapper and by the validate,
	 * verifyToken and verify callbacks while xades4j runs, then read by parseSignture.
	 */
	private final XadesSignatureInfo signInfo = new XadesSignatureInfo();

	
	public XadesVerifier(VerifyContexts contexts) {
		super(contexts);
	}

	
	@Override
	protected void prepareVerify() throws LocalizedException {
		super.prepareVerify();
		
		this.context = this.contexts.getContext(XadesVerifyContext.class);
		GlobalContext global = this.contexts.getContext(GlobalContext.class);
		// A context without an explicit time takes the global "now", so validate and verifyToken
		// always have a time to fall back on.
		if (this.context.getTime() == null) {
			this.context.setTime(global.getGlobalOptions().getNow());
		}
		
		this.document = this.context.getDocument();
		this.result = this.context.getResult();
		
		// Registering this instance as certificate validator, raw signature verifier and timestamp
		// verifier, and wrapping the unmarshaller around signInfo, is what routes every xades4j
		// callback into signInfo.
		this.validationProfile = new XadesVerificationProfile(this);
		this.validationProfile.withRawSignatureVerifier(this);
		this.validationProfile.withPropertiesUnmarshaller(new DefaultQualifyingPropertiesUnmarshallerWrapper(this.signInfo));
		this.validationProfile.withTimeStampTokenVerifier(this);
	}
	
	
	@Override
	protected void processVerify() throws LocalizedException {
		// With no XML_SIGNATURES property the collector stays empty and only the empty Properties
		// and that result are set.
		ResultCollector resultCollector = new ResultCollector();

        try {
			Signatures signatures = verifySignatures();
			if (signatures != null) {
				resultCollector.collect(signatures.getResult());
				this.result.setSignatures(signatures);
			}
							
			this.result.setProperties(of.createProperties());			
			this.result.setResult(resultCollector.getResult());
		} catch (Throwable t) {
			if (t instanceof LocalizedException) {
				throw (LocalizedException) t;
			}
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	
	@SuppressWarnings("unchecked")
	private Signatures verifySignatures() throws LocalizedException {
		// A missing property returns null; an empty list still yields a Signatures element with no
		// entries.
		List<Element> xmlsignatures = (List<Element>) this.document.getProperty(PropertyType.XML_SIGNATURES);
		if (xmlsignatures == null) {
			return null;
		}

		ResultCollector signaturesResultCollector = new ResultCollector();
		Signatures signatures = of.createSignatures();
		
		for (Element xmlsignature : xmlsignatures) {
			Signature signature = verifySignature(xmlsignature);
			
			signaturesResultCollector.collect(signature.getResult());
			signatures.getSignature().add(signature);
		}
		
		signatures.setResult(signaturesResultCollector.getResult());
		return signatures;
	}

	
	
	/**
	 * Never throws: any exception from _verifySignature becomes an unexpected validation entry,
	 * and the final result merges the validations with whatever certificate and timestamp results
	 * were collected before the failure.
	 */
	private Signature verifySignature(Element signature) {
		Signature result = of.createSignature();
		ValidationsBuilder builder = new ValidationsBuilder();
		ResultCollector resultCollector = new ResultCollector();

		try {
			_verifySignature(signature, result, builder, resultCollector);
		}
		catch (Exception e) {
		    builder.addValidationResult(UnexpectedVerifyException.make("validation.xades_unexpected", e));
		}

		Validations validations = builder.build();
		result.setValidations(validations);
		
        resultCollector.collect(validations.getResult());
        
		result.setResult(resultCollector.getResult());
        
        return result;
	}
	

	private void _verifySignature(Element signature, Signature result, ValidationsBuilder builder, ResultCollector resultCollector) throws Exception {
		
run:	{
			// A fresh xades4j verifier per signature; signInfo is cleared first because the
			// callbacks fired during verify write into it.
			xades4j.verification.XadesVerifier verifier = this.validationProfile.newVerifier();
			this.signInfo.clear();
			try {
				// The second argument is null, so no extra verification options are passed to
				// xades4j.
				XAdESVerificationResult xadesResult = verifier.verify(signature, null);
				
				this.signInfo.setForm(xadesResult.getSignatureForm());
			}
			catch (Exception e) {
				VerifyException validateErr = ExceptionUtils.findExceptionChain(e, VerifyException.class);
				if (validateErr != null) {
					builder.addValidationResult(validateErr);
				}
				else {
					builder.addValidationResult(new VerifyException("validation.xades_invalidSignature", e.getLocalizedMessage()));
				}
			}
			
		
			// Details can only be extracted when both the signature and the qualifying properties
			// were captured; otherwise only the validation entries above are reported.
			if (this.signInfo.getSignature() == null || this.signInfo.getQualifPropsData() == null) {
	        	break run;
	        }
			
	    	parseSignture(result, builder, resultCollector);
		}

        // Cleared again so nothing from this signature leaks into the next one.
        this.signInfo.clear();
	}


	private void parseSignture(Signature result, ValidationsBuilder builder, ResultCollector resultCollector) throws Exception {
		XMLSignature signature = this.signInfo.getSignature();
		Collection<PropertyDataObject> qualifPropsData = this.signInfo.getQualifPropsData();
		
        // Matches the KeyInfo against the certificate that validate captured; no match is reported
        // through the exception handler in verifySignature.
        Map.Entry<CertificateEx, CertVerifyDataContext> signCert = this.signInfo.findCertificate(signature.getKeyInfo());
        if (signCert == null) {
        	throw new VerifyException("validation.sig_noCertificate");
        }
        
        CertVerifyDataContext certValidation = signCert.getValue();
		result.setCertref(certValidation.getResult());
	    resultCollector.collect(certValidation.getResult().getValidations().getResult());
	    
	    // A signer certificate whose key usage is not suitable for signing only produces a
	    // warning, not an error.
	    boolean isSignatureCert = VerifyUtils.isSignatureCertificate(signCert.getKey().getKeyUsage());
	    if (!isSignatureCert) {
	    	builder.addValidationResult(ValidationResult.WARNING, "validation.sig_weakSignature");
	    }

	    

        Date signingTimeFromAttributes = this.signInfo.getSigningTime();
        // The missing-signing-time warning is driven by the verify profile rule; when the rule
        // carries a "verification-time" parameter, compare receives the sign of the validation
        // time against that date, and a false outcome suppresses the warning.
        if (signingTimeFromAttributes == null) {
        	final VerifyProfileService profile = (VerifyProfileService) this.sf.getService(ServiceName.VerifyProfile);
        	final Date _verifyAt = this.signInfo.getValidationTime();
        	profile.evaluateTarget(ValidatorTarget.VerifyXadesSignature, RuleType.requireSigningTimeAttribute, new Evaluator() {
					@Override
					public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
						RuleParam condition = params.get("verification-time");
						if (condition != null && (!condition.compare(_verifyAt.compareTo(condition.getAsDateTime())))) {
							return;
						}
						
						builder.addValidationResult(ValidationResult.WARNING, "validation.sig_missingSigningTime");
					}
				});
        }

        
        //usa l'ultimo token dell'ultimo timestamp
        List<BaseXAdESTimeStampData> timestamps = CollectionUtils.filterByType(qualifPropsData, BaseXAdESTimeStampData.class);
        if (timestamps.size() > 0) {
        	// Only the last token of the last timestamp property is reported; its result was
        	// stored by verifyToken under the same token bytes, which is how getTimestamp finds
        	// it.
        	BaseXAdESTimeStampData lastTimestamp = timestamps.get(timestamps.size() - 1);
        	List<byte[]> timestampTokens = lastTimestamp.getTimeStampTokens();
        	if (timestampTokens.size() > 0) {
	        	byte[] lastToken = timestampTokens.get(timestampTokens.size() - 1);

	        	Timestamp timestampResult = this.signInfo.getTimestamp(lastToken);
	        	result.setTimestamp(timestampResult);
	        	resultCollector.collect(timestampResult.getResult());
        	}
        }

        
        result.setProperties(buildSignatureProperties(this.signInfo, builder));
        
        Element signatureElem = signature.getElement();
        // DOM returns an empty string for a missing attribute; Id="S1" gives "ID:S1", while a
        // signature without Id is identified by "HASH:" plus the id computed from its signature
        // value bytes.
        String signatureId = signatureElem.getAttribute("Id");
        if (signatureId == null || "".equals(signatureId)) {
        	signatureId = "HASH:" + Id.calcId(signature.getSignatureValue());
        }
        else {
        	signatureId = "ID:" + signatureId;
        }
        result.setSignid(signatureId);
	}

	

	/**
	 * Any exception while building is logged and the properties gathered so far are still
	 * returned, so a malformed SignedInfo never fails the signature entry.
	 */
	private static Properties buildSignatureProperties(XadesSignatureInfo signInfo, ValidationsBuilder builder) {
		XMLSignature signature = signInfo.getSignature();
		SignedInfo siginfo = signature.getSignedInfo();
	
		PropertiesBuilder properties = new PropertiesBuilder();

        try {
        	String sigAlgName = siginfo.getSignatureMethodURI();
        	// When the method URI maps to an OID the name becomes digest name + "with" +
        	// encryption name; an unmapped URI is shown as the raw URI.
        	ASN1ObjectIdentifier sigAlg = XadesUtils.xadesToAsn(sigAlgName);
        	if (sigAlg != null) {
        		sigAlgName = BouncyCastleUtils.getDigestAlgName(sigAlg) + "with" + BouncyCastleUtils.getEncryptionAlgName(sigAlg);
        	}
        	properties.addSimpleProperty("signature.algorithm", sigAlgName);
			
        	
        	// The form is set only after a successful xades4j verify, so a failed signature has no
        	// form property.
        	if (signInfo.getForm() != null) {
        		String formName = signInfo.getForm().toString();
        		properties.addComplexProperty("signature.form", formName, LocalizationRes.getString("signature.form." + formName));
        	}
        	
        	
        	/*
        	 * Elenca gli oggetti di riferimento firmati, e controlliamo quali sono gli oggetti e le trasformazioni
        	 */
            dumpAndCheckReferences(siginfo, properties, builder);
            
        }
        catch (Exception e) {
        	logger.warn("error building signature properties", e);
        }

        return properties.build();
	}

	
	/**
	 * Lists every reference for display and adds one partial-signature warning unless a reference
	 * covers the whole document with acceptable transforms and every other reference uses
	 * canonicalization transforms only.
	 */
	private static void dumpAndCheckReferences(SignedInfo siginfo, PropertiesBuilder builder, ValidationsBuilder vbuilder) {
		Element rootNode = siginfo.getDocument().getDocumentElement();
		// A root without Id leaves rootId null, so only a reference with an empty URI can count as
		// the whole document.
		String rootId = rootNode.getAttribute("Id");
		if (rootId == null || "".equals(rootId)) {
			rootId = null;
		}
		else {
			rootId = "#" + rootId;
		}
		
		Reference documentRef = null;
		PropertiesBuilder refBuilder = builder.addPropertyList("signature.references", null);
		// A reference whose item call throws leaves its slot null; checkTransforms then fails
		// inside its own try and returns false, so such a signature is marked partial.
		Reference[] refs = new Reference[siginfo.getLength()];
		for (int i = 0; i < siginfo.getLength(); i++) {
			String name = LocalizationRes.formatString("sigref.name", i+1); 
			try {
				Reference ref = siginfo.item(i);
				refs[i] = ref;
				
				String digestAlgName = ref.getMessageDigestAlgorithm().getAlgorithmURI();
				ASN1ObjectIdentifier digestAlg = XadesUtils.xadesToAsn(digestAlgName);
				if (digestAlg != null) {
					digestAlgName = BouncyCastleUtils.getDigestAlgName(digestAlg);
				}
				
				String type;
				// Classification order: the SignedProperties type first, then URI "" or "#" + root
				// Id as the document reference (the last such reference wins), else "other" with
				// its URI.
				if ("http://uri.etsi.org/01903#SignedProperties".equals(ref.getType())) {
					type = LocalizationRes.formatString("sigref.signedAttrs", digestAlgName);
				}
				else if ("".equals(ref.getURI()) || (rootId != null && rootId.equals(ref.getURI()))) {
					type = LocalizationRes.formatString("sigref.document", digestAlgName);
					documentRef = ref;
				}
				else {
					type = LocalizationRes.formatString("sigref.other", digestAlgName, String.valueOf(ref.getURI()));
				}
				
	        	refBuilder.addRawSimpleProperty(name, type);
			}
			catch (Exception e) {
				refBuilder.addRawSimpleProperty(name, LocalizationRes.formatString("sigref.invalid", e.getLocalizedMessage()));
			}
		}
		
		// Partial when no document reference exists, when its transforms fail the root check, or
		// when any other reference has a non-canonicalization transform; the loop stops at the
		// first failure.
		boolean partialSignature = (documentRef == null);
		if (!partialSignature) {
			if (!checkTransforms(documentRef, ALLOWED_ROOT_TRANSFORMS, true)) {
				partialSignature = true;
			}
		}
		if (!partialSignature) {
			for (Reference ref : refs) {
				if (ref == documentRef) {
					continue;
				}
				
				if (!checkTransforms(ref, ALLOWED_REF_TRANSFORMS, false)) {
					partialSignature = true;
					break;
				}
			}
		}
		
		if (partialSignature) {
			vbuilder.addValidationResult(ValidationResult.WARNING, "validation.xades_partial");
		}
	}

	
    /**
     * No Transforms element counts as acceptable; any parsing exception is logged and counts as
     * not acceptable.
     */
    private static boolean checkTransforms(Reference ref, Set<String> allowed, boolean documentTransforms) {
    	try {
			Transforms transforms = ref.getTransforms();
			if (transforms == null) {
				return true;
			}

	        for (int i = 0; i < transforms.getLength(); i++) {
	            Transform transform = transforms.item(i);
	            if (!allowed.contains(transform.getURI())) { //limitiamo le trasformazioni ad alcune "sicure"	
	            	// Outside the document reference an unlisted transform fails at once; for the
	            	// document reference it must be one of the recognized XPath filters.
	            	if (!documentTransforms) {
	            		return false;
	            	}
	            	
	            	if (!checkXpathFilterDocument(transform)) {
	            		return false;
	            	}
	            }
	        }
	        
	        return true;
    	}
    	catch (Exception e) {
    		logger.warn("Failed to parse document reference", e);
    		return false;
    	}
	}

    
	/*
	 * date un'espressione xpath, il seguente è l'elenco di xpath riconosciute:
	 *    http://www.w3.org/TR/1999/REC-xpath-19991116 - 'not(ancestor-or-self::dsig:Signature)'
	 *    http://www.w3.org/2002/06/xmldsig-filter2    - '/descendant::dsig:Signature', filter="subtract"
	 */
	private static boolean checkXpathFilterDocument(Transform transform) {
		// The XPath 1.0 transform must hold exactly the expression that excludes the Signature
		// subtree, e.g. "not(ancestor-or-self::ds:Signature)" where ds is bound to the xmldsig
		// namespace, with any whitespace between tokens.
		if ("http://www.w3.org/TR/1999/REC-xpath-19991116".equals(transform.getURI())) {
			Element xpathElement = XMLUtils.selectDsNode(transform.getElement().getFirstChild(), "XPath", 0);
			
			String xpath = XMLUtils.getStrFromNode(xpathElement.getFirstChild());
			return checkXpath(xpathElement, xpath, "^\\s*not\\s*\\(\\s*ancestor-or-self\\s*::\\s*%s\\s*:\\s*Signature\\s*\\)\\s*$");
		}
		else if ("http://www.w3.org/2002/06/xmldsig-filter2".equals(transform.getURI())) {
			// XPath Filter 2.0 is accepted only with exactly one XPath element whose Filter is
			// "subtract" and whose expression selects all Signature descendants, such as
			// "/descendant::ds:Signature".
			Element[] xpathElements = XMLUtils.selectNodes(transform.getElement().getFirstChild(), "http://www.w3.org/2002/06/xmldsig-filter2", "XPath");
			if (xpathElements.length != 1) {
				return false;
			}
			
			Element xpathElement = xpathElements[0];
			
			String xpath = XMLUtils.getStrFromNode(xpathElement.getFirstChild());
			if (!"subtract".equals(xpathElement.getAttribute("Filter"))) {
				return false;
			}
			return checkXpath(xpathElement, xpath, "^\\s*/\\s*descendant\\s*::\\s*%s\\s*:\\s*Signature\\s*$");
		}
			
		// Every other transform algorithm is rejected.
		return false;
	}

	
	/**
	 * The expression is checked against the prefix actually bound to the xmldsig namespace at the
	 * XPath node, so an expression using any other prefix does not match.
	 */
	private static boolean checkXpath(Node xpathNode, String xpath, String ... patterns) {

		String dsigPrefix;
		if (xpathNode.isDefaultNamespace("http://www.w3.org/2000/09/xmldsig#")) {
			dsigPrefix = "";
		}
		else {
			dsigPrefix = xpathNode.lookupPrefix("http://www.w3.org/2000/09/xmldsig#");
		}
		// A null prefix means the xmldsig namespace is not in scope at that node, so the
		// expression cannot refer to dsig elements.
		if (dsigPrefix == null) {
			return false;
		}
	
	
		boolean valid = false;
		for (String pattern : patterns) {
			// The prefix is quoted before substitution into the %s slot, so characters in it are
			// matched literally; any single matching pattern is enough.
			pattern = String.format(pattern, Pattern.quote(dsigPrefix));
			
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(xpath);
			
			if (m.matches()) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	
	
	/*
	 * Interfaccia xades
	 */
	
	
    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ValidationData validate(X509CertSelector certSelector, Date validationDate, Collection<X509Certificate> otherCerts) throws CertificateValidationException, UnexpectedJCAException {
    	// Any exception, including a VerifyException for no certificate, is wrapped in
    	// UnexpectedJCAException; _verifySignature finds the VerifyException again by searching
    	// the cause chain.
    	try {
    	
	        Date signingTimeFromAttributes = this.signInfo.getSigningTime();
	
	        // A validation date within one minute of the system clock is replaced by the context
	        // time, so checks use the configured verification time; the chosen date is stored for
	        // the profile rule evaluated in parseSignture.
	        boolean isCurrentTime = Math.abs(validationDate.getTime() - System.currentTimeMillis()) < 1 * 60000;
	        if (isCurrentTime) {
				validationDate = this.context.getTime();
			}
			this.signInfo.setValidationTime(validationDate);

			
	        GlobalContext global = this.contexts.getContext(GlobalContext.class);
	
			// Certificates passed by xades4j go into an attached store that is searched together
			// with the stores of the certificate store manager.
			StoreEx attachedStore = new CertStore(CertStoreType.TYPE_ATTACHED);
			for (X509Certificate cert : otherCerts) {
				attachedStore.add(ObjectTypes.cert, new CertificateEx(cert.getEncoded()));
			}
			
			StoreCollectionEx verifyStore = new CertStoreCollection((CertStoreManagerBase) this.sf.getService(ServiceName.CertStoreManager));
			verifyStore.add(attachedStore);

	        Collection<? extends CertificateEx> allCertificates = verifyStore.getCertificatesEx(certSelector, global.getCookies());
			
			/*
			 * Verifica tutti i certificati trovati per la chiave di firma e sceglie
			 * il primo che non risulta in errore.
			 */
			Item<Boolean> enableFirmaVerificata = Item.newItem(Boolean.FALSE);
			final VerifyProfileService profile = (VerifyProfileService) sf.getService(ServiceName.VerifyProfile);
			// Item serves as a mutable holder the anonymous evaluator can write; the flag stays
			// false when the profile has no such rule.
			profile.evaluateTarget(ValidatorTarget.VerifyXadesSignature, RuleType.enableFirmaVerificata, new Evaluator() {
					@Override
					public void eval(RuleParam value, Map<String, RuleParam> params) throws LocalizedException {
						enableFirmaVerificata.setValue(value.getAsBoolean());
					}
				});

			Verifier certVerifier = CertVerifierFactory.buildVerifier(this.sf, verifyStore, global);
			
			List<CertificateEx> validCertificates = new LinkedList<>();
			Map<CertificateEx, CertVerifyDataContext> certValidations = new HashMap<>();
			
	        for (final CertificateEx cert : allCertificates) {
	            // Only with the rule enabled, a signing time present and a CA for which
	            // isCaVerificata holds is the certificate checked at the signing time instead of
	            // the validation date.
	            boolean isFirmaVerificata = (enableFirmaVerificata.getValue() && signingTimeFromAttributes != null && VerifyUtils.isCaVerificata(cert));
	
	            // A fresh data context per candidate keeps each candidate's results separate
	            // inside the one reused certificate verifier.
	            CertVerifyDataContext certData = certVerifier.getContexts().getFreshContext(CertVerifyDataContext.class);
	            certData.setCertificate(cert);
	            CertVerifyCondition certCondition = certData.getCondition();
	            certCondition.setTime(isFirmaVerificata ? signingTimeFromAttributes : validationDate);
	            
	            if (isFirmaVerificata) {
	            	certCondition.setFlags(CertVerifyCondition.FLAG_FIRMA_VERIFICATA, true);
	            }
	            
		        certCondition.setCertTarget(ValidatorTarget.VerifyXadesSignatureCertificate);
				
		        if (this.context.getInterceptor() != null) {
		        	this.context.getInterceptor().onBeforeVerifySignerCertificate(certVerifier);
		        }
		        
	            certVerifier.verify();
	            
	            certValidations.put(cert, certData);
	            
	            if (!ValidationResult.ERROR.equals(certData.getResult().getValidations().getResult())) {
	            	validCertificates.add(cert);
	            }
	        }
	        
	        
	        // Prefers the first candidate without an error result; if all have errors the first
	        // one found is still captured so its errors appear in the report.
	        CertificateEx certificate = null;
	        if (validCertificates.size() > 0) {
	        	certificate = validCertificates.get(0);
	        }
	        else if (allCertificates.size() > 0) {
	        	certificate = allCertificates.iterator().next();
	        }
	        if (certificate == null) {
	        	throw new VerifyException("validation.sig_noCertificate");
	        }
	        CertVerifyDataContext certData = certValidations.get(certificate);
	        this.signInfo.captureCert(certificate, certData);
	
	        
	        List<X509Certificate> certPath = new ArrayList<>();
	        // The path runs from the signer upward by following the issuer contexts the
	        // certificate verifier built, ending at the first context without an issuer.
	        while (certData != null) {
	        	certPath.add(certData.getCertificate());
	        	certData = certData.getIssuer();
	        }
	        
	        return new ValidationData(certPath);
    	}
    	catch (Exception e) {
    		throw new UnexpectedJCAException(e.getLocalizedMessage(), e);
    	}
	}

    
    
	@Override
	public Date verifyToken(byte[] timeStampToken, byte[] tsDigestInput) throws TimeStampTokenVerificationException {
		try {
			GlobalContext global = contexts.getContext(GlobalContext.class);
			
	        ContentInfo contentInfo = ContentInfo.getInstance(timeStampToken);
	        
	        Verifier timestampVerifier = TimestampVerifierFactory.buildVerifier(sf, contentInfo, tsDigestInput, global);
	        
	        TimestampVerifyContext timestampContext = timestampVerifier.getContexts().getContext(TimestampVerifyContext.class);
			timestampContext.setTime(context.getTime());
	        
			timestampVerifier.verify();
			
			this.signInfo.captureTimestamp(timeStampToken, timestampContext.getResult());
		
	        return timestampContext.getTimestamp();
		} catch (Exception e) {
			throw new TimeStampTokenVerificationException(e.getLocalizedMessage(), e);
		}
	}

	
	@Override
	public void verify(RawSignatureVerifierContext ctx) throws InvalidSignatureException {
		this.signInfo.captureSignature(ctx.getSignature());
	}

}
