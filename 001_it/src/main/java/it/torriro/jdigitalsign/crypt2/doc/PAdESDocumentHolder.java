/*
 * Holds a parsed PDF kept in the shared DocumentInfo and handles saving it, reloading it from its
 * raw bytes and picking signers. Saving first tries the cached info, and otherwise writes the
 * PDDocument to an in-memory locator. When the bytes change, processDocumentChanged reloads them
 * through PAdESDocumentParser, stores the new data, re-parses into the same info and marks the
 * holder changed. Rendering works only when a renderer object is stored in the info.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.st.EnumWriteMode;
import de.intarsys.tools.file.FileTools;
import de.intarsys.tools.locator.ByteArrayLocator;

import it.torriro.biosign.signature.SignerBiosign;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignerPades;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.pades.PadesVerifierFactory;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;
import java.io.OutputStream;

import org.icepdf.core.pobjects.Document;

public class PAdESDocumentHolder extends SignedDocumentHolder {

	public PAdESDocumentHolder(ServiceFactory sf, DocumentInfo info) {
		super(sf, info);
	}

	@Override
	public DocumentHolder getContent() {
		// No nested content holder is exposed for this document type, so callers get null.
		return null;
	}

	@Override
	public void saveToStream(OutputStream os, DocumentSaveOptions _options) throws LocalizedException, IOException {
		// get the document save options
		DocumentSaveOptions options = DocumentSaveOptions.getInstance(_options);

		// try to optimize
		if (!options.isForceSaveIgnoreCache()) {
			// When the cached info can be written as it is, the PDF is not serialized again;
			// forceSaveIgnoreCache skips this shortcut.
			if (trySaveInfoToStream(os)) {
				return;
			}
		}

		// fallback to standard, get the buffer and write
		os.write(forceSaveToBuffer());
	}

	public byte[] forceSaveToBuffer() throws LocalizedException, IOException
	{
		// The locator takes its base name and extension from the info's file name, and the
		// incremental write-mode hint asks for changes to be appended after the existing bytes.
		PDDocument doc = (PDDocument) info.getDocument();
		ByteArrayLocator locator = new ByteArrayLocator(null,FileTools.getBaseName(getInfo().getFileName()),FileTools.getExtension(getInfo().getFileName()));
		doc.setWriteModeHint(EnumWriteMode.INCREMENTAL);
		doc.save(locator, null);
		return locator.getBytes();
	}

	public void forceReloadFromData() throws LocalizedException, IOException {
		// Rebuilds the document and renderer from the stored raw bytes, replacing the in-memory
		// document, so changes not yet written to that data are lost.
		PAdESDocumentParser.PDContent content = loadDocument(info.getData().getData().getChunksData());
		info.setDocument(content.doc);
		info.setRenderer(content.renderer);
	}


	private PAdESDocumentParser.PDContent loadDocument(byte[] parsebuf) throws LocalizedException, IOException {
		try {
			String fileName = info.getFileName();
			DocumentParserOptions options = new DocumentParserOptions();
			// A renderer is prepared again only if one existed before, so a reload keeps rendering
			// available or unavailable as it was.
			options.setParseForRendering(info.getRenderer() != null);
			return PAdESDocumentParser.loadDocument(parsebuf, 0, parsebuf.length, fileName, options);
		}catch (Exception e) {
			// Any loading failure is wrapped, so callers only see LocalizedException or
			// IOException.
			throw new LocalizedException(e);		
		}
	}

	@Override
	public void processDocumentChanged(byte[] data) throws LocalizedException, IOException {
		// reload the document
		PAdESDocumentParser.PDContent content = loadDocument(data);

		// change and re-parse the document
		info.getData().setData(new ContentDataChunks(data));
		// The stored data is replaced first, then the parser refills the same info from the
		// freshly loaded content.
		new PAdESDocumentParser(sf).parseFromDoc(content, data, 0, data.length, info);

		// we have a new document
		markDocumentChanged(true);
	}

	@Override
	public String getType() {
		return "type.pdf";
	}

	public PDDocument getDocument() throws LocalizedException {
		return (PDDocument) info.getDocument();
	}

	@Override
	public Verifier buildVerifier(VerifyOptions options) throws LocalizedException {
		return PadesVerifierFactory.buildVerifier(sf, info, options);
	}

	@Override
	public boolean supportsSignType(int type, boolean countersign) {
		// PAdES and BIOSIGN are always accepted. CAdES is accepted only for an unsigned PDF and
		// not as a countersignature, so a signed PDF asking for CADES gives false.
		return ((!isSigned() && type == SignatureType.CADES && !countersign) || type == SignatureType.PADES || type == SignatureType.BIOSIGN);
	}

	@Override
	public Signer createSigner(int type) throws LocalizedException, IOException {
		// For CAdES the raw PDF is wrapped in a new data holder and a new signed CMS holder, which
		// builds the signer; unknown types give null.
		if (type == SignatureType.CADES) {
			// create a DataDocumentHolder from a buffer
			DataDocumentHolder data = DataDocumentHolder.createNewFromBuffer(sf, info);

			// sign it with cades
			CAdESDocumentHolder cms = CAdESDocumentHolder.createNewSignedDocument(sf, data);
			return cms.createSigner(type);
		} else if (type == SignatureType.PADES) {
			return new SignerPades(sf, this);
		} else if (type == SignatureType.BIOSIGN) {
			return new SignerBiosign(sf, this);
		} else {
			return null;
		}
	}

	@Override
	public DocumentRenderer createRenderer() throws LocalizedException {
		// Without a stored renderer object nothing can be displayed, so an error is raised instead
		// of building a renderer.
		if (getInfo().getRenderer() == null) {
			throw new LocalizedException("error.contentNotAvail");
		}
		return new PAdESDocumentRenderer((Document) getInfo().getRenderer());
	}

}
