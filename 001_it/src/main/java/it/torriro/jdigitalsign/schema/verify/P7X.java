package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element p7x. The element order is properties, content, timestamps, and result is an
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "content", "timestamps" })
@XmlRootElement(name = "p7x")
public class P7X extends VerifyBase {
	@XmlElement(required = true)
	protected Properties properties;
	// Optional. When present, it wraps one Document, which lets a p7x hold a further document
	// tree.
	protected P7X.Content content;
	// timestamps is required in the schema, unlike content, but it is left null when the element
	// is missing.
	@XmlElement(required = true)
	protected Timestamps timestamps;
	// Required attribute. It is null until set or parsed, and omitted from output while null.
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
	 *     {@link P7X.Content }
	 *     
	 */
	public P7X.Content getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link P7X.Content }
	 *     
	 */
	public void setContent(P7X.Content value) {
		this.content = value;
	}

	/**
	 * Gets the value of the timestamps property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Timestamps }
	 *     
	 */
	public Timestamps getTimestamps() {
		return timestamps;
	}

	/**
	 * Sets the value of the timestamps property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Timestamps }
	 *     
	 */
	public void setTimestamps(Timestamps value) {
		this.timestamps = value;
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
	 * Check wether content of content is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetContent() {
		// This is only a null check. A Content without a document still counts as set.
		return (this.content!= null);
	}

	/**
	 * Check wether content of timestamps is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetTimestamps() {
		return (this.timestamps!= null);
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
		// This Content has no attributes, unlike Cades.Content, which also carries an oid.
		@XmlElement(required = true)
		protected Document document;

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
		 * Check wether content of document is set.
		 * 
		 * @return
		 *     true if java object is set
		 */
		public boolean isSetDocument() {
			// False after setDocument(null) or when the input had no document child.
			return (this.document!= null);
		}

	}

}
