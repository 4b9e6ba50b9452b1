/*
 * JAXB binding that maps an XML element holding a list of KeyPurposeId children onto a Java list
 * of object identifiers.
 */
package it.torriro.jdigitalsign.schema.tsl.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import xades4j.xml.bind.xades.XmlObjectIdentifierType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtendedKeyUsageType", propOrder = {
        "keyPurposeId"
})
public class ExtendedKeyUsageType {
    @XmlElement(name = "KeyPurposeId", required = true)
    protected List<XmlObjectIdentifierType> keyPurposeId;

    public List<XmlObjectIdentifierType> getKeyPurposeId() {
        // Creates an empty list on first call when nothing was unmarshalled, so this never returns
        // null; callers add items to the returned live list, since no setter exists.
        if (keyPurposeId == null) {
            keyPurposeId = new ArrayList<XmlObjectIdentifierType>();
        }
        return this.keyPurposeId;
    }

}
