@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/documentInfo", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
