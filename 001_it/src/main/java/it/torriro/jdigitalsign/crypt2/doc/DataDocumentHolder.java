/*
 * Holds a generic document that can be written only from the cached data in its DocumentInfo. It
 * has no inner content and never counts as signed. Signing wraps it in a new CAdES signed document
 * and uses that holder's signer, so CAdES is the only type offered.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocVerifierFactory;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Generic data document of any type.
 *
 */
public class DataDocumentHolder extends DocumentHolder {

	public DataDocumentHolder(ServiceFactory sf, DocumentInfo info) {
		super(sf, info);
	}
	
	/**
	 * Create new document from streamable data. 
	 */
	public static DataDocumentHolder createNewFromContent(ServiceFactory sf, ContentDigestsHolder content){
		DocumentInfo data = new DocumentInfo(CommonDocumentTypes.any);
		data.setData(content);
		return new DataDocumentHolder(sf, data);
	}
	
	
	/**
	 * Create new document from info. Info of another type is copied into a new generic data info.
	 */
	public static DataDocumentHolder createNewFromBuffer(ServiceFactory sf, DocumentInfo info){
		// Info already of type any is used as it is. Other info is replaced by a new one that
		// shares the data holder, name, size and subtype, and no other properties are carried
		// over.
		if(CommonDocumentTypes.any.equals(info.getType())) return new DataDocumentHolder(sf, info);
		DocumentInfo data = new DocumentInfo(CommonDocumentTypes.any);
		data.setData(info.getData());
		data.setFileName(info.getFileName());
		data.setSize(info.getSize());
		data.setSubType(info.getSubType());
		return new DataDocumentHolder(sf, data);
	}
	

	@Override
	public void saveToStream(OutputStream os, DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		// This type has no way to rebuild its bytes, so if the cached write does not succeed an
		// error is raised.
		if(trySaveInfoToStream(os)) return;
		
		//no stored content to write
		throw new LocalizedException("error.contentNotAvail");
	}

	@Override
	public DocumentHolder getContent() {
		return null;
	}

	@Override
	public String getType() {
		return CommonDocumentTypes.any;
	}

	@Override
	public Verifier buildVerifier(VerifyOptions options) throws LocalizedException {
		return DocVerifierFactory.buildVerifier(sf, info, options);
	}

	@Override
	public boolean supportsSignType(int type, boolean countersign) {
		return type == SignatureType.CADES;
	}

	@Override
	public Signer createSigner(int type) throws LocalizedException, IOException {
		if(type == SignatureType.CADES){
			// The new CMS wrapper keeps this holder as its detached content, so its signer signs
			// this document's data. Other types return null.
			CAdESDocumentHolder cms = CAdESDocumentHolder.createNewSignedDocument(sf, this);
			
			return cms.createSigner(type);
		}
		return null;
	}

	@Override
	public boolean isSigned() {
		return false;
	}

}
