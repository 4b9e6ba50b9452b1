package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "property" })
@XmlRootElement(name = "properties")
public class Properties extends VerifyBase {
	protected List<Property> property;

	/**
	 * Gets the value of the property property.
	 * 
	 */
	public List<Property> getProperty() {
		if (property == null) {
			property = new ArrayList<Property>();
		}
		return this.property;
	}

	/**
	 * Check wether content of property is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetProperty() {
		return ((this.property!= null)&&(!this.property.isEmpty()));
	}

	/**
	 * Unset the property property.
	 * 
	 */
	public void unsetProperty() {
		this.property = null;
	}

}
