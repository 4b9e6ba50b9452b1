/*
 * Abstract base for an in-memory document of one type, pairing a ServiceFactory with the
 * DocumentInfo it was built from. Subclasses supply type, content, saving, verification and
 * signing, while the base serves bytes from the cached raw data in the info when present and
 * otherwise falls back to saveToStream. Timestamping and encryption work by wrapping this document
 * in a new P7x or CAdES holder, and a flag records whether the document was marked as changed.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.sign.Encryptor;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DocumentHolder {

	protected final ServiceFactory sf;
	protected final DocumentInfo info;

	/**
	 * Set only through markDocumentChanged; false until then.
	 */
	private boolean documentChanged;

	public DocumentHolder(ServiceFactory sf, DocumentInfo info) {
		this.sf = sf;
		this.info = info;
	}

	public abstract DocumentHolder getContent();

	public void setContent(DocumentHolder content) throws LocalizedException {
		throw new LocalizedException("error.unsupportedOperation");
	}

	public abstract String getType();

	public byte[] getBytes(DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		DocumentSaveOptions options = DocumentSaveOptions.getInstance(saveOptions);
		// Serialises through saveToStream when forced or when the info holds no cached chunks;
		// otherwise the cached chunk data is returned unchanged.
		if(options.isForceSaveIgnoreCache() || info.getData() == null || info.getData().getDataNoCheck() == null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			saveToStream(baos, options);
			return baos.toByteArray();
		}
		ContentDataChunks chunks = info.getData().getDataNoCheck();
		return chunks.getChunksData();
	}

	public void saveToFile(File file, DocumentSaveOptions options) throws LocalizedException, IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			saveToStream(os, options);
		} finally {
			os.close();
		}
	}

	public abstract void saveToStream(OutputStream os, DocumentSaveOptions options) throws LocalizedException, IOException;

	/**
	 * Writes the cached raw chunks and returns true, or returns false without writing when no
	 * cached data exists, so a subclass can fall back to its own serializer.
	 */
	protected boolean trySaveInfoToStream(OutputStream os) throws IOException {
		if(info.getData() != null && info.getData().getDataNoCheck() != null) {
			ContentDataChunks chunks = info.getData().getDataNoCheck();
			chunks.write(os);
			return true;
		}
		return false;
	}

	public abstract Verifier buildVerifier(VerifyOptions options) throws LocalizedException;

	public abstract boolean supportsSignType(int type, boolean countersign);

	public abstract Signer createSigner(int type) throws LocalizedException, IOException;

	public abstract boolean isSigned();

	public DocumentRenderer createRenderer() throws LocalizedException {
		throw new LocalizedException("error.renderingUnsupported");
	}

	public boolean supportsTimestamping() {
		return true;
	}

	public Timestamper createTimestamper() throws IOException, LocalizedException {
		// Wraps this document in a new P7x holder and delegates; P7xDocumentHolder overrides this
		// method, so the call does not come back here.
		P7xDocumentHolder p7x = new P7xDocumentHolder(sf, this);
		return p7x.createTimestamper();
	}

	public boolean supportsEncryption() {
		return true;
	}

	public Encryptor createEncryptor() throws LocalizedException, IOException {
		// Encryption goes through a new CAdES signed-document holder built around this document.
		CAdESDocumentHolder cms = CAdESDocumentHolder.createNewSignedDocument(sf, this);
		return cms.createEncryptor();
	}

	public boolean isEncrypted() {
		return false;
	}

	public boolean isFailedToDecrypt() {
		return false;
	}

	public DocumentInfo getInfo() {
		return info;
	}

	public boolean isDocumentChanged() {
		return documentChanged;
	}

	public void markDocumentChanged(boolean documentChanged) {
		this.documentChanged = documentChanged;
	}

}
