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
 * Classe Java per anonymous complex type.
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
 *         &lt;element ref="condition" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element ref="validation" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "condition", "validation" })
@XmlRootElement(name = "validations")
public class Validations extends VerifyBase {

	// Optional, zero or more entries. Under field access it still maps to repeated condition
	// elements, written before the validation ones per propOrder.
	protected List<Condition> condition;
	// The schema asks for at least one validation. The class accepts an empty or null list, which
	// marshals to no validation elements.
	@XmlElement(required = true)
	protected List<Validation> validation;
	// Required only in the mapping. A null value is omitted unless a schema is set.
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Gets the value of the condition property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the condition property.
	 * </p>
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCondition().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Condition }
	 * 
	 * 
	 */
	public List<Condition> getCondition() {
		// Both list getters create their list on first use and never return null.
		if (condition == null) {
			condition = new ArrayList<Condition>();
		}
		return this.condition;
	}

	/**
	 * Verifica se la proprietà condition è impostata.
	 * 
	 * @return returns true if the value is set for the <i> condition </i> field.
	 */
	public boolean isSetCondition() {
		// An empty list counts as unset.
		return ((this.condition != null) && (!this.condition.isEmpty()));
	}

	public void unsetCondition() {
		// Detaches any list handed out earlier. The next getter call starts an empty one.
		this.condition = null;
	}

	/**
	 * Gets the value of the validation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the validation property.
	 * </p>
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getValidation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Validation }
	 * 
	 * 
	 */
	public List<Validation> getValidation() {
		if (validation == null) {
			validation = new ArrayList<Validation>();
		}
		return this.validation;
	}

	/**
	 * Verifica se la proprietà validation è impostata.
	 * 
	 * @return returns true if the value is set for the <i> validation </i> field.
	 */
	public boolean isSetValidation() {
		return ((this.validation != null) && (!this.validation.isEmpty()));
	}

	public void unsetValidation() {
		// Detaches any list handed out earlier. The next getter call starts an empty one.
		this.validation = null;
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
