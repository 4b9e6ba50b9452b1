package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XObject", propOrder = { "xProperties", "xDigests" })
public class XObject {
	@XmlElement(name = "XProperties")
	protected XProperties xProperties;
	@XmlElement(name = "XDigests")
	protected XDigests xDigests;

	public XProperties getXProperties() {
		return xProperties;
	}

	public void setXProperties(XProperties value) {
		this.xProperties = value;
	}

	public XDigests getXDigests() {
		return xDigests;
	}

	public void setXDigests(XDigests value) {
		this.xDigests = value;
	}

}
