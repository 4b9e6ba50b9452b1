package it.torriro.jdigitalsign.schema.docinfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XProperties", propOrder = { "xProperty" })
public class XProperties {
	@XmlElement(name = "XProperty")
	protected List<XProperty> xProperty;

	/**
	 * Gets the value of the xProperty property.
	 * 
	 */
	public List<XProperty> getXProperty() {
		if (xProperty == null) {
			xProperty = new ArrayList<XProperty>();
		}
		return this.xProperty;
	}

}
