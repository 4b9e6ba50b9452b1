package it.torriro.jdigitalsign.schema.devices;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The devices settings (devices.xml): one section for each program.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "section" })
@XmlRootElement(name = "sections")
public class Sections {
	protected List<Section> section;

	/**
	 * Gets the value of the section property.
	 * 
	 */
	public List<Section> getSection() {
		if (section == null) {
			section = new ArrayList<Section>();
		}
		return this.section;
	}

}
