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
 * <p>
 * Il seguente frammento di schema specifica il contenuto previsto contenuto in
 * questa classe.
 * 
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="verifyBase"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="properties"/&gt;
 *         &lt;element ref="validations"/&gt;
 *         &lt;element ref="recipient" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "validations", "recipient" })
@XmlRootElement(name = "recipients")
public class Recipients extends VerifyBase {

	// JAXB reads and writes these fields directly, so getter logic never runs during
	// unmarshalling. propOrder fixes the element order on output, so renaming a field means
	// changing propOrder too.
	@XmlElement(required = true)
	protected Properties properties;
	@XmlElement(required = true)
	protected Validations validations;
	// Marked required, yet it stays null until getRecipient is first called or a recipient element
	// is unmarshalled.
	@XmlElement(required = true)
	protected List<Recipient> recipient;
	// Required only in the mapping. Without a schema set on the marshaller, a null result is left
	// out of the output.
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Recupera il valore della proprietà properties.
	 * 
	 * @return possible object is {@link Properties }
	 * 
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * Imposta il valore della proprietà properties.
	 * 
	 * @param value
	 *            allowed object is {@link Properties }
	 * 
	 */
	public void setProperties(Properties value) {
		this.properties = value;
	}

	/**
	 * Verifica se la proprietà properties è impostata.
	 * 
	 * @return returns true if the value is set for the <i> properties </i>
	 *         field.
	 */
	public boolean isSetProperties() {
		return (this.properties != null);
	}

	/**
	 * Recupera il valore della proprietà validations.
	 * 
	 * @return possible object is {@link Validations }
	 * 
	 */
	public Validations getValidations() {
		return validations;
	}

	/**
	 * Imposta il valore della proprietà validations.
	 * 
	 * @param value
	 *            allowed object is {@link Validations }
	 * 
	 */
	public void setValidations(Validations value) {
		this.validations = value;
	}

	/**
	 * Verifica se la proprietà validations è impostata.
	 * 
	 * @return returns true if the value is set for the <i> validations </i>
	 *         field.
	 */
	public boolean isSetValidations() {
		return (this.validations != null);
	}

	/**
	 * Gets the value of the recipient property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the recipient property.
	 * </p>
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getRecipient().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Recipient }
	 * 
	 * 
	 */
	public List<Recipient> getRecipient() {
		// Creates the list on first access so callers never get null. This alone does not make
		// isSetRecipient true.
		if (recipient == null) {
			recipient = new ArrayList<Recipient>();
		}
		return this.recipient;
	}

	/**
	 * Verifica se la proprietà recipient è impostata.
	 * 
	 * @return returns true if the value is set for the <i> recipient </i> field.
	 */
	public boolean isSetRecipient() {
		// An empty list counts as unset, the same as null.
		return ((this.recipient != null) && (!this.recipient.isEmpty()));
	}

	public void unsetRecipient() {
		// Lists returned earlier are detached from this object. The next getRecipient call starts
		// a fresh empty list.
		this.recipient = null;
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
