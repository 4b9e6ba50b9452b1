package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trust service provider and its services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPType", propOrder = { "tspServices" })
public class TSPType {
	@XmlElement(name = "TSPServices")
	protected TSPServicesListType tspServices;

	public TSPServicesListType getTSPServices() {
		return tspServices;
	}

	public void setTSPServices(TSPServicesListType value) {
		this.tspServices = value;
	}

}
