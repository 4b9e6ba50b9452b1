package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustServiceProviderListType", propOrder = { "trustServiceProvider" })
public class TrustServiceProviderListType {
	@XmlElement(name = "TrustServiceProvider")
	protected List<TSPType> trustServiceProvider;

	/**
	 * Gets the value of the trustServiceProvider property.
	 * 
	 */
	public List<TSPType> getTrustServiceProvider() {
		if (trustServiceProvider == null) {
			trustServiceProvider = new ArrayList<TSPType>();
		}
		return this.trustServiceProvider;
	}

}
