/*
 * Reads and writes p7x containers in the RFC 5544 TimeStampedData format, where the content and
 * its timestamp tokens sit in one DER-encoded ContentInfo. Loading parses and validates that
 * structure, then turns the embedded content and each TimeStampAndCRL into a P7xObject of format
 * TSD. Saving rebuilds the structure from such an object. The file methods only open and close
 * streams around the stream methods.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.Evidence;
import org.bouncycastle.asn1.cms.TimeStampAndCRL;
import org.bouncycastle.asn1.cms.TimeStampTokenEvidence;
import org.bouncycastle.asn1.cms.TimeStampedData;

/**
 * Classe per il caricamento e il salvataggio di file in formato TSD (RFC5544).
 * 
 */
public class TsdP7xSerializer implements P7xSerializerStreaming {

	@Override
	public P7xObject loadFile(File file) throws IOException, LocalizedException {
	    InputStream is = new FileInputStream(file);
	    try {
            return loadStream(is);
        }
        finally {
            is.close();
        }
    }

	@Override
	public P7xObject loadStream(InputStream is) throws IOException, LocalizedException {
		// Only the first ASN.1 object in the stream is read; anything after it is ignored.
		ASN1InputStream ais = new ASN1InputStream(is);
		TimeStampedDataRfc5544 tsd;
		try {
		    ContentInfo contentInfo = ContentInfo.getInstance(ais.readObject());
		    tsd = new TimeStampedDataRfc5544(contentInfo);
		} catch (IOException ioe) {
			throw ioe;
		} catch (LocalizedException le) {
			throw le;
		} catch (Exception e) {
			throw new LocalizedException("error.p7xInvalid", e);
		}
		tsd.check();
		TimeStampedData tsdInfo = tsd.getTimeStampedData();
		String fileName = null;
		if (tsdInfo.getMetaData() != null && tsdInfo.getMetaData().getFileName() != null)
		    fileName = tsdInfo.getMetaData().getFileName().getString();
		P7xBuffer content = new P7xBuffer(fileName, tsdInfo.getContent() == null ? null : tsdInfo.getContent().getOctets());
		
        List<P7xTimestamp> timestamps = null;
		TimeStampAndCRL[] timestampsAsn1 = tsdInfo.getTemporalEvidence().getTstEvidence().toTimeStampAndCRLArray();
		if (timestampsAsn1 != null && timestampsAsn1.length > 0) {
			timestamps = new ArrayList<P7xTimestamp>(timestampsAsn1.length);
			// Timestamp names grow by one .tsr each: metadata name doc.pdf gives doc.pdf.tsr, then
			// doc.pdf.tsr.tsr. Without a metadata name they stay null.
			String tsfileName = fileName == null ? null : fileName;
			for (TimeStampAndCRL ts: timestampsAsn1) {
			    if (tsfileName != null)
			        tsfileName += ".tsr";
		        timestamps.add(new P7xTimestamp(tsfileName, ts.getTimeStampToken()));
		    }
		}
        // P7xObject turns a null timestamps list into an empty one. No original file name is
        // recorded.
        P7xObject p7x = new P7xObject(P7xFormat.TSD, null, content, timestamps);

        return p7x;
	}

	@Override
	public void saveFile(File file, P7xObject p7x) throws IOException, LocalizedException {
		OutputStream os = new FileOutputStream(file);
		try {
			saveStream(os, p7x);
		} finally {
			os.close();
		}
	}

	@Override
	public void saveStream(OutputStream os, P7xObject p7x) throws IOException, LocalizedException {
		// Only objects already in TSD format are accepted; any other format raises an unexpected
		// exception.
		if (!P7xFormat.TSD.equals(p7x.getFormat()))
			throw UnexpectedException.makeUnexpectedException(null);
		ASN1OctetString content = p7x.getContent().getBuffer() == null ? null : new DEROctetString(p7x.getContent().getBuffer());
		TimeStampAndCRL[] tstEvidence = new TimeStampAndCRL[p7x.getTimestamps().size()];
		int i = 0;
		for (P7xTimestamp timestamp: p7x.getTimestamps()) {
			tstEvidence[i++] = new TimeStampAndCRL(timestamp.getContentInfo());
		}
		// No data URI and no metadata are written, so a file name read from the metadata is not
		// saved back. Null content yields a structure without embedded content.
		TimeStampedData tsdInfo = new TimeStampedData(null, null, content, new Evidence(new TimeStampTokenEvidence(tstEvidence)));
		TimeStampedDataRfc5544 tsd = new TimeStampedDataRfc5544(tsdInfo);
		os.write(tsd.getContentInfo().getEncoded("DER"));
	}
}
