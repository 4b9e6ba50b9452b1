package it.torriro.jdigitalsign.schema.docinfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XDigests", propOrder = { "xDigest" })
public class XDigests {
	@XmlElement(name = "XDigest")
	protected List<XDigest> xDigest;

	/**
	 * Gets the value of the xDigest property.
	 * 
	 */
	public List<XDigest> getXDigest() {
		if (xDigest == null) {
			xDigest = new ArrayList<XDigest>();
		}
		return this.xDigest;
	}

}
