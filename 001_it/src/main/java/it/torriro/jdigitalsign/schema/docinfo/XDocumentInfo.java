package it.torriro.jdigitalsign.schema.docinfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The detached information of a document: its content (itself a document
 * info), the digests of its data, its properties and its detached objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "xContent", "xData", "xProperties", "xObjects" })
@XmlRootElement(name = "XDocumentInfo")
public class XDocumentInfo {
	@XmlElement(name = "XContent")
	protected XDocumentInfo.XContent xContent;
	@XmlElement(name = "XData")
	protected XDocumentInfo.XData xData;
	@XmlElement(name = "XProperties")
	protected XProperties xProperties;
	@XmlElement(name = "XObjects")
	protected XObjects xObjects;

	public XDocumentInfo.XContent getXContent() {
		return xContent;
	}

	public void setXContent(XDocumentInfo.XContent value) {
		this.xContent = value;
	}

	public XDocumentInfo.XData getXData() {
		return xData;
	}

	public void setXData(XDocumentInfo.XData value) {
		this.xData = value;
	}

	public XProperties getXProperties() {
		return xProperties;
	}

	public void setXProperties(XProperties value) {
		this.xProperties = value;
	}

	public XObjects getXObjects() {
		return xObjects;
	}

	public void setXObjects(XObjects value) {
		this.xObjects = value;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "xDocumentInfo" })
	public static class XContent {
		@XmlElement(name = "XDocumentInfo", required = true)
		protected XDocumentInfo xDocumentInfo;

		public XDocumentInfo getXDocumentInfo() {
			return xDocumentInfo;
		}

		public void setXDocumentInfo(XDocumentInfo value) {
			this.xDocumentInfo = value;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "xDigests" })
	public static class XData {
		@XmlElement(name = "XDigests", required = true)
		protected XDigests xDigests;

		public XDigests getXDigests() {
			return xDigests;
		}

		public void setXDigests(XDigests value) {
			this.xDigests = value;
		}

	}

}
