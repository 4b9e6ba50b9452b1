package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Anonymous type bound to the root element cades. Child elements are written in propOrder. Every
 * element field must be listed there, but attributes such as result must not be.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "content", "signatures",
		"recipients", "certrefs" })
@XmlRootElement(name = "cades")
public class Cades extends VerifyBase {
	// required only shapes the schema. Without a schema set on the unmarshaller it is not checked,
	// and on marshal a null field is simply left out.
	@XmlElement(required = true)
	protected Properties properties;
	// Optional. The element name comes from the field name, so renaming the field changes the XML.
	protected Cades.Content content;
	protected Signatures signatures;
	protected Recipients recipients;
	protected Certrefs certrefs;
	// Required in the schema, yet null until it is parsed or set. isSetResult reports which case
	// applies.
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
	 * Gets the value of the content property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Cades.Content }
	 *     
	 */
	public Cades.Content getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Cades.Content }
	 *     
	 */
	public void setContent(Cades.Content value) {
		this.content = value;
	}

	/**
	 * Gets the value of the signatures property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Signatures }
	 *     
	 */
	public Signatures getSignatures() {
		return signatures;
	}

	/**
	 * Sets the value of the signatures property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Signatures }
	 *     
	 */
	public void setSignatures(Signatures value) {
		this.signatures = value;
	}

	/**
	 * Gets the value of the recipients property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Recipients }
	 *     
	 */
	public Recipients getRecipients() {
		return recipients;
	}

	/**
	 * Sets the value of the recipients property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Recipients }
	 *     
	 */
	public void setRecipients(Recipients value) {
		this.recipients = value;
	}

	/**
	 * Gets the value of the certrefs property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Certrefs }
	 *     
	 */
	public Certrefs getCertrefs() {
		return certrefs;
	}

	/**
	 * Sets the value of the certrefs property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Certrefs }
	 *     
	 */
	public void setCertrefs(Certrefs value) {
		this.certrefs = value;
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
		// This is only a null check. Calling setProperties(null) makes it false again.
		return (this.properties!= null);
	}

	/**
	 * Check wether content of content is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetContent() {
		// False both when no content element was parsed and after setContent(null).
		return (this.content!= null);
	}

	/**
	 * Check wether content of signatures is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetSignatures() {
		return (this.signatures!= null);
	}

	/**
	 * Check wether content of recipients is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetRecipients() {
		return (this.recipients!= null);
	}

	/**
	 * Check wether content of certrefs is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCertrefs() {
		return (this.certrefs!= null);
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
	@XmlType(name = "", propOrder = { "document" })
	public static class Content extends VerifyBase {
		// Content nests a full Document, which may hold another Cades. A cades tree can therefore
		// contain further documents to any depth, and code walking it must expect recursion.
		@XmlElement(required = true)
		protected Document document;
		// Attribute of the content element, kept as a raw String. No format check is made here.
		@XmlAttribute(required = true)
		protected String oid;

		/**
		 * Gets the value of the document property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Document }
		 *     
		 */
		public Document getDocument() {
			return document;
		}

		/**
		 * Sets the value of the document property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Document }
		 *     
		 */
		public void setDocument(Document value) {
			this.document = value;
		}

		/**
		 * Gets the value of the oid property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getOid() {
			return oid;
		}

		/**
		 * Sets the value of the oid property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setOid(String value) {
			this.oid = value;
		}

		/**
		 * Check wether content of document is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetDocument() {
			return (this.document!= null);
		}

		/**
		 * Check wether content of oid is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetOid() {
			return (this.oid!= null);
		}

	}

}
