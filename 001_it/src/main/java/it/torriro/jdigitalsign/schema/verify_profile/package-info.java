/**
 * Places every element of the verify_profile binding classes in this namespace and qualifies local
 * elements with it as well.
 */
@XmlSchema(namespace = "http://www.torriro.it/jdigitalsign/verifyProfile", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.jdigitalsign.schema.verify_profile;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
