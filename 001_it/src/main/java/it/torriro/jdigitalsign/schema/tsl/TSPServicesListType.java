package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSPServicesListType", propOrder = { "tspService" })
public class TSPServicesListType {
	@XmlElement(name = "TSPService")
	protected List<TSPServiceType> tspService;

	/**
	 * Gets the value of the tspService property.
	 * 
	 */
	public List<TSPServiceType> getTSPService() {
		if (tspService == null) {
			tspService = new ArrayList<TSPServiceType>();
		}
		return this.tspService;
	}

}
