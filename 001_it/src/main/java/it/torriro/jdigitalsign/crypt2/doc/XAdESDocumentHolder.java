/*
 * Holds an XML document as a DOM tree stored in the document info and serializes it back to bytes.
 * Saving uses the cached info bytes unless forced, otherwise it writes the DOM through a JAXP
 * transformer. After an edit, processDocumentChanged serializes the DOM, stores the bytes as the
 * new data and reruns the XAdES parser, so the subtype, signature list and signed flag match the
 * tree.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.xades.SignerXades;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.xades.XadesVerifierFactory;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XAdESDocumentHolder extends SignedDocumentHolder {
	/**
	 * One factory shared by all instances; each save obtains a fresh transformer from it.
	 */
	private static final TransformerFactory tf = TransformerFactory.newInstance();
	
	public XAdESDocumentHolder(ServiceFactory sf, DocumentInfo info) {
		super(sf, info);
	}

	@Override
	public DocumentHolder getContent() { return null; }

	@Override
	public String getType() {
		return "type.xml";
	}
	
	@Override
	public void saveToStream(OutputStream os, DocumentSaveOptions _options) throws LocalizedException, IOException {
		DocumentSaveOptions options = DocumentSaveOptions.getInstance(_options);
		
		// When trySaveInfoToStream returns false, control falls through to serializing the DOM.
		if(!options.isForceSaveIgnoreCache()) {
			if(trySaveInfoToStream(os)) return;
		}
		
		forceSaveToStream(os);
	}
	
	public void forceSaveToStream(OutputStream os) throws LocalizedException, IOException {
		try {
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(getDocument()), new StreamResult(os));
		} catch(Exception e) {
			// The cause chain is unwrapped so a LocalizedException or IOException surfaces with
			// its own type; any other failure becomes an unexpected exception.
			Throwable root = ExceptionUtils.getRootCause(e);
			if(root instanceof LocalizedException) throw (LocalizedException)root;
			if(root instanceof IOException) throw (IOException)root;
			throw UnexpectedException.makeUnexpectedException(e);
		}			
	}

	@Override
	public void processDocumentChanged(byte[] data) throws LocalizedException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		forceSaveToStream(baos);
		
		// The data is replaced before reparsing, so the info's bytes and its DOM describe the same
		// content when the parser reads it.
		info.setData(new ContentDataHolder(new ContentDataChunks(baos.toByteArray())));
		
		(new XAdESDocumentParser(sf)).parseFromDocument(info, getDocument());

		markDocumentChanged(true);
	}

	public Document getDocument() throws LocalizedException {
		return (Document)info.getDocument();
	}

	@Override
	public Verifier buildVerifier(VerifyOptions options) throws LocalizedException {
		return XadesVerifierFactory.buildVerifier(sf, info, options);
	}

	@Override
	public boolean supportsSignType(int type, boolean countersign) {
		// Only an unsigned document can be signed, only as CAdES or XAdES, and never as a
		// countersignature.
		return !isSigned() && !countersign && ((type == SignatureType.CADES) || (type == SignatureType.XADES));
	}

	@Override
	public Signer createSigner(int type) throws LocalizedException, IOException {
		// CAdES signing wraps the current bytes in a new data holder, builds a CAdES signed
		// document around them and delegates to that document's signer.
		if(type == SignatureType.CADES) {
			DataDocumentHolder data = DataDocumentHolder.createNewFromBuffer(sf, info);
			CAdESDocumentHolder cms = CAdESDocumentHolder.createNewSignedDocument(sf, data);
			return cms.createSigner(type);
		}
		
		if(type == SignatureType.XADES) {
			return new SignerXades(sf, this);
		}
		
		// Any other type yields null.
		return null;
	}

}
