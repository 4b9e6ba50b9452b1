package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServiceType", propOrder = { "serviceInformation" })
public class TSPServiceType {
	@XmlElement(name = "ServiceInformation")
	protected TSPServiceInformationType serviceInformation;

	public TSPServiceInformationType getServiceInformation() {
		return serviceInformation;
	}

	public void setServiceInformation(TSPServiceInformationType value) {
		this.serviceInformation = value;
	}

}
