@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/devices", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.devices;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
