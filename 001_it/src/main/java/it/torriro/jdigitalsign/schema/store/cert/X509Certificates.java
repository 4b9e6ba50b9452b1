package it.torriro.jdigitalsign.schema.store.cert;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The local certificate store (CertStore.xml), see store.xsd.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "x509Data" })
@XmlRootElement(name = "X509Certificates")
public class X509Certificates {
	@XmlElement(name = "X509Data")
	protected List<X509Certificates.X509Data> x509Data;

	/**
	 * Gets the value of the x509Data property.
	 * 
	 */
	public List<X509Certificates.X509Data> getX509Data() {
		if (x509Data == null) {
			x509Data = new ArrayList<X509Certificates.X509Data>();
		}
		return this.x509Data;
	}

	/**
	 * One certificate (DER) with its issuer, serial number and subject.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "x509IssuerSerial", "x509SubjectName", "x509Certificate" })
	public static class X509Data {
		@XmlElement(name = "X509IssuerSerial")
		protected X509IssuerSerial x509IssuerSerial;
		@XmlElement(name = "X509SubjectName")
		protected String x509SubjectName;
		@XmlElement(name = "X509Certificate", required = true)
		protected byte[] x509Certificate;

		public X509IssuerSerial getX509IssuerSerial() {
			return x509IssuerSerial;
		}

		public void setX509IssuerSerial(X509IssuerSerial value) {
			this.x509IssuerSerial = value;
		}

		public String getX509SubjectName() {
			return x509SubjectName;
		}

		public void setX509SubjectName(String value) {
			this.x509SubjectName = value;
		}

		public byte[] getX509Certificate() {
			return x509Certificate;
		}

		public void setX509Certificate(byte[] value) {
			this.x509Certificate = value;
		}

	}

}
