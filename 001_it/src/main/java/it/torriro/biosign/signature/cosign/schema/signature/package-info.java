/**
 * Puts every JAXB type in this package into one XML namespace, with namespace-qualified element
 * names.
 */
@XmlSchema(namespace = "http://ws.firmaremota.itagile.it", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.biosign.signature.cosign.schema.signature;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
