package it.torriro.jdigitalsign.schema.tsl;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.tsl package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static String NS = "http://uri.etsi.org/02231/v2#";
	private final static QName _TrustServiceStatusList_QNAME = new QName(NS, "TrustServiceStatusList");
	private final static QName _SchemeTerritory_QNAME = new QName(NS, "SchemeTerritory");

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link TrustStatusListType }
	 */
	public TrustStatusListType createTrustStatusListType() {
		return new TrustStatusListType();
	}

	/**
	 * Create an instance of {@link AnyType }
	 */
	public AnyType createAnyType() {
		return new AnyType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link TrustStatusListType }{@code >}}
	 */
	@XmlElementDecl(namespace = NS, name = "TrustServiceStatusList")
	public JAXBElement<TrustStatusListType> createTrustServiceStatusList(TrustStatusListType value) {
		return new JAXBElement<TrustStatusListType>(_TrustServiceStatusList_QNAME, TrustStatusListType.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
	 */
	@XmlElementDecl(namespace = NS, name = "SchemeTerritory")
	public JAXBElement<String> createSchemeTerritory(String value) {
		return new JAXBElement<String>(_SchemeTerritory_QNAME, String.class, null, value);
	}

}
