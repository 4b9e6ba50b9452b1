package it.torriro.jdigitalsign.crypt2.verify.doc.cms;

import java.util.Date;

/**
 * Generic data of a signature, gathered during verification, which the attribute parsers use.
 */
public class AttributeData {

	private Date timestamp;

	/**
	 * @return the time of the signature timestamp, null if none was verified
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
