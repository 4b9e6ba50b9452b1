@XmlSchema(namespace = "http://provisioning.firmaremota.itagile.it", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.biosign.signature.cosign.schema.provisioning;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
