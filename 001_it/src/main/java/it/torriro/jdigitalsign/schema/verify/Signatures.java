package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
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
 *     &lt;extension base="verifyBase"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="signature" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "signature" })
@XmlRootElement(name = "signatures")
public class Signatures extends VerifyBase {

	// Required, yet null until getSignature is first called or a signature element is
	// unmarshalled. JAXB fills it through the field, not the getter.
	@XmlElement(required = true)
	protected List<Signature> signature;
	// Required only in the mapping. A null value is omitted unless a schema is set.
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Gets the value of the signature property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the signature property.
	 * </p>
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSignature().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Signature }
	 * 
	 * 
	 */
	public List<Signature> getSignature() {
		// The list is created on first access so callers can add items without a null check.
		// isSetSignature stays false while the list is empty.
		if (signature == null) {
			signature = new ArrayList<Signature>();
		}
		return this.signature;
	}

	/**
	 * Verifica se la proprietà signature è impostata.
	 * 
	 * @return returns true if the value is set for the <i> signature </i>
	 *         field.
	 */
	public boolean isSetSignature() {
		// Empty and null are treated alike.
		return ((this.signature != null) && (!this.signature.isEmpty()));
	}

	public void unsetSignature() {
		// Drops the list. References obtained earlier no longer reach this object.
		this.signature = null;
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
