package it.torriro.jdigitalsign.schema.tsl.types;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * in the it.torriro.jdigitalsign.schema.tsl.types package. 
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static String NS = "http://uri.etsi.org/02231/v2/additionaltypes#";
    private final static QName _MimeType_QNAME = new QName(NS, "MimeType");

    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     */
    @XmlElementDecl(namespace = NS, name = "MimeType")
    public JAXBElement<String> createMimeType(String value) {
        return new JAXBElement<String>(_MimeType_QNAME, String.class, null, value);
    }

}
