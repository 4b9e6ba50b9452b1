package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element certificate. properties is its only child element, and certid is an optional
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties" })
@XmlRootElement(name = "certificate")
public class Certificate extends VerifyBase {
	// Marked required in the schema but not enforced. Unmarshalling input without it leaves the
	// field null.
	@XmlElement(required = true)
	protected Properties properties;
	// Optional attribute. It is null when absent, and a null value is left out when marshalling.
	@XmlAttribute
	protected String certid;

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
	 * Gets the value of the certid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCertid() {
		return certid;
	}

	/**
	 * Sets the value of the certid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCertid(String value) {
		this.certid = value;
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
	 * Check wether content of certid is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCertid() {
		return (this.certid!= null);
	}

}
