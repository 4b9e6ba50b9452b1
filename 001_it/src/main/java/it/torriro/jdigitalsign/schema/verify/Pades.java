package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element pades: properties first, then zero or more signerpades elements, with a required
 * result attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "signerpades" })
@XmlRootElement(name = "pades")
public class Pades extends VerifyBase {
	@XmlElement(required = true)
	protected Properties properties;
	// Holds one entry per signerpades element, in input order. JAXB adds to this list directly, so
	// there is no setter.
	protected List<Pades.Signerpades> signerpades;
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
	 * Gets the value of the signerpades property.
	 * 
	 */
	public List<Pades.Signerpades> getSignerpades() {
		// Created on first call and returned live. Changes made by the caller are what gets
		// marshalled.
		if (signerpades == null) {
			signerpades = new ArrayList<Pades.Signerpades>();
		}
		return this.signerpades;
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
	 * Check wether content of signerpades is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetSignerpades() {
		// An empty list counts as not set, and on marshal it produces no signerpades elements.
		return ((this.signerpades!= null)&&(!this.signerpades.isEmpty()));
	}

	/**
	 * Unset the signerpades property.
	 * 
	 */
	public void unsetSignerpades() {
		// Drops the list. A list fetched earlier is no longer attached, and the next get starts a
		// new empty one.
		this.signerpades = null;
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


	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "properties", "validations", "cades",
			"timestamp" })
	public static class Signerpades extends VerifyBase {
		// Signerpades is an anonymous nested type with no root element, so it appears only inside
		// pades.
		@XmlElement(required = true)
		protected Properties properties;
		// properties and validations are required in the schema. cades and timestamp are optional
		// and null when absent.
		@XmlElement(required = true)
		protected Validations validations;
		// A signer can carry its own Cades, which may in turn nest a Document, so the tree can
		// recurse.
		protected Cades cades;
		protected Timestamp timestamp;
		// Each signer has its own result, separate from the result of the enclosing pades.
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
		 * Gets the value of the timestamp property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Timestamp }
		 *     
		 */
		public Timestamp getTimestamp() {
			return timestamp;
		}

		/**
		 * Sets the value of the timestamp property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Timestamp }
		 *     
		 */
		public void setTimestamp(Timestamp value) {
			this.timestamp = value;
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
		 * Check wether content of cades is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetCades() {
			return (this.cades!= null);
		}

		/**
		 * Check wether content of timestamp is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetTimestamp() {
			return (this.timestamp!= null);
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

}
