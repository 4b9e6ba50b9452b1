package it.torriro.jdigitalsign.schema;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Common superclass of the verify result types.
 */
@XmlTransient
public abstract class VerifyBase {

}
