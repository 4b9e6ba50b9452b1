package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A digital identity: only the X.509 certificate form is mapped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DigitalIdentityType", propOrder = { "x509Certificate" })
public class DigitalIdentityType {
	@XmlElement(name = "X509Certificate")
	protected byte[] x509Certificate;

	public byte[] getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(byte[] value) {
		this.x509Certificate = value;
	}

}
