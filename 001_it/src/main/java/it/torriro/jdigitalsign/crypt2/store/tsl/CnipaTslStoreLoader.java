/*
 * Turns a signed XML trust status list into a certificate store. A load call parses the file or
 * bytes and checks that the document is of type type.xml. It then checks that the document's XAdES
 * signature verifies against the expected signer identities, and only after that unmarshals it
 * with JAXB. The list is rejected if its next update date has passed. Otherwise pointers to other
 * lists go into additionalInfo, and the service certificates, each tagged with a trust level, go
 * into store; getStore wraps what the last load filled in.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.DocumentParserBase;
import it.torriro.jdigitalsign.crypt2.doc.XAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.store.CertTrustLevel;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectId;
import it.torriro.jdigitalsign.crypt2.store.itf.TrustedStoreLoader;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.ValidateCertStoreCollection;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyException;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyCondition;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.crypt2.verify.doc.SignatureVerifierInterceptor;
import it.torriro.jdigitalsign.crypt2.verify.doc.xades.XadesVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.doc.xades.XadesVerifyContext;
import it.torriro.jdigitalsign.schema.tsl.AdditionalInformationType;
import it.torriro.jdigitalsign.schema.tsl.AnyType;
import it.torriro.jdigitalsign.schema.tsl.DigitalIdentityListType;
import it.torriro.jdigitalsign.schema.tsl.DigitalIdentityType;
import it.torriro.jdigitalsign.schema.tsl.NextUpdateType;
import it.torriro.jdigitalsign.schema.tsl.ObjectFactory;
import it.torriro.jdigitalsign.schema.tsl.OtherTSLPointerType;
import it.torriro.jdigitalsign.schema.tsl.OtherTSLPointersType;
import it.torriro.jdigitalsign.schema.tsl.ServiceDigitalIdentityListType;
import it.torriro.jdigitalsign.schema.tsl.TSLSchemeInformationType;
import it.torriro.jdigitalsign.schema.tsl.TSPServiceInformationType;
import it.torriro.jdigitalsign.schema.tsl.TSPServiceType;
import it.torriro.jdigitalsign.schema.tsl.TSPType;
import it.torriro.jdigitalsign.schema.tsl.TrustServiceProviderListType;
import it.torriro.jdigitalsign.schema.tsl.TrustStatusListType;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Xades;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public class CnipaTslStoreLoader implements TrustedStoreLoader {
	private static final Logger logger = LoggerFactory.getLogger(CnipaTslStoreLoader.class);

	private static final ObjectFactory tsl_of = new ObjectFactory();
	/**
	 * Namespace of the additional-information elements that remapAdditionalInfo unmarshals with
	 * the types_of JAXB package instead of leaving them as DOM elements.
	 */
	private static final String TYPES_NS = "http://uri.etsi.org/02231/v2/additionaltypes#";
	private static final it.torriro.jdigitalsign.schema.tsl.types.ObjectFactory types_of = new it.torriro.jdigitalsign.schema.tsl.types.ObjectFactory();

	/**
	 * Maps a service type identifier to the trust level given to its certificates. The lookup is
	 * an exact match, so the identifier ending in TSA/QTST gets TS_QUALIFIED and only the bare TSA
	 * identifier gets TS_ADVANCED. Services whose type has no entry here are not imported at all.
	 */
	private static final Map<String, CertTrustLevel> SERVICE_TRUST_LEVELS = new HashMap<String, CertTrustLevel>();
	static {
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/CA/QC", CertTrustLevel.QUALIFIED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/CA/PKC", CertTrustLevel.ADVANCED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/IdV", CertTrustLevel.ADVANCED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-QC", CertTrustLevel.TS_QUALIFIED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/TSA/QTST", CertTrustLevel.TS_QUALIFIED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/TSA/TSS-AdESQCandQES",
				CertTrustLevel.TS_QUALIFIED);
		SERVICE_TRUST_LEVELS.put("http://uri.etsi.org/TrstSvc/Svctype/TSA", CertTrustLevel.TS_ADVANCED);
	}

	private final ServiceFactory sf;
	/**
	 * Certificates the list's signature is verified against; validate_ passes them to
	 * ValidateCertStoreCollection.
	 */
	private final List<CertificateEx> identities;
	private final TslValidator validator;
	/**
	 * Filled by loadCertificates and cleared at its start, so each load replaces the previous
	 * certificates instead of adding to them.
	 */
	private final List<CertificateEx> store = new ArrayList<CertificateEx>();
	/**
	 * Null until a loaded list has pointers to other lists; a later list without a pointer section
	 * leaves the previous value in place.
	 */
	private TslStoreAdditionalInfo additionalInfo;

	public CnipaTslStoreLoader(ServiceFactory sf, List<CertificateEx> identities, TslValidator validator) {
		this.sf = sf;
		this.identities = identities;
		this.validator = validator;
	}

	/**
	 * Builds a fresh parser for each load, restricted to the type.xml document type that validate_
	 * checks for.
	 */
	private DocumentParserBase newParser() {
		return new AutomaticDocumentParser(sf, null, new String[] { "type.xml" });
	}

	@Override
	public void load(File file, long now) throws LocalizedException {
		// JAXB, parsing and verification errors that are not LocalizedException are wrapped, so
		// callers only handle LocalizedException.
		try {
			DocumentInfo info = this.newParser().parseFromFile(file, null);
			this.load_(info, now);
		} catch (LocalizedException e) {
			throw e;
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	@Override
	public void load(byte[] data, long now) throws LocalizedException {
		// Same flow as the file variant, except that the document is parsed from memory.
		try {
			DocumentInfo info = this.newParser().parseFromBuffer(data);
			this.load_(info, now);
		} catch (LocalizedException e) {
			throw e;
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	private void load_(DocumentInfo info, long now) throws Exception {
		// A null parse result means the input was not recognised as a document at all.
		if (info == null) {
			throw new LocalizedException("error.cnipaCorrupted");
		}
		DocumentHolder parsedDoc = DocumentHolderFactory.create(sf, info);
		// The signature is checked before unmarshalling, so nothing from an unverified list
		// reaches store or additionalInfo.
		this.validate_(parsedDoc);
		Document doc = ((XAdESDocumentHolder) parsedDoc).getDocument();
		// The JAXB context covers the package of the generated trust list classes, which it finds
		// through the ObjectFactory instance.
		JAXBContext jaxbContext = JAXBContext.newInstance(tsl_of.getClass().getPackage().getName());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		Object o = unmarshaller.unmarshal(new DOMSource(doc));
		// The root must be a JAXBElement wrapping TrustStatusListType; anything else is reported
		// as a corrupted list.
		if (o == null || !(o instanceof JAXBElement<?>)) {
			throw new LocalizedException("error.cnipaCorrupted");
		}
		JAXBElement<?> element = (JAXBElement<?>) o;
		if (!(element.getValue() instanceof TrustStatusListType)) {
			throw new LocalizedException("error.cnipaCorrupted");
		}

		TrustStatusListType tsl = (TrustStatusListType) element.getValue();
		// An expired list throws here, before store or additionalInfo are touched.
		this.checkExpired(tsl, now);
		this.loadAdditionalInfo(tsl);
		this.loadCertificates(tsl);
	}

	private void validate_(DocumentHolder parsedDoc) throws Exception {
		// Rejects documents that the parser did not classify as type.xml.
		if (!"type.xml".equals(parsedDoc.getType())) {
			throw new LocalizedException("error.cnipaCorrupted");
		}

		// The cert store built from the expected identities is registered on validatesf rather
		// than on sf, so signer lookups during this verification go through it.
		ValidateCertStoreCollection certStore = new ValidateCertStoreCollection(sf, identities);
		ServiceFactory validatesf = new ServiceFactory(sf);
		validatesf.addService(ServiceName.CertStoreManager, certStore);
		GlobalContext global = new GlobalContext();
		// The validator sets the global options before the verifier is built from them.
		validator.prepareValidation(validatesf, global.getGlobalOptions());
		Verifier xadesVerifier = XadesVerifierFactory.buildSingleVerifier(validatesf, parsedDoc.getInfo(), global);
		XadesVerifyContext xadesContext = xadesVerifier.getContexts().getContext(XadesVerifyContext.class);
		// Just before the signer certificate is checked, this hands the certificate verify
		// condition to the validator so it can adjust what the check requires.
		xadesContext.setInterceptor(new SignatureVerifierInterceptor() {

			@Override
			public void onBeforeVerifySignerCertificate(Verifier verifier) throws VerifyException {
				CertVerifyDataContext certContext = verifier.getContexts().getContext(CertVerifyDataContext.class);
				CertVerifyCondition condition = certContext.getCondition();
				validator.prepareSignerValidation(condition);
			}
		});
		xadesVerifier.verify();
		Xades xades = xadesContext.getResult();
		// Exactly one signature is required; a list with none or with several fails with
		// error.cnipaValidate0.
		if (xades.getSignatures() == null || xades.getSignatures().getSignature().size() != 1) {
			throw new LocalizedException("error.cnipaValidate0");
		}
		Signature signature = xades.getSignatures().getSignature().get(0);

		// On an ERROR result, the signature's formatted validation messages become the error text;
		// if there are none, the generic error.cnipaValidate0 is used.
		if (ValidationResult.ERROR.equals(xades.getResult())) {
			StringBuilder sb = VerifyUtils.formatValidations(signature, new StringBuilder());
			if (sb.length() == 0) {
				throw new LocalizedException("error.cnipaValidate0");
			}
			throw new LocalizedException("error.cnipaValidate", sb.toString());
		}

		// The signer is looked up by the certificate id of the signature's cert reference among
		// the certificates collected during verification. The validator then gets it for its final
		// checks.
		String signerid = signature.getCertref().getCertid();
		CertificateEx signer = global.getCollector().getCollectedCertificate(new ObjectId(signerid));
		validator.postValidate(signer);
	}

	/**
	 * A missing next update element or date means no expiry check. Otherwise only a date strictly
	 * before now fails: with the next update at 1000 ms and now at 2000 the list is rejected, and
	 * with both at 2000 it is accepted.
	 */
	private void checkExpired(TrustStatusListType tsl, long now) throws LocalizedException {
		TSLSchemeInformationType info = tsl.getSchemeInformation();
		NextUpdateType nextUpdate = info.getNextUpdate();
		if (nextUpdate == null) {
			return;
		}
		if (nextUpdate.getDateTime() == null) {
			return;
		}
		Date nextUpdateDt = nextUpdate.getDateTime().toGregorianCalendar().getTime();
		if (nextUpdateDt.getTime() < now) {
			throw new LocalizedException("error.cnipaExpired");
		}
	}

	/**
	 * Collects one pointer's additional information into a map from element name to value.
	 * Elements in TYPES_NS are unmarshalled; other DOM elements and any content that is not a
	 * JAXBElement are skipped. A later entry with the same name replaces an earlier one. Returns
	 * null when the information is absent or empty.
	 */
	private static Map<QName, Object> remapAdditionalInfo(Unmarshaller additionalUnmarshaller,
			AdditionalInformationType additional) throws Exception {
		if (additional == null || additional.getTextualInformationOrOtherInformation().size() == 0) {
			return null;
		}
		Map<QName, Object> map = new HashMap<QName, Object>();
		for (Object info : additional.getTextualInformationOrOtherInformation()) {
			if (!(info instanceof AnyType)) {
				continue;
			}
			for (Object content : ((AnyType) info).getContent()) {
				if (content instanceof Element) {
					Element elem = (Element) content;
					if (TYPES_NS.equals(elem.getNamespaceURI())) {
						content = additionalUnmarshaller.unmarshal(new DOMSource(elem));
					}
				}
				if (content != null && content instanceof JAXBElement<?>) {
					JAXBElement<?> elem = (JAXBElement<?>) content;
					map.put(elem.getName(), elem.getValue());
				}
			}
		}
		return map;
	}

	/**
	 * Builds additionalInfo from the list's pointers to other lists; without a pointer section the
	 * method returns and additionalInfo is not replaced.
	 */
	private void loadAdditionalInfo(TrustStatusListType tsl) throws Exception {
		TSLSchemeInformationType schemeInfo = tsl.getSchemeInformation();
		OtherTSLPointersType refs = schemeInfo.getPointersToOtherTSL();
		if (refs == null) {
			return;
		}

		JAXBContext additionalJaxbContext = JAXBContext.newInstance(types_of.getClass().getPackage().getName());
		Unmarshaller additionalUnmarshaller = additionalJaxbContext.createUnmarshaller();
		Map<String, TslPointer> otherTsl = new HashMap<String, TslPointer>();
		// The element names come from factory create methods called with null, which yield the
		// element QName without building real content.
		QName territoryTypeQname = tsl_of.createSchemeTerritory(null).getName();
		QName mimeTypeQname = types_of.createMimeType(null).getName();
		for (OtherTSLPointerType ref : refs.getOtherTSLPointer()) {
			Map<QName, Object> additional = remapAdditionalInfo(additionalUnmarshaller, ref.getAdditionalInformation());
			String territory = null;
			String mimeType = null;
			if (additional != null) {
				Object territoryObj = additional.get(territoryTypeQname);
				if (territoryObj != null && territoryObj instanceof String) {
					territory = (String) territoryObj;
				}
				Object mimeTypeObj = additional.get(mimeTypeQname);
				if (mimeTypeObj != null && mimeTypeObj instanceof String) {
					mimeType = (String) mimeTypeObj;
				}
			}

			// A pointer needs both territory and mime type as strings, or it is skipped with a
			// warning. Pointers whose mime type is not the TSL XML type are dropped without a
			// warning.
			if (mimeType == null || territory == null) {
				logger.warn("Ignoring TSL pointer, cannot parse additional info: " + ref.getTSLLocation());
				continue;
			}
			if (!"application/vnd.etsi.tsl+xml".equals(mimeType)) {
				continue;
			}

			// Certificates that fail to parse are left out silently; a pointer with none left is
			// skipped with a warning.
			List<CertificateEx> identities = new LinkedList<CertificateEx>();
			ServiceDigitalIdentityListType list = ref.getServiceDigitalIdentities();
			if (list != null) {
				for (DigitalIdentityListType identityList : list.getServiceDigitalIdentity()) {
					for (DigitalIdentityType identity : identityList.getDigitalId()) {
						if (identity.getX509Certificate() != null) {
							try {
								identities.add(new CertificateEx(identity.getX509Certificate()));
							} catch (Exception ex) {
							}
						}
					}
				}
			}

			if (identities.size() == 0) {
				logger.warn("Ignoring TSL pointer, no certificates: " + ref.getTSLLocation());
				continue;
			}

			// Pointers are keyed by territory, so a later pointer for the same territory replaces
			// an earlier one.
			otherTsl.put(territory, new TslPointer(territory, ref.getTSLLocation(), identities));
		}

		// The loaded list's own territory is kept as a plain TslPointerBase next to the map of
		// other lists.
		additionalInfo = new TslStoreAdditionalInfo(new TslPointerBase(schemeInfo.getSchemeTerritory()), otherTsl);
	}

	private void loadCertificates(TrustStatusListType tsl) throws Exception {
		store.clear();
		TrustServiceProviderListType list = tsl.getTrustServiceProviderList();
		// A list without a provider section leaves the store empty.
		if (list == null) {
			return;
		}
		for (TSPType tsp : list.getTrustServiceProvider()) {
			for (TSPServiceType service : tsp.getTSPServices().getTSPService()) {
				TSPServiceInformationType info = service.getServiceInformation();
				String serviceType = info.getServiceTypeIdentifier();
				CertTrustLevel trustLevel = SERVICE_TRUST_LEVELS.get(serviceType);
				// Services whose type has no entry in SERVICE_TRUST_LEVELS are ignored entirely.
				if (trustLevel == null) {
					continue;
				}

				String status = info.getServiceStatus();
				boolean needWarning = false;
				// A status outside the four accepted values only causes one warning per
				// certificate; the certificates are still imported. For example, a qualified CA
				// service with an unlisted status still yields QUALIFIED certificates, each with a
				// warning.
				if (!status.equals("http://uri.etsi.org/TrstSvc/Svcstatus/inaccord")
						&& !status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/withdrawn")
						&& !status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/recognisedatnationallevel")
						&& !status.equals("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/deprecatedatnationallevel")) {
					needWarning = true;
				}

				for (DigitalIdentityType identity : info.getServiceDigitalIdentity().getDigitalId()) {
					if (identity.getX509Certificate() == null) {
						continue;
					}
					// A certificate that fails to parse is logged and skipped, and the rest of the
					// list is still read.
					try {
						CertificateEx cert = new CertificateEx(identity.getX509Certificate());
						cert.setTrustLevel(trustLevel);
						if (needWarning) {
							logger.warn("Imported TCL certificate with invalid status, subject: "
									+ cert.getSubjectX500Principal() + ", status: " + status);
						}
						store.add(cert);
					} catch (Exception e) {
						logger.warn("Failed to parse certificate from tsl", e);
					}
				}
			}
		}
	}

	@Override
	public TslStoreDescriptor getStore() {
		return new TslStoreDescriptor(store, additionalInfo);
	}

}
