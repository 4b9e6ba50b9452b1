package it.torriro.jdigitalsign.schema.verify;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per anonymous complex type
 * 
 * <p>
 * Il seguente frammento di schema specifica il contenuto previsto contenuto in
 * questa classe.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="validationBase"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="debuginfo" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "debuginfo" })
@XmlRootElement(name = "validation")
public class Validation extends ValidationBase {

	// This field has no @XmlElement, so it maps as an optional element, and null means no
	// debuginfo is written. It follows the cause element inherited from ValidationBase.
	protected String debuginfo;
	// Result is declared here, not in ValidationBase. A cause typed as ValidationBase therefore
	// carries no result unless it is a Validation.
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Recupera il valore della proprietà debuginfo.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDebuginfo() {
		return debuginfo;
	}

	/**
	 * Imposta il valore della proprietà debuginfo.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDebuginfo(String value) {
		this.debuginfo = value;
	}

	/**
	 * Verifica se la proprietà debuginfo è impostata.
	 * 
	 * @return returns true if the value is set for the <i> debuginfo </i> field.
	 */
	public boolean isSetDebuginfo() {
		return (this.debuginfo != null);
	}

	/**
	 * Recupera il valore della proprietà result.
	 * 
	 * @return possible object is {@link ValidationResult }
	 * 
	 */
	public ValidationResult getResult() {
		return result;
	}

	/**
	 * Imposta il valore della proprietà result.
	 * 
	 * @param value
	 *            allowed object is {@link ValidationResult }
	 * 
	 */
	public void setResult(ValidationResult value) {
		this.result = value;
	}

	/**
	 * Verifica se la proprietà result è impostata.
	 * 
	 * @return returns true if the value is set for the <i> result </i> field.
	 */
	public boolean isSetResult() {
		return (this.result != null);
	}

}
