/**
 * Binds every JAXB class in this package to the additional-types namespace, qualifying child
 * elements with it.
 */
@XmlSchema(namespace = "http://uri.etsi.org/02231/v2/additionaltypes#", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.tsl.types;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
