package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.docinfo package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link XDocumentInfo }
	 */
	public XDocumentInfo createXDocumentInfo() {
		return new XDocumentInfo();
	}

	/**
	 * Create an instance of {@link XDocumentInfo.XContent }
	 */
	public XDocumentInfo.XContent createXDocumentInfoXContent() {
		return new XDocumentInfo.XContent();
	}

	/**
	 * Create an instance of {@link XDocumentInfo.XData }
	 */
	public XDocumentInfo.XData createXDocumentInfoXData() {
		return new XDocumentInfo.XData();
	}

	/**
	 * Create an instance of {@link XObjects }
	 */
	public XObjects createXObjects() {
		return new XObjects();
	}

	/**
	 * Create an instance of {@link XObject }
	 */
	public XObject createXObject() {
		return new XObject();
	}

	/**
	 * Create an instance of {@link XDigests }
	 */
	public XDigests createXDigests() {
		return new XDigests();
	}

	/**
	 * Create an instance of {@link XDigest }
	 */
	public XDigest createXDigest() {
		return new XDigest();
	}

	/**
	 * Create an instance of {@link XProperties }
	 */
	public XProperties createXProperties() {
		return new XProperties();
	}

	/**
	 * Create an instance of {@link XProperty }
	 */
	public XProperty createXProperty() {
		return new XProperty();
	}

}
