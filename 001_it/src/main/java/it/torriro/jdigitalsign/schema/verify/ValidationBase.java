package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java per validationBase complex type
 * 
 * <p>
 * Il seguente frammento di schema specifica il contenuto previsto contenuto in
 * questa classe.
 * 
 * <pre>
 * &lt;complexType name="validationBase"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="verifyBase"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="cause" type="validationBase" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="message" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validationBase", propOrder = { "cause" })
@XmlSeeAlso({ Validation.class })
public class ValidationBase extends VerifyBase {

	// Each cause can hold another ValidationBase, forming a chain of any length, and code
	// following it stops at null. A chain that loops back on itself fails to marshal. @XmlSeeAlso
	// makes a context built from this class also know Validation.
	protected ValidationBase cause;
	// A required attribute. A null message is dropped on marshal unless a schema is set.
	@XmlAttribute(required = true)
	protected String message;
	// Optional. When it is null, no id attribute is written.
	@XmlAttribute
	protected String id;

	/**
	 * Recupera il valore della proprietà cause.
	 * 
	 * @return possible object is {@link ValidationBase }
	 * 
	 */
	public ValidationBase getCause() {
		return cause;
	}

	/**
	 * Imposta il valore della proprietà cause.
	 * 
	 * @param value
	 *            allowed object is {@link ValidationBase }
	 * 
	 */
	public void setCause(ValidationBase value) {
		this.cause = value;
	}

	/**
	 * Verifica se la proprietà cause è impostata.
	 * 
	 * @return returns true if the value is set for the <i> cause </i> field.
	 */
	public boolean isSetCause() {
		return (this.cause != null);
	}

	/**
	 * Recupera il valore della proprietà message.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Imposta il valore della proprietà message.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		this.message = value;
	}

	/**
	 * Verifica se la proprietà message è impostata.
	 * 
	 * @return returns true if the value is set for the <i> message </i> field.
	 */
	public boolean isSetMessage() {
		return (this.message != null);
	}

	/**
	 * Recupera il valore della proprietà id.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Imposta il valore della proprietà id.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Verifica se la proprietà id è impostata.
	 * 
	 * @return returns true if the value is set for the <i> id </i> field.
	 */
	public boolean isSetId() {
		return (this.id != null);
	}

}
