/*
 * Recognises CMS input and turns it into a DocumentInfo. Files and buffers are decoded to a
 * ContentInfo and passed to parseFromCms. That method decrypts enveloped data, wraps bare data in
 * signed data with no signers, builds a CMSSignedDataEx and links the content document, which is
 * either the detached one given or the one embedded in the CMS. A failed decryption is recorded as
 * properties instead of thrown. createNewSignedDocument runs the same path to build a new empty
 * signature container.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.utils.ExceptionUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.SignerInformation;

public class CAdESDocumentParser extends DocumentParserBase {

	/**
	 * When set, it is used as the content and any embedded content is ignored.
	 */
	private DocumentInfo detachedContent;

	public CAdESDocumentParser(ServiceFactory sf) {
		super(sf);
	}
	
	public CAdESDocumentParser(ServiceFactory sf, DocumentInfo detachedContent) {
		super(sf);
		this.detachedContent = detachedContent;
	}

	public DocumentInfo getDetachedContent() {
		return detachedContent;
	}

	public void setDetachedContent(DocumentInfo detachedContent) {
		this.detachedContent = detachedContent;
	}
	
	@Override
	public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException {
		// CMS starts with the ASN.1 SEQUENCE tag 0x30; any other first byte returns null, meaning
		// "not CMS".
		boolean isCms = header.length>=1 && header[0]==0x30;
		if(isCms){
			//check that this is a valid file
			DocumentInfo info = new DocumentInfo(CommonDocumentTypes.cms, file);
			// If the header already holds the whole file, the file is not read a second time.
			if(info.getSize()==header.length){
				//we already have a valid buffer here, we don't need to parse content twice.
				return parseFromBuffer(info, header);
			}else{
				//we need to read file contents (if it's valid)
				InputStream is = new FileInputStream(file);
				try {
					return parseFromBuffer(info, StreamUtils.readStream(is, -1));
				} finally {
					is.close();
				}
			}
		}else{
			return null;
		}
	}
	
	
	@Override
	public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException {
		boolean isCms = buffer.length>=1 && buffer[offset]==0x30;
		if(isCms){
			DocumentInfo info = new DocumentInfo(CommonDocumentTypes.cms, buffer.length);
			return parseFromBuffer(info, buffer, offset, length);
		}else{
			return null;
		}
	}
	
	private DocumentInfo parseFromBuffer(DocumentInfo info, byte[] buffer)  throws LocalizedException, IOException{
		return parseFromBuffer(info, buffer, 0, buffer.length);
	}
	
	private DocumentInfo parseFromBuffer(DocumentInfo info, byte[] buffer, int offset, int length) throws LocalizedException, IOException{
		final ContentInfo contentInfo;
		try{
			// Any decoding failure returns null rather than throwing, and data is attached to info
			// only after decoding succeeded.
			contentInfo = parseCmsFromBuffer(buffer, offset, length);
		}catch(Exception e){
			return null;
		}
		// The original bytes are kept as the document's data.
		ContentDataHolder dataHolder = new ContentDataHolder(new ContentDataChunks(buffer, offset, length), options.isCacheUnfinishedDigests());
		info.setData(dataHolder);
		
		return parseFromCms(info, contentInfo);
	}
	
	private static ContentInfo parseCmsFromBuffer(byte[] buffer, int offset, int length) throws IOException {
		ASN1InputStream ais = new ASN1InputStream(new ByteArrayInputStream(buffer, offset, length));
		try{
			// Only the first ASN.1 object is read; any bytes after it are ignored.
			ContentInfo contentInfo = ContentInfo.getInstance(ais.readObject());
			return contentInfo;
		}finally{
			ais.close();
		}
	}
	
	public DocumentInfo parseFromCms(ContentInfo contentInfo) throws LocalizedException, IOException{
		return parseFromCms(new DocumentInfo(CommonDocumentTypes.cms), contentInfo);
	}
	
	private DocumentInfo parseFromCms(DocumentInfo info, ContentInfo contentInfo) throws LocalizedException, IOException{
		Boolean isEncrypted = Boolean.FALSE;
		boolean isFailedToDecrypt = false;
		// The detached envelope is stored before decrypting, so recipient data is kept even if
		// decryption fails.
		if(contentInfo.getContentType().equals(CMSObjectIdentifiers.envelopedData)){
			//this is cms enveloped data, encrypted by recipients certificates
			CAdESDocumentDecryptor decryptor = new CAdESDocumentDecryptor(sf);
			info.setProperty(PropertyType.DETACHED_ENVELOPE, decryptor.createDetachedEnvelope(contentInfo));
			isEncrypted = Boolean.TRUE;
			try {
				contentInfo = decryptor.decryptCmsEnvelope(contentInfo);
			    info.setProperty(PropertyType.DECRYPTION_CERT, decryptor.getDecryptionCert());
			} catch (Exception e) {
				// Searches the cause chain for a LocalizedException to keep its message; otherwise
				// it wraps the error itself.
				LocalizedException l = ExceptionUtils.findExceptionChain(e, LocalizedException.class);
				if(l==null){
					l = new LocalizedException("error.faildeToDecrypt", e, new Object[]{e.getLocalizedMessage()});
				}
			    info.setProperty(PropertyType.IS_FAILED_TO_DECRYPT, Boolean.TRUE);
			    info.setProperty(PropertyType.EXCEPTION, l);
			    isFailedToDecrypt = true;
			    
			    // After a failure, empty data is used so parsing goes on. The result is signed
			    // data with no signers, and no content is linked below.
			    BEROctetString string = new BEROctetString(new byte[]{});
				contentInfo = new ContentInfo(CMSObjectIdentifiers.data, string);
			}
		}
		info.setProperty(PropertyType.IS_ENCRYPTED, isEncrypted);
			
		// Bare data is wrapped in signed data with no signers, so every accepted input ends in the
		// signed-data branch.
		if(contentInfo.getContentType().equals(CMSObjectIdentifiers.data)) contentInfo = createNewSignedContent(contentInfo);
		
		if(contentInfo.getContentType().equals(CMSObjectIdentifiers.signedData)){
			CMSSignedDataEx cms;
			try {
				cms = new CMSSignedDataEx(contentInfo);
			} catch (Exception e) {
				throw UnexpectedException.makeUnexpectedException(e);
			}
			
			info.setDocument(cms);
			PropertyType.setCmsContent(info, cms);

			DocumentInfo content = null;
			// Detached content takes priority; otherwise embedded content is used if present.
			if(detachedContent!=null){
				content = detachedContent;
			}else if(cms.getSignedData().getEncapContentInfo()!=null && cms.getSignedData().getEncapContentInfo().getContent()!=null){
				//attached content
				byte[] contentBytes = ((ASN1OctetString)cms.getSignedData().getEncapContentInfo().getContent()).getOctets();
				// With the option set, embedded bytes are parsed as nested p7x or CMS documents
				// using a copy of this parser's options. Otherwise they are treated as generic
				// data.
				if(getOptions().isParseContentDocuent()){
					AutomaticDocumentParser contentParser = new AutomaticDocumentParser(sf, new String[]{CommonDocumentTypes.p7x,CommonDocumentTypes.cms}, null);
					DocumentParserOptions options = contentParser.getOptions();
					getOptions().copyTo(options);
					content = contentParser.parseFromBuffer(contentBytes);
				}else{
					content = new DataDocumentParser(sf).parseFromBuffer(contentBytes); //only do the simple parsing here.
				}
			}
			
			
			Collection signers = cms.getSignerInfos().getSigners();
			// Zero signer infos, as in freshly wrapped data, marks the document as unsigned.
			info.setProperty(PropertyType.IS_SIGNED, signers.size()==0 ? Boolean.FALSE : Boolean.TRUE);
			if(content!=null) {
				// The content data holder is asked for the digest under each signer's digest
				// algorithm.
				ContentDigestsHolder contentData = content.getData();

				//calculate all digests to determine data size
				for(Object signer : signers) contentData.getDigestNoCheck(((SignerInformation)signer).getDigestAlgorithmID().getAlgorithm());
			}
			
			// free memory
			if(!options.isKeepContentAttached()){
				// Drops the embedded content from the CMS unless the options keep it; failures are
				// ignored.
				try { cms.makeDetahced(); } catch(Exception e){}
			}

			//set data
			if(!isFailedToDecrypt && content!=null) info.setContent(content);
			
			return info;
		}else{
			// Any other content type, such as digested data, is rejected with the OID's known
			// name.
			throw new LocalizedException("error.unsupportedCmsContentType", BouncyCastleUtils.getKnownOidName(contentInfo.getContentType(), true));
		}
	}
	
	private static ContentInfo createNewSignedContent(ContentInfo signedContent){
        // Signed data with an empty digest-algorithm set, no certificates or CRLs, and an empty
        // signer-info set.
        SignedData sd = new SignedData(new BERSet(), signedContent, null, null, new BERSet());
        ContentInfo contentInfo = new ContentInfo(CMSObjectIdentifiers.signedData, sd);
        return contentInfo;
	}
	
	public DocumentInfo createNewSignedDocument(DocumentInfo detachedContent) throws LocalizedException, IOException {
		setDetachedContent(detachedContent);
		
        // Data with no encapsulated content, so the new container is detached and its content
        // comes from detachedContent.
        ContentInfo contentInfo = createNewSignedContent(new ContentInfo(CMSObjectIdentifiers.data, null));
        DocumentInfo info = new DocumentInfo(CommonDocumentTypes.cms);
        if(detachedContent.getFileName()!=null) info.setFileName(detachedContent.getFileName()+".p7m");
		
		return parseFromCms(info, contentInfo);
	}
}
