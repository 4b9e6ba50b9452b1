package it.torriro.jdigitalsign.schema.verify;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per validationResult.
 * 
 * <p>
 * Il seguente frammento di schema specifica il contenuto previsto contenuto in
 * questa classe.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="validationResult"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="ok"/&gt;
 *     &lt;enumeration value="warning"/&gt;
 *     &lt;enumeration value="error"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "validationResult")
@XmlEnum
public enum ValidationResult {

	/**
	 * The XML values are lowercase, while name() returns the uppercase constant. Use value() and
	 * fromValue when converting text.
	 */
	@XmlEnumValue("ok")
	OK("ok"), @XmlEnumValue("warning")
	WARNING("warning"), @XmlEnumValue("error")
	ERROR("error");
	private final String value;

	ValidationResult(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ValidationResult fromValue(String v) {
		for (ValidationResult c : ValidationResult.values()) {
			// This is an exact, case-sensitive match. Null or unknown text, such as "OK", throws
			// IllegalArgumentException.
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
