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
 * Root element certrefs: a list of certref children plus a required result attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "certref" })
@XmlRootElement(name = "certrefs")
public class Certrefs extends VerifyBase {
	// required here only marks the list in the schema. An empty list marshals to no certref
	// elements at all.
	@XmlElement(required = true)
	protected List<Certref> certref;
	@XmlAttribute(required = true)
	protected ValidationResult result;

	/**
	 * Gets the value of the certref property.
	 * 
	 */
	public List<Certref> getCertref() {
		// Created on first call. Callers add entries to the returned live list.
		if (certref == null) {
			certref = new ArrayList<Certref>();
		}
		return this.certref;
	}

	/**
	 * Gets the value of the result property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ValidationResult }
	 *     
	 */
	public ValidationResult getResult() {
		return result;
	}

	/**
	 * Sets the value of the result property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ValidationResult }
	 *     
	 */
	public void setResult(ValidationResult value) {
		this.result = value;
	}

	/**
	 * Check wether content of certref is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCertref() {
		// Empty counts as unset.
		return ((this.certref!= null)&&(!this.certref.isEmpty()));
	}

	/**
	 * Unset the certref property.
	 * 
	 */
	public void unsetCertref() {
		this.certref = null;
	}

	/**
	 * Check wether content of result is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetResult() {
		return (this.result!= null);
	}

}
