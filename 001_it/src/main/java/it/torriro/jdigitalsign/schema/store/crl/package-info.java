@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/crlStore", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.store.crl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
