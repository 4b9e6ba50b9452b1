package it.torriro.jdigitalsign.schema.verify;

import it.torriro.jdigitalsign.schema.VerifyBase;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "certificate" })
@XmlRootElement(name = "certificates")
public class Certificates extends VerifyBase {
	protected List<Certificate> certificate;

	/**
	 * Gets the value of the certificate property.
	 * 
	 */
	public List<Certificate> getCertificate() {
		// Lazily created live list. There is no setter, so callers fill it through this getter.
		if (certificate == null) {
			certificate = new ArrayList<Certificate>();
		}
		return this.certificate;
	}

	/**
	 * Check wether content of certificate is set.
	 * 
	 * @return
	 *     true if java object is set
	 */
	public boolean isSetCertificate() {
		// An empty list counts as not set, just like null.
		return ((this.certificate!= null)&&(!this.certificate.isEmpty()));
	}

	/**
	 * Unset the certificate property.
	 * 
	 */
	public void unsetCertificate() {
		// Lists obtained earlier stay detached, and the next get creates a fresh one.
		this.certificate = null;
	}

}
