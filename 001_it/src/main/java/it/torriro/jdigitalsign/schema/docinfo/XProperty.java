package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A document property, serialized as text by its DataPropertySerializer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XProperty", propOrder = { "value" })
public class XProperty {
	@XmlValue
	protected String value;
	@XmlAttribute
	protected String name;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

}
