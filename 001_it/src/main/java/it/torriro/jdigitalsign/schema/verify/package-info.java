/**
 * Puts this package's JAXB-mapped elements in one XML namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/verifyResult", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.verify;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
