@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/certStore", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.store.cert;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
