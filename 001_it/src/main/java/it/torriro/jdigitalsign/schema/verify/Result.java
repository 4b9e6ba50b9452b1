package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="document"/&gt;
 *         &lt;element ref="certificates"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "document", "certificates" })
@XmlRootElement(name = "result")
public class Result extends VerifyBase {

	// The type is spelled out in full so this field binds the Document of this package, whatever
	// other Document type is imported. Unlike its sibling classes, Result has no result attribute.
	@XmlElement(required = true)
	protected it.torriro.jdigitalsign.schema.verify.Document document;
	// Required only describes the mapping. A null value is omitted on marshal unless a schema is
	// set for validation.
	@XmlElement(required = true)
	protected Certificates certificates;

	/**
	 * Recupera il valore della proprietà document.
	 * 
	 * @return possible object is {@link Document }
	 * 
	 */
	public it.torriro.jdigitalsign.schema.verify.Document getDocument() {
		// May be null on an object built in code or unmarshalled without validation.
		return document;
	}

	/**
	 * Imposta il valore della proprietà document.
	 * 
	 * @param value
	 *            allowed object is {@link Document }
	 * 
	 */
	public void setDocument(it.torriro.jdigitalsign.schema.verify.Document value) {
		this.document = value;
	}

	/**
	 * Verifica se la proprietà document è impostata.
	 * 
	 * @return returns true if the value is set for the <i> document </i> field.
	 */
	public boolean isSetDocument() {
		return (this.document != null);
	}

	/**
	 * Recupera il valore della proprietà certificates.
	 * 
	 * @return possible object is {@link Certificates }
	 * 
	 */
	public Certificates getCertificates() {
		return certificates;
	}

	/**
	 * Imposta il valore della proprietà certificates.
	 * 
	 * @param value
	 *            allowed object is {@link Certificates }
	 * 
	 */
	public void setCertificates(Certificates value) {
		this.certificates = value;
	}

	/**
	 * Verifica se la proprietà certificates è impostata.
	 * 
	 * @return returns true if the value is set for the <i> certificates </i>
	 *         field.
	 */
	public boolean isSetCertificates() {
		return (this.certificates != null);
	}

}
