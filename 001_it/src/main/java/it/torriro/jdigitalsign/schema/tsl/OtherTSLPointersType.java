package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherTSLPointersType", propOrder = { "otherTSLPointer" })
public class OtherTSLPointersType {
	@XmlElement(name = "OtherTSLPointer")
	protected List<OtherTSLPointerType> otherTSLPointer;

	/**
	 * Gets the value of the otherTSLPointer property.
	 * 
	 */
	public List<OtherTSLPointerType> getOtherTSLPointer() {
		if (otherTSLPointer == null) {
			otherTSLPointer = new ArrayList<OtherTSLPointerType>();
		}
		return this.otherTSLPointer;
	}

}
