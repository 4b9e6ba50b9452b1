/*
 * Wraps an RFC 5544 TimeStampedData together with the ContentInfo that carries it, building either
 * one from the other.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.TimeStampedData;

/**
 * Classe di accesso al TimeStampedData, utilizzata per memorizzare un riferimento
 * temporale all'interno della busta p7s del p7x.
 * 
 */
public class TimeStampedDataRfc5544 {
	private ContentInfo contentInfo;
	private TimeStampedData timeStampedData;
	
	public TimeStampedDataRfc5544(ContentInfo contentInfo) throws LocalizedException {
		// Any ContentInfo whose content type is not timestampedData is rejected with
		// error.p7xInvalid before its content is parsed.
		if (!CMSObjectIdentifiers.timestampedData.equals(contentInfo.getContentType()))
			throw new LocalizedException("error.p7xInvalid");
		this.contentInfo = contentInfo;
		this.timeStampedData = TimeStampedData.getInstance(contentInfo.getContent());
	}
	
	public TimeStampedDataRfc5544(TimeStampedData timeStampedData) {
		this.timeStampedData = timeStampedData;
		this.contentInfo = new ContentInfo(CMSObjectIdentifiers.timestampedData, timeStampedData);
	}
	
	public ContentInfo getContentInfo() {
		return contentInfo;
	}
	
	public TimeStampedData getTimeStampedData() {
		return timeStampedData;
	}
	
	public void check() throws LocalizedException {
		// Loaders call this to require timestamp token evidence, which the serializer then reads
		// as the list of timestamps.
		if (timeStampedData.getTemporalEvidence().getTstEvidence() == null)
			throw new LocalizedException("error.p7xInvalid");
	}
}
