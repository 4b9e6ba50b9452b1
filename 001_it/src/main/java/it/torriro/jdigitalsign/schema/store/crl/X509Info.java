package it.torriro.jdigitalsign.schema.store.crl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Download information of a CRL: the distribution point reasons, the update
 * time (ms) and the URL.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "X509Info")
public class X509Info {
	@XmlAttribute(name = "DpReasonFlags")
	protected Integer dpReasonFlags;
	@XmlAttribute(name = "UpdateDate")
	protected Long updateDate;
	@XmlAttribute(name = "URL")
	protected String url;

	public Integer getDpReasonFlags() {
		return dpReasonFlags;
	}

	public void setDpReasonFlags(Integer value) {
		this.dpReasonFlags = value;
	}

	public Long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Long value) {
		this.updateDate = value;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String value) {
		this.url = value;
	}

}
