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
 *         &lt;element ref="signatures" minOccurs="0"/&gt;
 *         &lt;element ref="certrefs" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="result" use="required" type="validationResult" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "properties", "signatures", "certrefs" })
@XmlRootElement(name = "xades")
public class Xades extends VerifyBase {

	// Properties is the only required child. Signatures and certrefs carry no @XmlElement and are
	// optional, written only when non-null.
	@XmlElement(required = true)
	protected Properties properties;
	// Holds the signature tree, and each Signature may in turn carry countersignatures.
	protected Signatures signatures;
	// Null means no certrefs element appears in the output.
	protected Certrefs certrefs;
	// Required only in the mapping. A null value is omitted on marshal unless a schema is set.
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
	 * Recupera il valore della proprietà signatures.
	 * 
	 * @return possible object is {@link Signatures }
	 * 
	 */
	public Signatures getSignatures() {
		// Nothing is created here on access. The value is null when the document had no signatures
		// element.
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

	/**
	 * Recupera il valore della proprietà certrefs.
	 * 
	 * @return possible object is {@link Certrefs }
	 * 
	 */
	public Certrefs getCertrefs() {
		return certrefs;
	}

	/**
	 * Imposta il valore della proprietà certrefs.
	 * 
	 * @param value
	 *            allowed object is {@link Certrefs }
	 * 
	 */
	public void setCertrefs(Certrefs value) {
		this.certrefs = value;
	}

	/**
	 * Verifica se la proprietà certrefs è impostata.
	 * 
	 * @return returns true if the value is set for the <i> certrefs </i> field.
	 */
	public boolean isSetCertrefs() {
		return (this.certrefs != null);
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
