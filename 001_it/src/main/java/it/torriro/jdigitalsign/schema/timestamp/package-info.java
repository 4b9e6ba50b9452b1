@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/timestamp", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.timestamp;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
