/*
 * Holds one timestamp of a p7x container as a file name plus its encoded bytes, its ContentInfo,
 * or both. Whichever is missing is derived from the other. Raw bytes that arrive as a full
 * TimeStampResp are reduced to the bare token, and getBufferWithInfocamereHeader rebuilds that
 * wrapper when needed.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;

/**
 * Rappresenta un riferimento temporale all'interno di un file p7x.
 * 
 */
public class P7xTimestamp implements P7xBufferBase {
	private final String fileName;
	private byte[] buffer;
	private ContentInfo contentInfo;
	
	public P7xTimestamp(P7xBuffer buffer) throws IOException {
		this(buffer.getFileName(), buffer.getBuffer());
	}

	public P7xTimestamp(String fileName, byte[] buffer) throws IOException {
		this(fileName, buffer, null);
	}

	public P7xTimestamp(String fileName, ContentInfo contentInfo) throws IOException {
		this(fileName, null, contentInfo);
	}

	public P7xTimestamp(String fileName, byte[] buffer, ContentInfo contentInfo) throws IOException {
		this.fileName = fileName;
		if (buffer != null)
			this.buffer = parseInfocamereHeader(buffer);
		// A given ContentInfo takes precedence. Otherwise it is parsed from the already unwrapped
		// bytes, and if both inputs are null, both fields stay null.
		if (contentInfo != null)
			this.contentInfo = contentInfo;
		else if (this.buffer != null)
			this.contentInfo = ContentInfo.getInstance(this.buffer);
	}
	
	private static byte[] parseInfocamereHeader(byte[] buffer) {
		byte[] cooked = buffer;
		try {
	        // Any failure to read the bytes as a TimeStampResp with a token leaves them unchanged,
	        // so a bare token passes through as is.
	        TimeStampResp tsr = TimeStampResp.getInstance(ASN1Sequence.fromByteArray(buffer));
			if (tsr == null)
				return buffer;
			// memorizza solo il timestamp token senza wrapper
			cooked = tsr.getTimeStampToken().getEncoded("DER");
		} catch (Exception e) {
			// non e' una TimeStampResp: il buffer resta invariato
		}
		return cooked;
	}
	
	@Override
	public String getFileName() {
		return fileName;
	}
	@Override
	public byte[] getBuffer() {
		// The DER encoding is computed once and cached in the field.
		if (buffer == null && contentInfo != null) {
			try {
				buffer =contentInfo.getEncoded("DER");
			} catch (IOException e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}
		return buffer;
	}
	
	public byte[] getBufferWithInfocamereHeader() throws IOException {
        // Wraps the token in a TimeStampResp with status granted, the inverse of the unwrapping
        // done in the constructor.
        PKIStatusInfo status = new PKIStatusInfo(PKIStatus.granted);
		TimeStampResp tsr = new TimeStampResp(status, getContentInfo());
		return tsr.getEncoded("DER");
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}
}
