package it.torriro.jdigitalsign.schema.store.crl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The CRL store (CRLStore.xml).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "x509Data" })
@XmlRootElement(name = "X509CRLs")
public class X509CRLs {
	@XmlElement(name = "X509Data")
	protected List<X509CRLs.X509Data> x509Data;

	/**
	 * Gets the value of the x509Data property.
	 * 
	 */
	public List<X509CRLs.X509Data> getX509Data() {
		if (x509Data == null) {
			x509Data = new ArrayList<X509CRLs.X509Data>();
		}
		return this.x509Data;
	}

	/**
	 * One CRL (DER) with where and when it was downloaded.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "x509CRL", "x509Info" })
	public static class X509Data {
		@XmlElement(name = "X509CRL", required = true)
		protected byte[] x509CRL;
		@XmlElement(name = "X509Info")
		protected X509Info x509Info;

		public byte[] getX509CRL() {
			return x509CRL;
		}

		public void setX509CRL(byte[] value) {
			this.x509CRL = value;
		}

		public X509Info getX509Info() {
			return x509Info;
		}

		public void setX509Info(X509Info value) {
			this.x509Info = value;
		}

	}

}
