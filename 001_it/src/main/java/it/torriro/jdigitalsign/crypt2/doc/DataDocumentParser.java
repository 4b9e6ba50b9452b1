/*
 * Builds a DocumentInfo of type "type.any" for raw content, from a file or a byte range, without
 * parsing any format. Both public paths end in the private ranged parseFromBuffer, which wraps the
 * bytes in a ContentDataHolder, attaches it to the info, then requests a digest for every
 * algorithm in ContentDataHolder.digestalgs.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class DataDocumentParser extends DocumentParserBase {

	public DataDocumentParser(ServiceFactory sf) {
		super(sf);
	}

	@Override
	public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException {
		DocumentInfo info = new DocumentInfo("type.any", file);

		// The header is reused as the file content only when its length equals the file length;
		// otherwise the whole file is read again from disk.
		if(header != null && header.length == file.length())
			parseFromBuffer(info, header);
		else {
			InputStream is = new FileInputStream(file);
			try {
				parseFromBuffer(info, StreamUtils.readStream(is, -1));
			} finally {
				// Closed in finally so the stream is released even when reading or parsing throws.
				is.close();
			}
		}

		return info;
	}

	@Override
	public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException {
		DocumentInfo info = new DocumentInfo("type.any", buffer.length);
		parseFromBuffer(info, buffer, offset, length);
		return info;
	}

	private void parseFromBuffer(DocumentInfo info, byte[] buffer) throws LocalizedException, IOException {
		parseFromBuffer(info, buffer, 0, buffer.length);
	}

	private void parseFromBuffer(DocumentInfo info, byte[] buffer, int offset, int length) throws LocalizedException, IOException {
		ContentDataHolder dataHolder = new ContentDataHolder(new ContentDataChunks(buffer, offset, length), options.isCacheUnfinishedDigests());
		info.setData(dataHolder);
		// The digest results are discarded here; the calls are made for their effect on the
		// holder, built with the cacheUnfinishedDigests option.
		for(ASN1ObjectIdentifier alg : ContentDataHolder.digestalgs.values())
			dataHolder.getDigestNoCheck(alg);
	}

}
