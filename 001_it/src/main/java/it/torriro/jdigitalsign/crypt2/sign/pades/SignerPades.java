package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDSignature;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DataDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentSaveOptions;
import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.cades.SignatureParamsCades;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class SignerPades implements Signer {

	protected final ServiceFactory sf;
	protected final PAdESDocumentHolder doc;
	protected final SignatureParamsPades params;

	public SignerPades(ServiceFactory sf, PAdESDocumentHolder doc) {
		this(sf, doc, new SignatureParamsPades(doc));
	}

	protected SignerPades(ServiceFactory sf, PAdESDocumentHolder doc, SignatureParamsPades params) {
		this.sf = sf;
		this.doc = doc;
		this.params = params;
	}

	@Override
	public int getType() {
		return SignatureType.PADES;
	}

	@Override
	public void sign() throws LocalizedException {

		try {

			addSignature();

		} catch (LocalizedException e) {
			throw e;

		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	@Override
	public SignatureParamsPades getParams() {
		return params;
	}

	private void addSignature() throws Exception {

		PDDocument pdoc = doc.getDocument();
		// Encrypted PDFs are refused before the signature handler is touched.
		if(pdoc.isEncrypted())
			throw new LocalizedException("error.pdsignEncrypted");

		SignatureHandler signer = params.getSignatureHandler();
		signer.select(params.getAlgorithms());
		try {

			addSignature(signer);
			
		} catch (Exception e) {
			// On failure the document is reloaded from its data, discarding the blank signature
			// already added to the in-memory PDF; the handler is finished either way.
			doc.forceReloadFromData();
			throw e;
			
		} finally {

			signer.finish();
		}
	}

	protected void addSignature(SignatureHandler signer) throws Exception {

		CertificateEx certificate = signer.getCertificate();

		PreSigner preSigner = new PreSigner(doc.getDocument(), params, certificate);
		preSigner.createBalnkSignature();
		PDSignatureWrapper signatureWrap = preSigner.getSignatureWrap();

		// a questo punto ho una firma bianca da completare

		byte[] buf = doc.forceSaveToBuffer();
		ByteRange[] signatureByteRange = signatureWrap.collectByteRanges(buf.length, PDSignature.DK_Contents);
        // The real ranges are written into the buffer before hashing, since the ByteRange entry
        // itself lies inside the signed bytes.
        signatureWrap.replaceByteRange(buf, signatureByteRange);

		byte[] signature = signByteRange(buf, signatureByteRange);
        // The CMS is written into the Contents space reserved by getZeroCms, so it must not exceed
        // that length.
        signatureWrap.replaceSignature(buf, signature, preSigner.getZeroCms().length);

        doc.setSigned(true);
        // The document is rebuilt from the signed buffer.
        doc.processDocumentChanged(buf);
	}

	/**
	 * Firma l'insieme dei chunk identificati da signatureByteRange all'interno del buffer buf
	 * 
	 * @param buf
	 * @param signatureByteRange
	 * @return la firma integrata in un contenitore CMS
	 * @throws Exception
	 */
	protected byte[] signByteRange(byte[] buf, ByteRange[] signatureByteRange) throws Exception {

		// Only the bytes covered by the ranges are hashed, in range order.
		ContentDataChunks dataToSign = new ContentDataChunks();

		// aggiunge tutti i chunks da firmare all'oggetto destinato alla firma
		for(ByteRange br : signatureByteRange)
			dataToSign.add(buf, br.getOffset(), br.getLength());

		// selezionare l'algoritmo implica che verrà generata anche un'impronta dei bytes
		Set<ASN1ObjectIdentifier> digestAlgs = new HashSet<>(1);
		digestAlgs.add(params.getAlgorithms().getSignatureHashAlgorId());

		// l'oggeto da firmare deve adesso essere rappreentato in un formato di questa libreria
		ContentDataHolder contentToSign = new ContentDataHolder(dataToSign, digestAlgs);
		DocumentHolder documentToSign = DataDocumentHolder.createNewFromContent(sf, contentToSign);

		// crea l'architettura necessaria per la firma CAdES (che è quella di base a PAdES solo poi si perfeziona l'oggetto PDF)
		CAdESDocumentHolder cms = CAdESDocumentHolder.createNewSignedDocument(sf, documentToSign);
		Signer cmsSigner = cms.createSigner(SignatureType.CADES);

		// l'algoritmo di firma della CMS è quello dei parametri PAdES
		SignatureParamsCades cmsParams = (SignatureParamsCades)cmsSigner.getParams();
		cmsParams.setSignatureAlgor(params.getAlgorithms().getSignatureAlgorId(), params.getAlgorithms().isHashAlgorNullParams());
		
		// segue l'intera procedura normale e corretta per gestire la pipeline di firma colllegando i componenti necessari
		cmsParams.setSignatureHandler(params.getSignatureHandler());
		cmsParams.setSignatureWatcher(params.getSignatureWatcher());
		// il tempo di firma non viene inserito nella CMS
		cmsParams.setSigningTime(null);
		cmsParams.setTimestampAccount(params.getTimestampAccount());
		cmsSigner.sign();

		// The CMS is saved detached, because the signed bytes stay in the PDF itself.
		byte[] signature = cms.getBytes(new DocumentSaveOptions().setDetachContent(true).setForceSaveIgnoreCache(true));

		return signature;
	}

}
