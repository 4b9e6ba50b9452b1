package it.torriro.jdigitalsign.schema.store.crl;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.store.crl package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link X509CRLs }
	 */
	public X509CRLs createX509CRLs() {
		return new X509CRLs();
	}

	/**
	 * Create an instance of {@link X509CRLs.X509Data }
	 */
	public X509CRLs.X509Data createX509CRLsX509Data() {
		return new X509CRLs.X509Data();
	}

	/**
	 * Create an instance of {@link X509Info }
	 */
	public X509Info createX509Info() {
		return new X509Info();
	}

}
