package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A digest (base64) with its algorithm name and OID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XDigest", propOrder = { "value" })
public class XDigest {
	@XmlValue
	protected byte[] value;
	@XmlAttribute
	protected String alg;
	@XmlAttribute
	protected String oid;

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public String getAlg() {
		return alg;
	}

	public void setAlg(String value) {
		this.alg = value;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String value) {
		this.oid = value;
	}

}
