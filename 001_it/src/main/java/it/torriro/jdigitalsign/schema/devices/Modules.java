package it.torriro.jdigitalsign.schema.devices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The PKCS#11 modules, with the selected module and slot.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "module" })
public class Modules {
	protected List<Module> module;
	@XmlAttribute
	protected String modulesel;
	@XmlAttribute
	protected String slotsel;

	/**
	 * Gets the value of the module property.
	 * 
	 */
	public List<Module> getModule() {
		if (module == null) {
			module = new ArrayList<Module>();
		}
		return this.module;
	}

	public String getModulesel() {
		return modulesel;
	}

	public void setModulesel(String value) {
		this.modulesel = value;
	}

	public String getSlotsel() {
		return slotsel;
	}

	public void setSlotsel(String value) {
		this.slotsel = value;
	}

}
