package it.torriro.jdigitalsign.schema.tsl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Additional information of a trusted list pointer: textual information
 * (as {@link String}) or other information (as {@link AnyType}).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdditionalInformationType", propOrder = { "textualInformationOrOtherInformation" })
public class AdditionalInformationType {
	@XmlElements({
		@XmlElement(name = "TextualInformation", type = String.class),
		@XmlElement(name = "OtherInformation", type = AnyType.class)
	})
	protected List<Object> textualInformationOrOtherInformation;

	/**
	 * Gets the value of the textualInformationOrOtherInformation property.
	 * 
	 */
	public List<Object> getTextualInformationOrOtherInformation() {
		if (textualInformationOrOtherInformation == null) {
			textualInformationOrOtherInformation = new ArrayList<Object>();
		}
		return this.textualInformationOrOtherInformation;
	}

}
