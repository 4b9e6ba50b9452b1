package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element property. It nests a list of further property elements, so properties form a tree
 * of any depth.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "property" })
@XmlRootElement(name = "property")
public class Property extends VerifyBase {
	// Child properties in document order. The list is created lazily by getProperty, and there is
	// no setter.
	protected List<Property> property;
	// id is the only required attribute. value, name and message may each be null.
	@XmlAttribute(required = true)
	protected String id;
	// anySimpleType in the schema: any lexical value is accepted and kept as an unconverted
	// String.
	@XmlAttribute
	@XmlSchemaType(name = "anySimpleType")
	protected String value;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String message;

	/**
	 * Gets the value of the property property.
	 * 
	 */
	public List<Property> getProperty() {
		// Live list. Callers build the tree by adding to what this returns.
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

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
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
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
	 * Check wether content of property is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetProperty() {
		// A node with an empty child list counts as a leaf, the same as one with null.
		return ((this.property!= null)&&(!this.property.isEmpty()));
	}

	/**
	 * Unset the property property.
	 * 
	 */
	public void unsetProperty() {
		this.property = null;
	}

	/**
	 * Check wether content of id is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetId() {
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
	 * Check wether content of name is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetName() {
		return (this.name!= null);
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
