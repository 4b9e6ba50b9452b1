package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsStreamCalculator;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObject;
import it.torriro.jdigitalsign.crypt2.doc.detached.DetachedObjects;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.p7x.DetachedP7xSerializer;
import it.torriro.jdigitalsign.crypt2.p7x.MimeP7xSerializer;
import it.torriro.jdigitalsign.crypt2.p7x.P7xBuffer;
import it.torriro.jdigitalsign.crypt2.p7x.P7xDigestCalculator;
import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.jdigitalsign.crypt2.p7x.P7xObject;
import it.torriro.jdigitalsign.crypt2.p7x.P7xSerializer;
import it.torriro.jdigitalsign.crypt2.p7x.P7xSerializerStreaming;
import it.torriro.jdigitalsign.crypt2.p7x.P7xTimestamp;
import it.torriro.jdigitalsign.crypt2.p7x.TsdP7xSerializer;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.tsp.TSTInfo;

/**
 * Document parser for P7X/TSD files.
 */
public class P7xDocumentParser extends DocumentParserBase {

	/**
	 * Byte sequence that marks the TSD format. It may start anywhere from offset 0 up to
	 * _TSD_P7X_HEADER_MAX_OFFSET - 1 of the header.
	 */
	private static final byte[] _TSD_P7X_HEADER = {
		0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x09, 0x10, 0x01, 0x1f
	};

	/**
	 * The maximum offset at which _TSD_P7X_HEADER is searched, within
	 * the first 32 bytes of the header.
	 */
	private static final int _TSD_P7X_HEADER_MAX_OFFSET = 32 - _TSD_P7X_HEADER.length;

	/**
	 * P7X files stored in MIME format have the "mime-version" header
	 * as first element; no space before the header.
	 */
	private static final char[] _P7X_FILE_HEADER = {
		'm', 'i', 'm', 'e', '-', 'v', 'e', 'r', 's', 'i', 'o', 'n'
	};

	/**
	 * File formats for P7X files handled by this class.
	 */
	public static enum P7xHeaderFormat {
		TSD(TsdP7xSerializer.class),
		MIME(MimeP7xSerializer.class),
		DETACHED(DetachedP7xSerializer.class);

		private final Class<? extends P7xSerializer> serializer;

		P7xHeaderFormat(Class<? extends P7xSerializer> serializer) {
			this.serializer = serializer;
		}

		public Class<? extends P7xSerializer> getSerializer() {
			return serializer;
		}

		public P7xSerializer createSerializer() {
			try {
				return serializer.newInstance();
			} catch (Exception e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
		}
	}

	private static P7xHeaderFormat checkHeader(byte[] header) {
		// check for tsd p7x header
		if (header.length >= _TSD_P7X_HEADER.length) {
			// With an 11-byte sequence the maximum offset is 21, so a 32-byte header tries start
			// offsets 0..20. A shorter header tries fewer.
			int len = Math.min(header.length - _TSD_P7X_HEADER.length, _TSD_P7X_HEADER_MAX_OFFSET);
			for (int i = 0; i < len; i++) {
				boolean found = true;
				for (int j = 0; j < _TSD_P7X_HEADER.length; j++) {
					if (header[i + j] != _TSD_P7X_HEADER[j]) {
						found = false;
						break;
					}
				}
				if (found) {
					return P7xHeaderFormat.TSD;
				}
			}
		}

		// check for P7X file header
		if (header.length >= _P7X_FILE_HEADER.length) {
			boolean found = true;
			for (int i = 0; i < _P7X_FILE_HEADER.length; i++) {
				// Case-insensitive match on the raw bytes, and only at offset 0.
				if (Character.toLowerCase(header[i]) != _P7X_FILE_HEADER[i]) {
					found = false;
					break;
				}
			}
			if (found) {
				return P7xHeaderFormat.MIME;
			}
		}

		// default
		return P7xHeaderFormat.DETACHED;
	}

	/**
	 * Constructor.
	 */
	public P7xDocumentParser(ServiceFactory sf) {
		super(sf);
	}

	@Override
	public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException {
		// check the P7X header type
		P7xHeaderFormat format = checkHeader(header);

		// prepare document info
		DocumentInfo info = new DocumentInfo("type.p7x", file);

		// check for a streaming P7X type
		if (P7xSerializerStreaming.class.isAssignableFrom(format.getSerializer())) {
			InputStream stream;
			// When the whole file fits in the header bytes, they are reused and the file is not
			// opened again. parseFromStream closes either stream.
			if (info.getSize() == header.length) {
				stream = new ByteArrayInputStream(header);
			} else {
				stream = new FileInputStream(file);
			}

			DocumentInfo parsed = parseFromStream(
					(P7xSerializerStreaming) format.createSerializer(), info, stream);

			// A null result means the streaming parse failed, so the file is retried below with
			// the detached serializer.
			if (parsed != null) {
				return parsed;
			}
		}

		// use the generic serializer
		format = P7xHeaderFormat.DETACHED;
		P7xSerializer serializer = format.createSerializer();

		// try to parse the file
		P7xObject p7x;

		try {
			// This path computes no digests, so the holder starts empty. Any load failure returns
			// null instead of throwing.
			p7x = serializer.loadFile(file);
			info.setData(new ContentDigestsHolder());
		} catch (Exception e) {
			// failed to parse
			return null;
		}

		parseCommon(info, p7x, true);

		// done
		return info;
	}

	@Override
	public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException {
		// check the P7X header type
		P7xHeaderFormat format = checkHeader(Arrays.copyOfRange(buffer, offset,
				offset + Math.min(length, _TSD_P7X_HEADER_MAX_OFFSET + _TSD_P7X_HEADER.length)));

		if (!P7xSerializerStreaming.class.isAssignableFrom(format.getSerializer())) {
			// only streaming formats are parsed from a buffer
			return null;
		}

		// prepare document info
		DocumentInfo info = new DocumentInfo("type.p7x", buffer.length);

		return parseFromStream(
				(P7xSerializerStreaming) format.createSerializer(), info,
				new ByteArrayInputStream(buffer, offset, length));
	}

	/**
	 * Returns null on any parse failure. The stream is always closed.
	 */
	private DocumentInfo parseFromStream(P7xSerializerStreaming serializer, DocumentInfo info,
			InputStream stream) throws LocalizedException, IOException {
		// create digest object holders, calculator ...
		P7xObject p7x;

		try {
			// use a streaming calculator of digests
			ContentDigestsStreamCalculator digestCalculator = new ContentDigestsStreamCalculator();

			// load the document, using the digester stream (takes care
			// of digests)
			InputStream digestStream = digestCalculator.newDigester(stream);
			// Loading must read through digestStream, since the digests are computed from the
			// bytes it passes on. finishDigester is valid only after the load has consumed them.
			p7x = serializer.loadStream(digestStream);

			// collect the digests
			ContentDigestsHolder dataDigetst = digestCalculator.finishDigester();
			info.setData(dataDigetst);
		} catch (Exception e) {
			// failed to parse
			return null;
		} finally {
			// close input stream
			stream.close();
		}

		parseCommon(info, p7x, true);

		// done
		return info;
	}

	/**
	 * When parseContent is false, info must already hold its content, because content.getData() is
	 * read below.
	 */
	public void parseCommon(DocumentInfo info, P7xObject p7x, boolean parseContent) throws LocalizedException, IOException {
		// make the p7x object available
		info.setDocument(p7x);
		info.setProperty(PropertyType.FORMAT, p7x.getFormat().name());

		// check the content format
		if (parseContent) {
			AutomaticDocumentParser contentParser = new AutomaticDocumentParser(sf,
					new String[]{"type.p7x"}, null);
			DocumentParserOptions options = contentParser.getOptions();
			getOptions().copyTo(options);
			// The caller's options are copied first, so this setting always overrides theirs.
			options.setCacheUnfinishedDigests(true);
			DocumentInfo content = contentParser.parseFromBuffer(p7x.getContent().getBuffer());
			info.setContent(content);
		}

		// prepare the digest calculator for timestamps
		DocumentInfo content = info.getContent();
		DetachedObjects detachedTimestamps = new DetachedObjects();

		List<P7xTimestamp> timestamps = p7x.getTimestamps();

		P7xDigestCalculator digestCalculator = new P7xDigestCalculator(content.getData(), timestamps);
		// Exactly one DetachedObject is added per timestamp, even when its parse fails. The
		// objects therefore stay in timestamp order.
		for (int i = 0; i < timestamps.size(); i++) {
			P7xTimestamp timestamp = timestamps.get(i);

			ContentDigestsHolder detachedTimestampData = new ContentDigestsHolder();
			DetachedObject detachedTimestamp = new DetachedObject(detachedTimestampData);

			ContentInfo contentInfo = timestamp.getContentInfo();
			try {
				// parse the cms containing the TSTInfo, to get its content
				TSTInfo token;
				try {
					CAdESDocumentParser parser = new CAdESDocumentParser(sf);
					parser.getOptions().setKeepContentAttached(true);
					DocumentInfo documentInfo = parser.parseFromCms(contentInfo);
					token = TSTInfo.getInstance(documentInfo.getContent().getData().getData().getChunksData());
				} catch (Exception e) {
					throw new LocalizedException(
							"validation.tst_parse", e, new Object[]{e.getLocalizedMessage()});
				}

				// calculate the digest
				try {
					ASN1ObjectIdentifier digestAlg = token.getMessageImprint().getHashAlgorithm().getAlgorithm();
					// The digest algorithm comes from the token's own message imprint. Index i
					// selects the timestamp whose digest is computed.
					detachedTimestampData.setDigest(digestAlg, digestCalculator.calculateDigestForTimestamp(digestAlg, i));
				} catch (Exception e) {
					// A LocalizedException is passed on unchanged. Anything else is wrapped as
					// "validation.tst_parse".
					if (e instanceof LocalizedException) {
						throw (LocalizedException) e;
					} else {
						throw new LocalizedException(
								"validation.tst_parse", e, new Object[]{e.getLocalizedMessage()});
					}
				}

			} catch (LocalizedException e) {
				// failed to parse the cms, or to calculate the digest
				detachedTimestamp.setProperty(PropertyType.EXCEPTION, e);
			}

			// assign the content
			PropertyType.setCmsContent(detachedTimestamp, contentInfo);
			detachedTimestamps.addContentPiece(detachedTimestamp);
		}

		// set the timestamps
		info.setObjects(detachedTimestamps);
	}

	public DocumentInfo createNew(DocumentInfo detachedContent) throws LocalizedException, IOException {
		DocumentInfo info = new DocumentInfo("type.p7x");

		// compute the new name and identifier
		String contentFileName = "undefined";
		// A null or empty name leaves the P7X file name unset and uses "undefined" as the inner
		// name.
		if (detachedContent.getFileName() != null && !"".equals(detachedContent.getFileName())) {
			contentFileName = detachedContent.getFileName();
			info.setFileName(contentFileName + ".p7x");
		}

		// keep only the name part of the path
		contentFileName = new File(contentFileName).getName();

		// create the P7X object
		P7xBuffer p7xContent = new P7xBuffer(contentFileName, detachedContent.getData().getData().getChunksData());
		// Only the last path part is used, for example "/tmp/a.pdf" gives inner name "a.pdf" and
		// "a.pdf.p7x". The info file name keeps the full path.
		P7xObject p7x = new P7xObject(P7xFormat.DS, contentFileName + ".p7x", p7xContent, null);

		// set the document infos
		info.setContent(detachedContent);

		// parse the common infos
		parseCommon(info, p7x, false);

		// done
		return info;
	}

}
