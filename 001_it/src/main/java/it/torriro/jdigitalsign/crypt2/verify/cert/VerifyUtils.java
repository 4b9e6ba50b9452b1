package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.verify.GlobalContext;
import it.torriro.jdigitalsign.crypt2.verify.GlobalVerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifierFactory;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertparseVerifyContext;
import it.torriro.jdigitalsign.schema.verify.Certificates;
import it.torriro.jdigitalsign.schema.verify.Certref;
import it.torriro.jdigitalsign.schema.verify.Signature;
import it.torriro.jdigitalsign.schema.verify.Validation;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;
import it.torriro.jdigitalsign.schema.verify.Validations;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.security.cert.CertificateParsingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * utility definitions
 * 
 */
public abstract class VerifyUtils {
	
	/**
	 * The policy OID that isCaVerificata looks for.
	 */
	private static final ASN1ObjectIdentifier OID_VERIFIED_SIGNATURE = new ASN1ObjectIdentifier("1.3.76.16.3");
	
	/**
	 * verify a certificate with default options set
	 * @param certificate the certificate to verify
	 * @param store a store wrapper for certificate lookup
	 * @return the certificate result
	 * @throws LocalizedException in case of critical error
	 */
	public static CertificateResultRaw verifyCerttificate(
			ServiceFactory sf, BaseStoreEx store, CertificateEx certificate) 
	throws LocalizedException
	{
		return verifyCerttificate(sf, store, certificate, null);
	}
	
	/**
	 * verify a certificate with a given condition set
	 * @param sf service factory to use
	 * @param store a wrapper for certificate lookup
	 * @param certificate the certificate to verify
	 * @param condition the condition to apply (if <code>null</code>, defaults to 
	 * new {@link CertVerifyCondition})
	 * @return the certificate result
	 * @throws LocalizedException in case of critical error
	 */
	public static CertificateResultRaw verifyCerttificate(
			ServiceFactory sf, BaseStoreEx store, CertificateEx certificate, CertVerifyCondition condition) 
	throws LocalizedException
	{
		GlobalContext global = new GlobalContext();
		GlobalVerifyOptions globalOptions = global.getGlobalOptions();
		// Revocation and OCSP options come from the global settings, not from the condition passed
		// in.
		globalOptions.setCheckRevocation(CrlCheckingMode.loadFromOptions(sf));
		globalOptions.setEnableOcsp(CrlCheckingMode.loadOcspFromOptions(sf));
        Verifier verifier = CertVerifierFactory.buildVerifier(sf, store, global);
        // The certificate and condition are set on this context before verify() runs, and the
        // result is read back from it afterwards.
        CertVerifyDataContext context = verifier.getContexts().getFreshContext(CertVerifyDataContext.class);
        context.setCertificate(certificate);
        // A null condition is allowed here: the data context creates a blank one on first use.
        context.setCondition(condition);
        verifier.verify();
        
        // The parser is built with the same GlobalContext as the certificate verifier and runs
        // after it.
        Verifier certParser = CertparseVerifierFactory.buildVerifier(sf, global);
        certParser.verify();
        Certificates parsedCertificates
        	= certParser.getContexts().getContext(CertparseVerifyContext.class).getResult();

        // getResult() creates an empty Certref if verification set none.
        return new CertificateResultRaw(context.getResult(), parsedCertificates);
	}

	/**
	 * verify a certificate with default options set
	 * @param certificate the certificate to verify
	 * @param store a store wrapper for certificate lookup
	 * @return the certificate result
	 * @throws LocalizedException in case of critical error
	 */
	public static CertificateResult verifyCerttificateToXml(
			ServiceFactory sf, BaseStoreEx store, CertificateEx certificate) 
	throws LocalizedException, JAXBException, ParserConfigurationException {
		return verifyCerttificateToXml(sf, store, certificate, null);
	}
	
	/**
	 * verify a certificate
	 * @param sf service factory to use
	 * @param store a wrapper for certificate lookup
	 * @param certificate the certificate to verify
	 * @param condition the condition to apply (if <code>null</code>, defaults to 
	 * new {@link CertVerifyCondition}) - see {@link CrlCheckingMode} for global-level options
	 * @return the certificate result
	 * @throws LocalizedException in case of critical error
	 */
	public static CertificateResult verifyCerttificateToXml(
			ServiceFactory sf, BaseStoreEx store
			, CertificateEx certificate, CertVerifyCondition condition) 
	throws LocalizedException, JAXBException, ParserConfigurationException {

		CertificateResultRaw result = verifyCerttificate(sf, store, certificate, condition);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the schema namespaces of the marshalled JAXB elements.
        factory.setNamespaceAware(true);
        factory.setIgnoringElementContentWhitespace(false);
        factory.setIgnoringComments(false);
        Document domResult = factory.newDocumentBuilder().newDocument();
        DocumentFragment domFragment = domResult.createDocumentFragment();
        
        // The context is built from the whole schema package, so one marshaller handles both
        // Certref and Certificates.
        JAXBContext jaxbContext = JAXBContext.newInstance(Certref.class.getPackage().getName());
        Marshaller marshaller = jaxbContext.createMarshaller();
        
        marshaller.marshal(result.getCertref(), domFragment);
        // Both results go into the same fragment. getLastChild right after each marshal picks the
        // element just appended, so each lookup must follow its own marshal.
        Node domCertref = domFragment.getLastChild();
        marshaller.marshal(result.getCertificates(), domFragment);
        Node domCertificates = domFragment.getLastChild();
        
        return new CertificateResult(domCertref, domCertificates);
	}
		
	/**
	 * convenience method
	 * @param validations
	 * @return this validation result formatted in a human-readable string
	 */
	public static String formatValidations(Validations validations) {
		return formatValidations(validations, new StringBuilder()).toString();
	}
	
	/**
	 * convenience method
	 * @param validations to format
	 * @param sb a builder where to append
	 * @return this validation result formatted in a human-readable string, appending to existing builder
	 */
	public static StringBuilder formatValidations(Validations validations, StringBuilder sb) {
		// Only ERROR results produce text; any other result leaves the builder unchanged.
		if (!ValidationResult.ERROR.equals(validations.getResult()))
			return sb;
		// it's an error
		for (Validation validation : validations.getValidation()) {
			// Each entry starts with the platform line separator, so non-empty output begins with
			// a newline. A missing message falls back to the id.
			sb.append(System.getProperty("line.separator"));
			sb.append(validation.getMessage() == null ? validation.getId() : validation.getMessage());
		}
		return sb;
	}
	
	/**
	 * convenience method
	 * @param certref the certificate containing validations to format
	 * @param sb a string builder where to append values (must be not null)
	 * @return the same string builder, for convenience
	 */
	public static StringBuilder formatValidations(Certref certref, StringBuilder sb) {
		
		formatValidations(certref.getValidations(), sb);
		return sb;
	}
	
	/**
	 * convenience method
	 * @param signature the signature containing validations to format
	 * @param sb a string builder where to append values (must be not null)
	 * @return the same string builder, for convenience
	 */
	public static StringBuilder formatValidations(Signature signature, StringBuilder sb) {
		
		// The signature's own validations are written first, then those of its certificate when
		// present.
		formatValidations(signature.getValidations(), sb);
		if (signature.getCertref() != null)
			formatValidations(signature.getCertref(), sb);
		return sb;
	}
	
	/**
	 * helper method for validation of signature pseudos
	 * @param ku the flags for Key Usage (from {@link CertificateEx} methods)
	 * @return <code>true</code> if matches a signature mark
	 */
	public static boolean isSignatureCertificate(boolean[] ku) {
		// ku is indexed by key usage bit position. Null, meaning no key usage data, gives false.
		return ku != null && ku[KeyUsage.nonRepudiation.getBit()];
	}
	
	/**
	 * helper method for an important field in certificate
	 * @param certificate the certificate to check
	 * @return <code>true</code> if contains certificate policies mark
	 */
	public static boolean isCaVerificata(CertificateEx certificate) {
		
		TBSCertificate cert = certificate.getCertStructure().getTBSCertificate();
		CertificatePolicies policies
			= CertificatePolicies.fromExtensions(CertificateEx.getExtensions(cert.getExtensions()));
		// A certificate without a certificate policies extension is never marked.
		if (policies == null)
			return false;
		// Only the presence of the policy matters; its qualifiers are not read.
		PolicyInformation info = policies.getPolicyInformation(OID_VERIFIED_SIGNATURE);
		return info != null;
	}
	
	/**
	 * retrieve extended key usage list in transformed String version
	 * @param cert
	 * @return the list of all strings for all found OIDs for extended key usage
	 * @throws CertificateParsingException if the extension cannot be decoded
	 */
	public static Set<String> getExtendedKeyUsages(CertificateEx cert) throws CertificateParsingException {
		
		List<?> extkuList = cert.getExtendedKeyUsage();
		// An absent or empty extension yields an immutable empty set. Otherwise the result is a
		// new mutable set in which duplicate OIDs collapse.
		if (extkuList == null || extkuList.size() == 0)
			return Collections.emptySet();
		Set<String> extku = new HashSet<String>(extkuList.size());
		// Each entry is cast to String; any other element type throws ClassCastException.
		for (Object eku : extkuList)
			extku.add((String) eku);
		return extku;
		
	}
	
}
