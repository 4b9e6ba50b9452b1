package it.torriro.jdigitalsign.schema.devices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "modules" })
public class Section {
	protected Modules modules;
	@XmlAttribute
	protected String name;

	public Modules getModules() {
		return modules;
	}

	public void setModules(Modules value) {
		this.modules = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

}
