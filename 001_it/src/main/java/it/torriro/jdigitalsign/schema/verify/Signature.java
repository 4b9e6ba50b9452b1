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
 *         &lt;element ref="certref" minOccurs="0"/&gt;
 *         &lt;element ref="timestamp"/&gt;
 *         &lt;element name="countersigns" minOccurs="0"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;extension base="verifyBase"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element ref="signatures"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/extension&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="signid" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "validations", "certref", "timestamp", "countersigns" })
@XmlRootElement(name = "signature")
public class Signature extends VerifyBase {

	// Fields are bound directly. Output order is properties, validations, certref, timestamp,
	// countersigns, as set in propOrder, so renaming a field requires the same change there.
	@XmlElement(required = true)
	protected Properties properties;
	@XmlElement(required = true)
	protected Validations validations;
	// This field has no @XmlElement, yet under field access it is still mapped as an optional
	// certref element. Null means the element is absent.
	protected Certref certref;
	// Timestamp is required, while certref before it and countersigns after it are optional.
	@XmlElement(required = true)
	protected Timestamp timestamp;
	// Each countersign holds a full Signatures list, which holds Signature objects in turn.
	// Countersignatures can therefore nest to any depth, and code walking the tree has to descend
	// through every level.
	protected Countersigns countersigns;
	// An optional attribute. When it is null, no signid attribute is written.
	@XmlAttribute
	protected String signid;
	// Required in the mapping only. A null result is dropped on marshal when no schema validation
	// is set.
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
	 * Recupera il valore della proprietà certref.
	 * 
	 * @return possible object is {@link Certref }
	 * 
	 */
	public Certref getCertref() {
		return certref;
	}

	/**
	 * Imposta il valore della proprietà certref.
	 * 
	 * @param value
	 *            allowed object is {@link Certref }
	 * 
	 */
	public void setCertref(Certref value) {
		this.certref = value;
	}

	/**
	 * Verifica se la proprietà certref è impostata.
	 * 
	 * @return returns true if the value is set for the <i> certref </i> field.
	 */
	public boolean isSetCertref() {
		return (this.certref != null);
	}

	/**
	 * Recupera il valore della proprietà timestamp.
	 * 
	 * @return possible object is {@link Timestamp }
	 * 
	 */
	public Timestamp getTimestamp() {
		return timestamp;
	}

	/**
	 * Imposta il valore della proprietà timestamp.
	 * 
	 * @param value
	 *            allowed object is {@link Timestamp }
	 * 
	 */
	public void setTimestamp(Timestamp value) {
		this.timestamp = value;
	}

	/**
	 * Verifica se la proprietà timestamp è impostata.
	 * 
	 * @return returns true if the value is set for the <i> timestamp </i> field.
	 */
	public boolean isSetTimestamp() {
		return (this.timestamp != null);
	}

	/**
	 * Recupera il valore della proprietà countersigns.
	 * 
	 * @return possible object is {@link Signature.Countersigns }
	 * 
	 */
	public Countersigns getCountersigns() {
		// Null when the signature has no countersignatures. It is not created on access the way
		// list properties are.
		return countersigns;
	}

	/**
	 * Imposta il valore della proprietà countersigns.
	 * 
	 * @param value
	 *            allowed object is {@link Signature.Countersigns }
	 * 
	 */
	public void setCountersigns(Countersigns value) {
		this.countersigns = value;
	}

	/**
	 * Verifica se la proprietà countersigns è impostata.
	 * 
	 * @return returns true if the value is set for the <i> countersigns </i>
	 *         field.
	 */
	public boolean isSetCountersigns() {
		return (this.countersigns != null);
	}

	/**
	 * Recupera il valore della proprietà signid.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSignid() {
		return signid;
	}

	/**
	 * Imposta il valore della proprietà signid.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSignid(String value) {
		this.signid = value;
	}

	/**
	 * Verifica se la proprietà signid è impostata.
	 * 
	 * @return returns true if the value is set for the <i> signid </i> field.
	 */
	public boolean isSetSignid() {
		return (this.signid != null);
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

	/**
	 * <p>
	 * Classe Java per anonymous complex type.
	 * 
	 * <p>
	 * Il seguente frammento di schema specifica il contenuto previsto
	 * contenuto in questa classe.
	 * 
	 * <pre>
	 * &lt;complexType&gt;
	 *   &lt;complexContent&gt;
	 *     &lt;extension base="verifyBase"&gt;
	 *       &lt;sequence&gt;
	 *         &lt;element ref="signatures"/&gt;
	 *       &lt;/sequence&gt;
	 *     &lt;/extension&gt;
	 *   &lt;/complexContent&gt;
	 * &lt;/complexType&gt;
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "signatures" })
	public static class Countersigns extends VerifyBase {

		// Countersigns has no @XmlRootElement, so it is written only as the countersigns child of
		// a signature, never as a document root. Its element name comes from the field in
		// Signature. Signatures is required in the mapping, but a null value is simply left out on
		// marshal.
		@XmlElement(required = true)
		protected Signatures signatures;

		/**
		 * Recupera il valore della proprietà signatures.
		 * 
		 * @return possible object is {@link Signatures }
		 * 
		 */
		public Signatures getSignatures() {
			return signatures;
		}

		/**
		 * Imposta il valore della proprietà signatures.
		 * 
		 * @param value
		 *            allowed object is {@link Signatures }
		 * 
		 */
		public void setSignatures(Signatures value) {
			this.signatures = value;
		}

		/**
		 * Verifica se la proprietà signatures è impostata.
		 * 
		 * @return returns true if the value is set for the <i> signatures </i>
		 *         field.
		 */
		public boolean isSetSignatures() {
			return (this.signatures != null);
		}

	}

}
