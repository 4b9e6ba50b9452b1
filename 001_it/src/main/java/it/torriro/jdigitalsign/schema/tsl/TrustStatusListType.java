package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The trusted list (only the parts the loader reads are mapped).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrustStatusListType", propOrder = { "schemeInformation", "trustServiceProviderList" })
public class TrustStatusListType {
	@XmlElement(name = "SchemeInformation")
	protected TSLSchemeInformationType schemeInformation;
	@XmlElement(name = "TrustServiceProviderList")
	protected TrustServiceProviderListType trustServiceProviderList;

	public TSLSchemeInformationType getSchemeInformation() {
		return schemeInformation;
	}

	public void setSchemeInformation(TSLSchemeInformationType value) {
		this.schemeInformation = value;
	}

	public TrustServiceProviderListType getTrustServiceProviderList() {
		return trustServiceProviderList;
	}

	public void setTrustServiceProviderList(TrustServiceProviderListType value) {
		this.trustServiceProviderList = value;
	}

}
