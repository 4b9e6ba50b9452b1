package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ServiceDigitalIdentityListType", propOrder = { "serviceDigitalIdentity" })
public class ServiceDigitalIdentityListType {
	@XmlElement(name = "ServiceDigitalIdentity")
	protected List<DigitalIdentityListType> serviceDigitalIdentity;

	/**
	 * Gets the value of the serviceDigitalIdentity property.
	 * 
	 */
	public List<DigitalIdentityListType> getServiceDigitalIdentity() {
		if (serviceDigitalIdentity == null) {
			serviceDigitalIdentity = new ArrayList<DigitalIdentityListType>();
		}
		return this.serviceDigitalIdentity;
	}

}
