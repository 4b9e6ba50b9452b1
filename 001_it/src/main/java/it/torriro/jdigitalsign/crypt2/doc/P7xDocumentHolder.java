/*
 * Holds a P7x container around an inner content document kept in its own DocumentHolder. It is
 * built either from a parsed DocumentInfo, whose content info the factory turns into a holder, or
 * around an existing holder, for which a new P7x info is created. Saving uses the cached raw data
 * or the format's serializer; signing is not offered, and timestamping goes through
 * P7xTimestamper.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.jdigitalsign.crypt2.p7x.P7xObject;
import it.torriro.jdigitalsign.crypt2.p7x.P7xSerializer;
import it.torriro.jdigitalsign.crypt2.p7x.P7xSerializerFactory;
import it.torriro.jdigitalsign.crypt2.p7x.P7xSerializerStreaming;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.timestamp.P7xTimestamper;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.p7x.P7xVerifierFactory;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class P7xDocumentHolder extends ModifableDocumentHolder {

	private final DocumentHolder content;

	public P7xDocumentHolder(ServiceFactory sf, DocumentInfo info) throws LocalizedException {
		super(sf, info);
		// The inner holder type comes from the content info's type string via
		// DocumentHolderFactory, so an unknown type makes construction fail.
		this.content = DocumentHolderFactory.create(sf, info.getContent());
	}

	public P7xDocumentHolder(ServiceFactory sf, DocumentHolder content) throws IOException, LocalizedException {
		super(sf, createDocumentFromContent(sf, content));
		this.content = content;
	}

	public static DocumentInfo createDocumentFromContent(ServiceFactory sf, DocumentHolder content) throws IOException, LocalizedException {
		return new P7xDocumentParser(sf).createNew(content.getInfo());
	}

	@Override
	public void processDocumentChanged(byte[] data) throws LocalizedException, IOException {
		// Re-parses the P7x object already held in the info back into that info, then sets the
		// changed flag; the data argument is not read.
		new P7xDocumentParser(sf).parseCommon(info, getP7x(), false);
		markDocumentChanged(true);
	}

	@Override
	public DocumentHolder getContent() {
		return content;
	}

	@Override
	public String getType() {
		return "type.p7x";
	}

	@Override
	public void saveToFile(File file, DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		// Writes the file with the format's serializer, without reading the save options or the
		// cached raw data that saveToStream prefers.
		P7xObject p7x = (P7xObject)info.getDocument();
		P7xSerializer serializer = P7xSerializerFactory.createSerializer(p7x.getFormat());
		serializer.saveFile(file, p7x);
	}

	@Override
	public void saveToStream(OutputStream os, DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		DocumentSaveOptions options = DocumentSaveOptions.getInstance(saveOptions);
		if(options.isForceSaveIgnoreCache() || !trySaveInfoToStream(os)) {
			P7xObject p7x = (P7xObject)info.getDocument();
			P7xSerializer serializer = P7xSerializerFactory.createSerializer(p7x.getFormat());
			// Only streaming serializers can write to an OutputStream; other formats fail here
			// with error.p7xSaveToStream and have to go through saveToFile.
			if(!(serializer instanceof P7xSerializerStreaming))
				throw new LocalizedException("error.p7xSaveToStream");
			((P7xSerializerStreaming)serializer).saveStream(os, p7x);
		}
	}

	@Override
	public Verifier buildVerifier(VerifyOptions options) throws LocalizedException {
		return P7xVerifierFactory.buildVerifier(sf, info, options);
	}

	@Override
	public boolean supportsSignType(int type, boolean countersign) {
		return false;
	}

	@Override
	public Signer createSigner(int type) throws LocalizedException, IOException {
		return null;
	}

	@Override
	public boolean isSigned() {
		return false;
	}

	@Override
	public Timestamper createTimestamper() throws IOException, LocalizedException {
		return new P7xTimestamper(sf, this);
	}

	public P7xObject getP7x() throws LocalizedException {
		return (P7xObject)info.getDocument();
	}

	public P7xFormat getFormat() throws LocalizedException {
		return getP7x().getFormat();
	}

	public void setFormat(P7xFormat format) throws LocalizedException {
		getP7x().setFormat(format);
	}

}
