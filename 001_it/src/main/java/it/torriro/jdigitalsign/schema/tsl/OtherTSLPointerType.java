package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A pointer to another trusted list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherTSLPointerType", propOrder = { "serviceDigitalIdentities", "tslLocation", "additionalInformation" })
public class OtherTSLPointerType {
	@XmlElement(name = "ServiceDigitalIdentities")
	protected ServiceDigitalIdentityListType serviceDigitalIdentities;
	@XmlElement(name = "TSLLocation")
	protected String tslLocation;
	@XmlElement(name = "AdditionalInformation")
	protected AdditionalInformationType additionalInformation;

	public ServiceDigitalIdentityListType getServiceDigitalIdentities() {
		return serviceDigitalIdentities;
	}

	public void setServiceDigitalIdentities(ServiceDigitalIdentityListType value) {
		this.serviceDigitalIdentities = value;
	}

	public String getTSLLocation() {
		return tslLocation;
	}

	public void setTSLLocation(String value) {
		this.tslLocation = value;
	}

	public AdditionalInformationType getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(AdditionalInformationType value) {
		this.additionalInformation = value;
	}

}
