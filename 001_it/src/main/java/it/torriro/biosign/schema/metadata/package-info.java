/**
 * Sets the namespace for every element bound in this package, and the qualified form makes local
 * child elements carry that namespace too.
 */
@XmlSchema(namespace = "http://www.biosign.it/BioSign", elementFormDefault = XmlNsForm.QUALIFIED)
package it.torriro.biosign.schema.metadata;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
