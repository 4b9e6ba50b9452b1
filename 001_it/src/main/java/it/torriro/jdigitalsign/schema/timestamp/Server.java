package it.torriro.jdigitalsign.schema.timestamp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A timestamp account: the element value is the server address, the
 * attributes its protocol and options (psw is kept encrypted).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "value" })
public class Server {
	@XmlValue
	protected String value;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String proto;
	@XmlAttribute
	protected Integer port;
	@XmlAttribute
	protected Boolean policyAdd;
	@XmlAttribute
	protected String policyOID;
	@XmlAttribute
	protected String hash;
	@XmlAttribute
	protected Boolean askPsw;
	@XmlAttribute
	protected Boolean authority;
	@XmlAttribute
	protected String user;
	@XmlAttribute
	protected String psw;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getProto() {
		return proto;
	}

	public void setProto(String value) {
		this.proto = value;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer value) {
		this.port = value;
	}

	public Boolean isPolicyAdd() {
		return policyAdd;
	}

	public void setPolicyAdd(Boolean value) {
		this.policyAdd = value;
	}

	public String getPolicyOID() {
		return policyOID;
	}

	public void setPolicyOID(String value) {
		this.policyOID = value;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String value) {
		this.hash = value;
	}

	public Boolean isAskPsw() {
		return askPsw;
	}

	public void setAskPsw(Boolean value) {
		this.askPsw = value;
	}

	public Boolean isAuthority() {
		return authority;
	}

	public void setAuthority(Boolean value) {
		this.authority = value;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String value) {
		this.user = value;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String value) {
		this.psw = value;
	}

}
