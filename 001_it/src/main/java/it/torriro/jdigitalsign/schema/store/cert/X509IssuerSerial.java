package it.torriro.jdigitalsign.schema.store.cert;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509IssuerSerial", propOrder = { "x509IssuerName", "x509SerialNumber" })
public class X509IssuerSerial {
	@XmlElement(name = "X509IssuerName", required = true)
	protected String x509IssuerName;
	@XmlElement(name = "X509SerialNumber", required = true)
	protected String x509SerialNumber;

	public String getX509IssuerName() {
		return x509IssuerName;
	}

	public void setX509IssuerName(String value) {
		this.x509IssuerName = value;
	}

	public String getX509SerialNumber() {
		return x509SerialNumber;
	}

	public void setX509SerialNumber(String value) {
		this.x509SerialNumber = value;
	}

}
