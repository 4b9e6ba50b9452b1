package it.torriro.jdigitalsign.schema.verify;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the it.torriro.jdigitalsign.schema.verify package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


	/**
	 * Create a new ObjectFactory that can 
	 * be used to create new instances of 
	 * schema derived classes for package:
	 * it.torriro.jdigitalsign.schema.verify
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link Properties }
	 */
	public Properties createProperties() {
		// A JAXBContext built on this package loads this registry and knows every class created
		// below. A class without a factory method here is found only if a known class refers to
		// it.
		return new Properties();
	}

	/**
	 * Create an instance of {@link Signature }
	 */
	public Signature createSignature() {
		return new Signature();
	}

	/**
	 * Create an instance of {@link Timestamps }
	 */
	public Timestamps createTimestamps() {
		return new Timestamps();
	}

	/**
	 * Create an instance of {@link Validation }
	 */
	public Validation createValidation() {
		return new Validation();
	}

	/**
	 * Create an instance of {@link Certificates }
	 */
	public Certificates createCertificates() {
		return new Certificates();
	}

	/**
	 * Create an instance of {@link ValidationBase }
	 */
	public ValidationBase createValidationBase() {
		return new ValidationBase();
	}

	/**
	 * Create an instance of {@link Pades.Signerpades }
	 */
	public Pades.Signerpades createPadesSignerpades() {
		// Nested static classes get factory names that join the outer and inner class names, for
		// example createPadesSignerpades.
		return new Pades.Signerpades();
	}

	/**
	 * Create an instance of {@link P7X.Content }
	 */
	public P7X.Content createP7XContent() {
		return new P7X.Content();
	}

	/**
	 * Create an instance of {@link Cades.Content }
	 */
	public Cades.Content createCadesContent() {
		// Returns a bare instance. Lists are created lazily by their getters and required fields
		// start null, so callers must set them before marshalling.
		return new Cades.Content();
	}

	/**
	 * Create an instance of {@link Recipient }
	 */
	public Recipient createRecipient() {
		return new Recipient();
	}

	/**
	 * Create an instance of {@link Property }
	 */
	public Property createProperty() {
		return new Property();
	}

	/**
	 * Create an instance of {@link Xades }
	 */
	public Xades createXades() {
		return new Xades();
	}

	/**
	 * Create an instance of {@link P7X }
	 */
	public P7X createP7X() {
		return new P7X();
	}

	/**
	 * Create an instance of {@link Certificate }
	 */
	public Certificate createCertificate() {
		return new Certificate();
	}

	/**
	 * Create an instance of {@link Condition }
	 */
	public Condition createCondition() {
		// Condition carries its own root element, so it can be unmarshalled on its own as well as
		// built here.
		return new Condition();
	}

	/**
	 * Create an instance of {@link Cades }
	 */
	public Cades createCades() {
		return new Cades();
	}

	/**
	 * Create an instance of {@link Document }
	 */
	public Document createDocument() {
		return new Document();
	}

	/**
	 * Create an instance of {@link Timestamp }
	 */
	public Timestamp createTimestamp() {
		return new Timestamp();
	}

	/**
	 * Create an instance of {@link Signature.Countersigns }
	 */
	public Signature.Countersigns createSignatureCountersigns() {
		return new Signature.Countersigns();
	}

	/**
	 * Create an instance of {@link Result }
	 */
	public Result createResult() {
		return new Result();
	}

	/**
	 * Create an instance of {@link Pades }
	 */
	public Pades createPades() {
		return new Pades();
	}

	/**
	 * Create an instance of {@link Signatures }
	 */
	public Signatures createSignatures() {
		return new Signatures();
	}

	/**
	 * Create an instance of {@link Certref }
	 */
	public Certref createCertref() {
		return new Certref();
	}

	/**
	 * Create an instance of {@link Validations }
	 */
	public Validations createValidations() {
		return new Validations();
	}

	/**
	 * Create an instance of {@link Certrefs }
	 */
	public Certrefs createCertrefs() {
		return new Certrefs();
	}

	/**
	 * Create an instance of {@link Recipients }
	 */
	public Recipients createRecipients() {
		return new Recipients();
	}

	/**
	 * Create an instance of {@link Certref.Issuer }
	 */
	public Certref.Issuer createCertrefIssuer() {
		// Issuer has no root element of its own, so it is only usable nested inside a Certref.
		return new Certref.Issuer();
	}

}
