package it.torriro.jdigitalsign.schema.store.cert;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.store.cert package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link X509Certificates }
	 */
	public X509Certificates createX509Certificates() {
		return new X509Certificates();
	}

	/**
	 * Create an instance of {@link X509Certificates.X509Data }
	 */
	public X509Certificates.X509Data createX509CertificatesX509Data() {
		return new X509Certificates.X509Data();
	}

	/**
	 * Create an instance of {@link X509IssuerSerial }
	 */
	public X509IssuerSerial createX509IssuerSerial() {
		return new X509IssuerSerial();
	}

}
