package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityListType", propOrder = { "digitalId" })
public class DigitalIdentityListType {
	@XmlElement(name = "DigitalId")
	protected List<DigitalIdentityType> digitalId;

	/**
	 * Gets the value of the digitalId property.
	 * 
	 */
	public List<DigitalIdentityType> getDigitalId() {
		if (digitalId == null) {
			digitalId = new ArrayList<DigitalIdentityType>();
		}
		return this.digitalId;
	}

}
