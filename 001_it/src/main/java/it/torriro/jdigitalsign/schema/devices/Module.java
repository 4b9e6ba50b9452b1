package it.torriro.jdigitalsign.schema.devices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A PKCS#11 module: the element value is the library path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Module {
	@XmlValue
	protected String value;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String type;
	@XmlAttribute
	protected String option;
	@XmlAttribute
	protected Boolean disabled;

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

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String value) {
		this.option = value;
	}

	public Boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean value) {
		this.disabled = value;
	}

}
