/**
 * Default namespace for the activation request and response elements, with local child elements
 * qualified as well.
 */
@XmlSchema(namespace = "http://www.torriro.it/wr/activatorBioSign", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.biosign.schema.webreg;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
