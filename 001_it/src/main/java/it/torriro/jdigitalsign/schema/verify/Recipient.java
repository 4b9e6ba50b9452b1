package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element recipient. The child order is properties, validations, certref, and recipid and
 * result are attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "validations", "certref" })
@XmlRootElement(name = "recipient")
public class Recipient extends VerifyBase {
	// properties and validations are required in the schema, but this is not enforced without a
	// schema on the unmarshaller. They are null when absent from the input.
	@XmlElement(required = true)
	protected Properties properties;
	@XmlElement(required = true)
	protected Validations validations;
	// Optional certificate reference. Its issuer chain is reached through Certref.getIssuer.
	protected Certref certref;
	// Optional attribute. It is null when missing and left out of the output while null.
	@XmlAttribute
	protected String recipid;
	// Required in the schema. It is set only through setResult or unmarshalling, and isSetResult
	// is false until then.
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Gets the value of the properties property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Properties }
	 *     
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Sets the value of the properties property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Properties }
	 *     
	 */
	public void setProperties(Properties value) {
		this.properties = value;
	}

	/**
	 * Gets the value of the validations property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Validations }
	 *     
	 */
	public Validations getValidations() {
		return validations;
	}

	/**
	 * Sets the value of the validations property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Validations }
	 *     
	 */
	public void setValidations(Validations value) {
		this.validations = value;
	}

	/**
	 * Gets the value of the certref property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Certref }
	 *     
	 */
	public Certref getCertref() {
		return certref;
	}

	/**
	 * Sets the value of the certref property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Certref }
	 *     
	 */
	public void setCertref(Certref value) {
		this.certref = value;
	}

	/**
	 * Gets the value of the recipid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getRecipid() {
		return recipid;
	}

	/**
	 * Sets the value of the recipid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRecipid(String value) {
		this.recipid = value;
	}

	/**
	 * Gets the value of the result property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ValidationResult }
	 *     
	 */
	public ValidationResult getResult() {
		return result;
	}

	/**
	 * Sets the value of the result property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ValidationResult }
	 *     
	 */
	public void setResult(ValidationResult value) {
		this.result = value;
	}

	/**
	 * Check wether content of properties is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetProperties() {
		return (this.properties!= null);
	}

	/**
	 * Check wether content of validations is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetValidations() {
		return (this.validations!= null);
	}

	/**
	 * Check wether content of certref is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCertref() {
		// This is only a null check. A Certref with no fields still counts as set.
		return (this.certref!= null);
	}

	/**
	 * Check wether content of recipid is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetRecipid() {
		return (this.recipid!= null);
	}

	/**
	 * Check wether content of result is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetResult() {
		return (this.result!= null);
	}

}
