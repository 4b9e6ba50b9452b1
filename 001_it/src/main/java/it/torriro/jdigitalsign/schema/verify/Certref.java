package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element certref. validations and issuer are written in that order, and certid and refid are
 * optional attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "validations", "issuer" })
@XmlRootElement(name = "certref")
public class Certref extends VerifyBase {
	// Required in the schema, but null after unmarshalling input that lacks it. Check
	// isSetValidations first.
	@XmlElement(required = true)
	protected Validations validations;
	// Issuer wraps another Certref. The issuer chain is walked by following
	// getIssuer().getCertref() until issuer is null.
	protected Certref.Issuer issuer;
	@XmlAttribute
	protected String certid;
	// refid and certid are independent optional attributes, and either may be null.
	@XmlAttribute
	protected String refid;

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
	 * Gets the value of the issuer property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Certref.Issuer }
	 *     
	 */
	public Certref.Issuer getIssuer() {
		return issuer;
	}

	/**
	 * Sets the value of the issuer property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Certref.Issuer }
	 *     
	 */
	public void setIssuer(Certref.Issuer value) {
		this.issuer = value;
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
	 * Gets the value of the refid property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getRefid() {
		return refid;
	}

	/**
	 * Sets the value of the refid property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setRefid(String value) {
		this.refid = value;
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
	 * Check wether content of issuer is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetIssuer() {
		return (this.issuer!= null);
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

	/**
	 * Check wether content of refid is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetRefid() {
		return (this.refid!= null);
	}


	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "certref" })
	public static class Issuer extends VerifyBase {
		// Wrapper holding one nested certref. It is null if the input omits it.
		@XmlElement(required = true)
		protected Certref certref;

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
		 * Check wether content of certref is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetCertref() {
			// This is only a null check. An Issuer without a certref still makes isSetIssuer on
			// the outer Certref true.
			return (this.certref!= null);
		}

	}

}
