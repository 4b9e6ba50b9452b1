/*
 * Holds a p7x container: its format, an optional original file name, the content buffer and an
 * ordered list of timestamps, which is always a mutable copy and never null.
 * getDigestForNewTimestamp hashes the content together with every timestamp already held.
 * addTimestamp then appends the new token under a derived file name.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;

/**
 * Rappresenta un oggetto p7x con il proprio contenuto e, se presenti, le marche temporali.
 * 
 */
public class P7xObject {
	private P7xFormat format;
    private final String originalFile;
	private final P7xBuffer content;
	private final List<P7xTimestamp> timestamps;
    
	public P7xObject(P7xFormat format, String originalFile,
            P7xBuffer content, Collection<P7xTimestamp> timestamps) {
		super();
		this.format = format;
        this.originalFile = originalFile;
		this.content = content;
		if (timestamps == null || timestamps.size() == 0)
			this.timestamps = new ArrayList<P7xTimestamp>(0);
		else
			this.timestamps = new ArrayList<P7xTimestamp>(timestamps);
    }
	public P7xFormat getFormat() {
		return format;
	}
	public void setFormat(P7xFormat format) {
		this.format = format;
    }
    public String getOriginalFile() {
        return originalFile;
    }
	public P7xBuffer getContent() {
		return content;
	}
	public List<P7xTimestamp> getTimestamps() {
		return timestamps;
	}
    public byte[] getDigestForNewTimestamp(ASN1ObjectIdentifier hashType, ContentDigestsHolder contentDigests) throws Exception {
		P7xDigestCalculator digestCalculator = new P7xDigestCalculator(contentDigests, timestamps);
		// Index timestamps.size() asks for the digest that follows the last existing timestamp.
		byte[] digest = digestCalculator.calculateDigestForTimestamp(hashType, timestamps.size()).getDigest();
		return digest;
	}
	public void addTimestamp(ContentInfo timestamp) throws Exception {
		String fileName = null;
		if (timestamps.size() > 0)
			fileName = timestamps.get(timestamps.size()-1).getFileName();
		// If the previous timestamp has no name, the base name gets one .tsr per existing
		// timestamp plus a final one. For example, content doc.pdf with two unnamed timestamps
		// gives doc.pdf.tsr.tsr.tsr.
		if (fileName == null) {
			if (content != null)
				fileName = content.getFileName();
			if (fileName == null && originalFile != null)
				fileName = originalFile;
			if (fileName != null) {
				for (int i=0; i<timestamps.size(); i++)
					fileName += ".tsr";
			}
		}
		if (fileName != null)
			fileName += ".tsr";
		timestamps.add(new P7xTimestamp(fileName, timestamp));
	}
}
