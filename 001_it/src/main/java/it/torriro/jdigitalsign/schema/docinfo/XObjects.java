package it.torriro.jdigitalsign.schema.docinfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XObjects", propOrder = { "xProperties", "xObject" })
public class XObjects {
	@XmlElement(name = "XProperties")
	protected XProperties xProperties;
	@XmlElement(name = "XObject")
	protected List<XObject> xObject;

	public XProperties getXProperties() {
		return xProperties;
	}

	public void setXProperties(XProperties value) {
		this.xProperties = value;
	}

	/**
	 * Gets the value of the xObject property.
	 * 
	 */
	public List<XObject> getXObject() {
		if (xObject == null) {
			xObject = new ArrayList<XObject>();
		}
		return this.xObject;
	}

}
