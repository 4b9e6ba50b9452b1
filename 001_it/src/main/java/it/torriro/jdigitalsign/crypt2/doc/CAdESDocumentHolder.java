/*
 * Wraps a CMS document and the document inside it, and writes it back out as CMS. The CMS may be
 * signed data, enveloped (encrypted) data, or plain data. Saving builds a chain of ContentWriter
 * objects. The inner writer is chosen by the document's state: signed data with the content
 * attached only while writing, content that is already enveloped, or a bare data ContentInfo. An
 * encrypting writer can wrap it and stream its output through a CMS enveloped-data generator built
 * for the parsed recipients. Encryption state, decryption failure and its exception are properties
 * that CAdESDocumentParser sets on the shared DocumentInfo. When decryption failed, signing,
 * timestamping and encryption are refused.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.crypt2.sign.Encryptor;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.cades.EncryptorCades;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipient;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipients;
import it.torriro.jdigitalsign.crypt2.sign.cades.SignerCades;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.crypt2.verify.Verifier;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.doc.cms.CmsVerifierFactory;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.BEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.OriginatorInfoGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.util.CollectionStore;

public class CAdESDocumentHolder extends SignedDocumentHolder {
	/**
	 * The inner document, or null when only the envelope is known.
	 */
	private DocumentHolder content;

	public CAdESDocumentHolder(ServiceFactory sf, DocumentInfo info) throws LocalizedException {
        super(sf, info);
        if(info.getContentNoCheck()==null){
        	//we don't have data, only envelope
        	this.content = null;
        }else{
        	this.content = DocumentHolderFactory.create(sf, info.getContentNoCheck());
        }
	}
	
	/**
	 * Keeps the caller's content holder instance instead of building a new one from info.
	 */
	private CAdESDocumentHolder(ServiceFactory sf, DocumentInfo info, DocumentHolder content) throws IOException, LocalizedException {
		super(sf, info);
		this.content = content;
	}
	
	/**
	 * Builds a new signed-data wrapper with no signers around an existing document. The parser
	 * takes the content's info as detached content and, if the content has a file name, gives the
	 * wrapper that name plus ".p7m".
	 */
	public static CAdESDocumentHolder createNewSignedDocument(ServiceFactory sf, DocumentHolder content) throws IOException, LocalizedException{
		DocumentInfo info = new CAdESDocumentParser(sf).createNewSignedDocument(content.getInfo());
		
		return new CAdESDocumentHolder(sf, info, content);
	}
	
	/**
	 * Parse signed cms document
	 * @param content Optional parameter with document instance if the document we are parsing is stored detached.
	 * i.e. if we are parsing p7s file we wil parse p7s file first and pass the parsed content as content.
	 */
	public static CAdESDocumentHolder createFromSignedData(ServiceFactory sf, CMSSignedDataEx cms, DocumentHolder content) throws IOException, LocalizedException {
		// Given content, its info becomes the parser's detached content and that holder is reused.
		// Without it, the public constructor builds content from whatever the parser found
		// embedded in the CMS.
		DocumentInfo info = new CAdESDocumentParser(sf, content==null ? null : content.getInfo()).parseFromCms(cms.toASN1Structure());

		if(content==null) return new CAdESDocumentHolder(sf, info);
		else return new CAdESDocumentHolder(sf, info, content);
	}
	
	@Override
	public DocumentHolder getContent() {
		return content;
	}

	@Override
	public void setContent(DocumentHolder content) throws LocalizedException {
		this.content = content;
		// Keeps the shared info's content link in step with this holder.
		info.setContent(content.getInfo());
	}

	@Override
	public String getType() {
		return CommonDocumentTypes.cms;
	}

	@Override
	public void saveToStream(OutputStream os, DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		DocumentSaveOptions options = DocumentSaveOptions.getInstance(saveOptions);
		// If the cached form in info can be written, it is reused unless the options force a
		// rebuild.
		if(!options.isForceSaveIgnoreCache() && trySaveInfoToStream(os)) return;
		forceSaveToStream(os, options);
	}
	
	public void forceSaveToStream(OutputStream os, DocumentSaveOptions saveOptions) throws LocalizedException, IOException {
		ContentWriter contentWriter;
		final DocumentSaveOptions options = DocumentSaveOptions.getInstance(saveOptions);
		// Signed is tested before encrypted, so a signed and encrypted document uses the
		// signed-data writer, and the block below wraps it in encryption.
		if(isSigned()){
	        contentWriter = new ContentWriter() {
				public void write(OutputStream cos) throws LocalizedException, IOException {
					CMSSignedDataEx cms = (CMSSignedDataEx)info.getDocument();
					// Content only counts when its info actually holds data bytes, not merely when
					// a holder exists.
					boolean haveContent = content!=null && content.getInfo().getData()!=null && content.getInfo().getData().getDataNoCheck()!=null;
					if(!options.isDetachContent() && haveContent){
						//only when content exists, if content is null only envelope is available but no sigs there
						byte[] contentBytes = content.getBytes(null);
						BEROctetString string = new BEROctetString(contentBytes);
						try {
							// Content is attached only so the written structure embeds it. The
							// finally block detaches it again, even when writing fails, so the CMS
							// kept in info stays detached; errors while detaching are ignored.
							cms.attachContent(string);
						} catch (Exception e) {
							throw UnexpectedException.makeUnexpectedException(e);
						}
					}
					try {
						writeContentInfo(cos, cms.toASN1Structure());
					} finally {
						try {
							cms.makeDetahced();
						} catch (Exception e) {}
					}
				}
			};
		}else if(isEncrypted()){
	        contentWriter = new ContentWriter() {
	        	//we can't sign this doc, but it has content.
				public void write(OutputStream cos) throws LocalizedException, IOException {
					//this must be cms.envelope format.
					content.saveToStream(cos, null);
				}
			};
		}else{
	        // Neither signed nor encrypted: the content bytes are wrapped in a CMS data
	        // ContentInfo and written.
	        contentWriter = new ContentWriter() {
				public void write(OutputStream cos) throws LocalizedException, IOException {
					//this must be data.
					byte[] contentBytes = content.getBytes(null);
					BEROctetString string = new BEROctetString(contentBytes);
					ContentInfo data = new ContentInfo(CMSObjectIdentifiers.data, string);
					writeContentInfo(cos, data);
				}
			};
		}

		
		// The chosen writer's output is redirected into the enveloped-data stream, so whatever it
		// writes ends up encrypted.
		if(isEncrypted()){
		    final ContentWriter encryptedData = contentWriter;
			contentWriter = new ContentWriter() {
				public void write(OutputStream cos) throws LocalizedException, IOException {
					OutputStream encryptorStream;
					try {
						encryptorStream = buildEnvelopedDataGenerator(ParsedRecipients.getInstance(sf, info, null), cos);
					} catch(Exception e) {
						// LocalizedException passes through unchanged; any other failure is
						// wrapped under "error.failedToEncrypt".
						if(e instanceof LocalizedException){
							throw (LocalizedException)e;
						}else{
							throw new LocalizedException("error.failedToEncrypt", e);
						}
					}
					encryptedData.write(encryptorStream);
					// Closing the generator stream completes the enveloped-data structure; without
					// it the encrypted output is left incomplete.
					encryptorStream.close();	
				}
			};
		}
		
		contentWriter.write(os);
	}
	
    /**
     * Writes the ContentInfo with DER encoding to the given stream and flushes it.
     */
    private static void writeContentInfo(OutputStream os, ContentInfo contentInfo) throws IOException {
        DEROutputStream aos = new DEROutputStream(os);
        aos.writeObject(contentInfo);
        aos.flush();
//              do not close aos, it will also close stream!
    }
	
	
    /**
     * Builds the enveloped-data generator. Originator info is added only if there is at least one
     * originator certificate or CRL, and unprotected attributes only if there are any. One
     * key-transport recipient is added per recipient that has a certificate; the others are
     * skipped. The content cipher uses the parsed algorithm through the "BC" provider, and bytes
     * written to the returned stream are encrypted as CMS data.
     */
    private static OutputStream buildEnvelopedDataGenerator(ParsedRecipients parsedRecipients, OutputStream os) throws Exception{
        CMSEnvelopedDataStreamGenerator envelopedGen = new CMSEnvelopedDataStreamGenerator();
        if(parsedRecipients.getOriginatorCerts().size()==0 && parsedRecipients.getOriginatorCrls().size()==0){
        	//do not attach any originator infos
        }else{
        	CollectionStore certStore = new CollectionStore(parsedRecipients.convertToOriginatorCertHolders());
        	CollectionStore crlStore = new CollectionStore(parsedRecipients.convertToOriginatorCrlHolders());
        	envelopedGen.setOriginatorInfo(new OriginatorInfoGenerator(certStore, crlStore).generate());
        }

        if(parsedRecipients.getAttributes()==null || parsedRecipients.getAttributes().size()==0){
        	//don't set unprotected attributes
        }else{
        	envelopedGen.setUnprotectedAttributeGenerator(new SimpleAttributeTableGenerator(new AttributeTable(parsedRecipients.getAttributes())));
        }

        for(ParsedRecipient recipient : parsedRecipients.getParsedRecipients()){
        	if(recipient.getCert()==null) continue;
            envelopedGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient.getCert()).setProvider("BC"));
        }

        OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(parsedRecipients.getContentEncryptionAlgorithm()).setProvider("BC").build();
        return envelopedGen.open(CMSObjectIdentifiers.data, os, encryptor);
    }
    
	/**
	 * One write step. Writers nest by writing into a stream that another writer supplies.
	 */
	private interface ContentWriter{
		void write(OutputStream os) throws LocalizedException, IOException;
	}

	@Override
	public void processDocumentChanged(byte[] data) throws LocalizedException, IOException {
		// Rebuilds the full encoding in memory and stores it as the document's new data. For
		// encrypted documents it then rebuilds the detached envelope without unknown recipients,
		// and finally flags the document as changed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		forceSaveToStream(baos, null);
        info.setData(new ContentDataHolder(new ContentDataChunks(baos.toByteArray())));
        
		if(isEncrypted()){
			ParsedRecipients parsedRecipients = ParsedRecipients.getInstance(sf, info, null);
			parsedRecipients.deleteUnknownRecipients();
			info.setProperty(PropertyType.DETACHED_ENVELOPE, parsedRecipients.makeContentInfo());
		}
		markDocumentChanged(true);
	}
	
	/**
	 * The parser stores a CMSSignedDataEx as the document for every CMS it accepts.
	 */
	public CMSSignedDataEx getCms() throws LocalizedException {
		return (CMSSignedDataEx)info.getDocument();
	}

	@Override
	public Verifier buildVerifier(VerifyOptions options) throws LocalizedException {
		return CmsVerifierFactory.buildVerifier(sf, info, options);
	}

	@Override
	public boolean supportsSignType(int type, boolean countersign) {
		// Only CAdES is supported, and the countersign flag does not change the answer.
		return isFailedToDecrypt()? false : type == SignatureType.CADES;
	}

	@Override
	public Signer createSigner(int type) throws LocalizedException {
		return isFailedToDecrypt() ? null : 
			(type == SignatureType.CADES ? new SignerCades(sf, this) : null);
	}
	
	@Override
	public boolean supportsTimestamping() {
		return isFailedToDecrypt() ? false : super.supportsTimestamping();
	}

	@Override
	public Timestamper createTimestamper() throws IOException, LocalizedException {
		// Throws the exception recorded when decryption failed.
		if(isFailedToDecrypt()) throw getException();
		return super.createTimestamper();
	}
	
	@Override
	public boolean supportsEncryption() {
		return isFailedToDecrypt() ? false : super.supportsEncryption();
	}

	@Override
	public Encryptor createEncryptor() throws LocalizedException, IOException {
		if(isFailedToDecrypt()) throw getException();
		return new EncryptorCades(sf, this);
	}
	
	@Override
	public boolean isEncrypted() {
		// A missing property counts as not encrypted.
		Boolean isEncrypted = (Boolean)info.getProperty(PropertyType.IS_ENCRYPTED);
		return isEncrypted==null ? false : isEncrypted.booleanValue();
	}
	
	public void setEncrypted(boolean encrypted) {
		info.setProperty(PropertyType.IS_ENCRYPTED, encrypted);
	}

	@Override
	public boolean isFailedToDecrypt() {
		Boolean isFailedToDecrypt = (Boolean)info.getProperty(PropertyType.IS_FAILED_TO_DECRYPT);
		// A missing property counts as no failure.
		return isFailedToDecrypt==null ? false : isFailedToDecrypt.booleanValue();
	}
	
	public LocalizedException getException(){
		return (LocalizedException)info.getProperty(PropertyType.EXCEPTION);
	}

}
