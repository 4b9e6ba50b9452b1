package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder uses field names, not XML names, so the p7X entry must match the field rather than the
 * element p7x.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "cades", "pades", "xades",
		"p7X" })
@XmlRootElement(name = "document")
public class Document extends VerifyBase {
	// Required in the schema, but may be null after unmarshalling or after setProperties(null).
	@XmlElement(required = true)
	protected Properties properties;
	// Optional containers, each null when its element is absent. Cades and P7X content can hold
	// another Document, so the nesting can recurse.
	protected Cades cades;
	protected Pades pades;
	protected Xades xades;
	// The explicit name keeps the element as lowercase p7x. Without it, the element name would be
	// derived from the field name p7X.
	@XmlElement(name = "p7x")
	protected P7X p7X;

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
	 * Gets the value of the cades property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Cades }
	 *     
	 */
	public Cades getCades() {
		return cades;
	}

	/**
	 * Sets the value of the cades property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Cades }
	 *     
	 */
	public void setCades(Cades value) {
		this.cades = value;
	}

	/**
	 * Gets the value of the pades property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Pades }
	 *     
	 */
	public Pades getPades() {
		return pades;
	}

	/**
	 * Sets the value of the pades property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Pades }
	 *     
	 */
	public void setPades(Pades value) {
		this.pades = value;
	}

	/**
	 * Gets the value of the xades property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Xades }
	 *     
	 */
	public Xades getXades() {
		return xades;
	}

	/**
	 * Sets the value of the xades property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Xades }
	 *     
	 */
	public void setXades(Xades value) {
		this.xades = value;
	}

	/**
	 * Gets the value of the p7X property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link P7X }
	 *     
	 */
	public P7X getP7X() {
		return p7X;
	}

	/**
	 * Sets the value of the p7X property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link P7X }
	 *     
	 */
	public void setP7X(P7X value) {
		this.p7X = value;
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
	 * Check wether content of cades is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCades() {
		// Each isSet method here is only a null check on its field.
		return (this.cades!= null);
	}

	/**
	 * Check wether content of pades is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetPades() {
		return (this.pades!= null);
	}

	/**
	 * Check wether content of xades is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetXades() {
		return (this.xades!= null);
	}

	/**
	 * Check wether content of p7X is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetP7X() {
		return (this.p7X!= null);
	}

}
