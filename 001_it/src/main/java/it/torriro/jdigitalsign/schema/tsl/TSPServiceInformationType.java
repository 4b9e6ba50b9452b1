package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trust service: its type, its status and its certificates.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServiceInformationType", propOrder = { "serviceTypeIdentifier", "serviceDigitalIdentity", "serviceStatus" })
public class TSPServiceInformationType {
	@XmlElement(name = "ServiceTypeIdentifier")
	protected String serviceTypeIdentifier;
	@XmlElement(name = "ServiceDigitalIdentity")
	protected DigitalIdentityListType serviceDigitalIdentity;
	@XmlElement(name = "ServiceStatus")
	protected String serviceStatus;

	public String getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}

	public void setServiceTypeIdentifier(String value) {
		this.serviceTypeIdentifier = value;
	}

	public DigitalIdentityListType getServiceDigitalIdentity() {
		return serviceDigitalIdentity;
	}

	public void setServiceDigitalIdentity(DigitalIdentityListType value) {
		this.serviceDigitalIdentity = value;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(String value) {
		this.serviceStatus = value;
	}

}
