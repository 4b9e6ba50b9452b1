package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element condition with attributes only. It has no child elements, so the type has no
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "condition")
public class Condition extends VerifyBase {
	/**
	 * Required in the schema, but JAXB does not enforce it, so id can still be null.
	 */
	@XmlAttribute(required = true)
	protected String id;
	/**
	 * Declared as anySimpleType in the schema, so any lexical value is accepted and kept as an
	 * unconverted String.
	 */
	@XmlAttribute
	@XmlSchemaType(name = "anySimpleType")
	protected String value;
	@XmlAttribute
	protected String message;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the message property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the value of the message property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setMessage(String value) {
		this.message = value;
	}

	/**
	 * Check wether content of id is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetId() {
		// isSet checks only for null. An empty string attribute counts as set.
		return (this.id!= null);
	}

	/**
	 * Check wether content of value is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetValue() {
		return (this.value!= null);
	}

	/**
	 * Check wether content of message is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetMessage() {
		return (this.message!= null);
	}

}
