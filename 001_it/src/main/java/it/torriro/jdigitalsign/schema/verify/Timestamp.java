package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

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
 *         &lt;element ref="properties"/&gt;
 *         &lt;element ref="validations"/&gt;
 *         &lt;element ref="cades"/&gt;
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
@XmlType(name = "", propOrder = { "properties", "validations", "cades" })
@XmlRootElement(name = "timestamp")
public class Timestamp extends VerifyBase {

	// The timestamp root element is the same one Signature and Timestamps refer to, so this class
	// serves both places. Fields are bound directly in the order properties, validations, cades
	// given by propOrder, so field names and propOrder must stay in step.
	@XmlElement(required = true)
	protected Properties properties;
	@XmlElement(required = true)
	protected Validations validations;
	// Every child here is required, cades included. None is created on access, so each getter can
	// return null.
	@XmlElement(required = true)
	protected Cades cades;
	// Required in the mapping only. A null value is omitted on marshal unless a schema is set.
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
	 * Recupera il valore della proprietà cades.
	 * 
	 * @return possible object is {@link Cades }
	 * 
	 */
	public Cades getCades() {
		// May be null on an object built in code or unmarshalled without schema validation.
		return cades;
	}

	/**
	 * Imposta il valore della proprietà cades.
	 * 
	 * @param value
	 *            allowed object is {@link Cades }
	 * 
	 */
	public void setCades(Cades value) {
		this.cades = value;
	}

	/**
	 * Verifica se la proprietà cades è impostata.
	 * 
	 * @return returns true if the value is set for the <i> cades </i> field.
	 */
	public boolean isSetCades() {
		return (this.cades != null);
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
