package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The next update time of a trusted list (absent when the list is closed).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NextUpdateType", propOrder = { "dateTime" })
public class NextUpdateType {
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar dateTime;

	public XMLGregorianCalendar getDateTime() {
		return dateTime;
	}

	public void setDateTime(XMLGregorianCalendar value) {
		this.dateTime = value;
	}

}
