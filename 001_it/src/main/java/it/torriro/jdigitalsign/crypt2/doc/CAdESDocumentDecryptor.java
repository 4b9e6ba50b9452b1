/*
 * Decrypts a CMS enveloped-data structure. The DecryptionHandler service chooses a key that
 * matches a key-transport recipient and unwraps the content key, and a JCE cipher then decrypts
 * the content. decryptCmsEnvelope first tries to read the plaintext as a nested ContentInfo. If
 * that fails, it rebuilds the cipher stream and wraps the raw bytes as CMS data.
 * createDetachedEnvelope copies an envelope without its encrypted content, and getDecryptionCert
 * reports the certificate chosen by the latest decryptCmsEnvelope call.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.signers.DecryptionHandler;
import it.torriro.jdigitalsign.crypt2.signers.KeyCertificate;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.bc.BouncyCastleUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.DecryptionHandlerService;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CertSelector;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipient;
import org.bouncycastle.operator.InputDecryptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class CAdESDocumentDecryptor {

    private final static Logger logger = LoggerFactory.getLogger(CAdESDocumentDecryptor.class); 

    /**
     * Supplies the DecryptionHandler service used by each decryptCmsEnvelope call.
     */
    private final ServiceFactory sf;
    
    public CAdESDocumentDecryptor(ServiceFactory sf) {
        this.sf = sf;
    }

    /**
     * Passed to selectForDecryption; when selectKey runs, it records the matching recipient and
     * certificate, so decryptCmsEnvelope can read them afterwards.
     */
    private static class CmsKeySelector implements KeySelector {

        private final RecipientInformationStore recipientInfos;
        /**
         * Null until selectKey finds a match.
         */
        private RecipientInformation recipient;
        private CertificateEx certificate;

        public CmsKeySelector(RecipientInformationStore recipientInfos) {
            this.recipientInfos = recipientInfos;
        }
        
        /**
         * Walks the recipients in store order and, for each key-transport recipient, the keys in
         * list order; the first key whose certificate matches the selector built from the
         * recipient id wins. Recipients of other kinds are skipped.
         */
        @Override
        public KeyCertificate selectKey(List<KeyCertificate> keys) throws LocalizedException {

            JcaX509CertSelectorConverter converter = new JcaX509CertSelectorConverter();

            for (Object recipientObj: this.recipientInfos.getRecipients()) {
                RecipientInformation recipient = (RecipientInformation) recipientObj;

                RecipientId rid = recipient.getRID();
                if (rid.getType() != RecipientId.keyTrans) {
                    continue;
                }
                
                X509CertSelector selector = converter.getCertSelector((KeyTransRecipientId) rid);
                
                for (KeyCertificate key: keys) {
                    if (selector.match(key.getCertificate())) {
                        this.recipient = recipient;
                        this.certificate = key.getCertificate();
                        return key;
                    }
                }

            }

            // Reached when no key matches, including with an empty key list or a store with no
            // key-transport recipient.
            throw new LocalizedException("error.smartNoKeyToDecrypt");
        }

        public RecipientInformation getRecipient() {
            return this.recipient;
        }

        public CertificateEx getCertificate() {
            return this.certificate;
        }

    };

    /**
     * Takes over key unwrapping from JceKeyTransRecipient: the DecryptionHandler decrypts the
     * content key, so super gets no private key (null). It also keeps the key, the algorithm and
     * the encrypted input, so the content can be decrypted a second time.
     */
    private static class CmsKeyTransRecipient extends JceKeyTransRecipient {

        private final DecryptionHandler decryptor;

        private SecretKey secretKey;
        private AlgorithmIdentifier contentEncryptionAlgorithm;
        private InputStream dataInStream;
        
        /**
         * Set by the operator's getInputStream and null until the recipient content has been
         * requested.
         */
        private InputStream cipherStream;

        public CmsKeyTransRecipient(DecryptionHandler decryptor) {
            super(null);
            this.decryptor = decryptor;
        }

        public InputStream getCipherStream() {
            return this.cipherStream;
        }

        /**
         * Builds a new cipher over the same encrypted input and rewinds that input with reset, so
         * the next read starts over; reset throws IOException if the underlying stream cannot be
         * reset.
         */
        public InputStream resetCipherStream() throws CMSException, IOException {
            this.cipherStream = new CipherInputStream(this.dataInStream, newCipher());
            this.dataInStream.reset();
            return this.cipherStream;
        }

        private Cipher newCipher() throws CMSException {
            // contentHelper comes from the superclass and creates the cipher for the stored key
            // and algorithm.
            return contentHelper.createContentCipher(this.secretKey, this.contentEncryptionAlgorithm);
        }

        /**
         * Bouncy Castle calls this with the encrypted content key; the handler's decrypt result
         * becomes the symmetric key, named after the content-encryption algorithm OID.
         */
        @Override
        public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyEncAlg, AlgorithmIdentifier contentEncryptionAlgorithm, byte[] encryptedContentKey) throws CMSException {

            try {
                byte[] decryptedKey = this.decryptor.decrypt(encryptedContentKey);
    
                String algorithmName = BouncyCastleUtils.getSymmetricKeyAlgorithmName(contentEncryptionAlgorithm.getAlgorithm());
                this.secretKey = new SecretKeySpec(decryptedKey, algorithmName);

                this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;

                // A final copy so the anonymous InputDecryptor can capture it.
                final AlgorithmIdentifier contentEncryptionAlgorithm2 = contentEncryptionAlgorithm;

                // The first cipher is created eagerly, so a key or algorithm error shows up here,
                // inside the try, as a CMSException.
                final Cipher dataCipher = newCipher();
                return new RecipientOperator(new InputDecryptor() {
    
                    @Override
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return contentEncryptionAlgorithm2;
                    }

                    @Override
                    public InputStream getInputStream(InputStream dataIn) {
                        // Keeps the encrypted input for resetCipherStream; decryptCmsEnvelope
                        // reads this same cipher stream through getCipherStream.
                        dataInStream = dataIn;
                        cipherStream = new CipherInputStream(dataIn, dataCipher);
                        return cipherStream;
                    }
                });

            } catch (Exception e) {
                // A CMSException passes through unchanged; any other exception, such as a failure
                // in the handler, is wrapped to fit the CMSException signature.
                if (e instanceof CMSException) {
                    throw (CMSException) e;
                }
                throw new CMSException(e.getLocalizedMessage(), e);
            }
        }

    }

    public ContentInfo decryptCmsEnvelope (ContentInfo contentInfo) throws Exception {
    
        CMSEnvelopedData envelope = new CMSEnvelopedData(contentInfo);
    
        RecipientInformationStore recipientInfos = envelope.getRecipientInfos();
    
        DecryptionHandlerService decryptorService = (DecryptionHandlerService) this.sf.getService(ServiceName.DecryptionHandler);
        DecryptionHandler decryptor = decryptorService.getDecryptionHandler();

        CmsKeySelector keySelector = new CmsKeySelector(recipientInfos);

        // Key selection runs before the try, so if it throws, finishDecryption is not called; once
        // it returns, the finally always calls finishDecryption.
        decryptor.selectForDecryption("RSA/ECB/PKCS1Padding", keySelector);
        try {

            RecipientInformation recipient = keySelector.getRecipient();
            // Kept on the instance for getDecryptionCert; each call replaces the previous value.
            this.decryptionCert = keySelector.getCertificate();

            CmsKeyTransRecipient recipientDecryptor = new CmsKeyTransRecipient(decryptor);

            // getContentStream invokes getRecipientOperator, which unwraps the key and sets
            // cipherStream; the stream it returns is that same object.
            recipient.getContentStream(recipientDecryptor);
            InputStream contentStream = recipientDecryptor.getCipherStream();
    
            try {
                // First attempt: parse the plaintext as one ASN.1 object and return it as a nested
                // ContentInfo.
                ASN1InputStream asn1Stream = new ASN1InputStream(contentStream);
                return ContentInfo.getInstance(asn1Stream.readObject());
            } catch (Exception e) {
                // Any parse failure falls through to the raw-data path below; the stream is closed
                // either way.
                this.logger.debug("failed to decrypt envelope as CMS object, opening as data", e);
            } finally {
                contentStream.close();
            }

            // The first attempt has already consumed plaintext, so a new cipher and a rewound
            // input are needed to read it again from the start.
            contentStream = recipientDecryptor.resetCipherStream();

            try {
                byte[] decryptedContents = StreamUtils.readStreamUndefSize(contentStream);
                // Wraps the whole plaintext as CMS id-data in an octet string, so the caller
                // always gets a ContentInfo.
                ContentInfo info = new ContentInfo(CMSObjectIdentifiers.data,
                        new DEROctetString(decryptedContents));
                return info;
            } finally {
                contentStream.close();
            }

        } finally {
            decryptor.finishDecryption();
        }
    }


    /**
     * Returns a new envelope that keeps the originator info, recipients, content type, algorithm
     * and unprotected attributes but no encrypted content octets, so the ciphertext must travel
     * separately.
     */
    public ContentInfo createDetachedEnvelope(ContentInfo contentInfo) {
        EnvelopedData rawEnvelope = EnvelopedData.getInstance(contentInfo.getContent());
    
        EncryptedContentInfo rawContent = rawEnvelope.getEncryptedContentInfo();
    
        ASN1ObjectIdentifier contentType = rawContent.getContentType();
        ContentInfo detachedEnvelope =
                new ContentInfo(CMSObjectIdentifiers.envelopedData,
                                new EnvelopedData(rawEnvelope.getOriginatorInfo(),
                               rawEnvelope.getRecipientInfos(),
                               new EncryptedContentInfo(contentType,
                                                        rawContent.getContentEncryptionAlgorithm(),
                                                        null),
                               rawEnvelope.getUnprotectedAttrs()));
    
        return detachedEnvelope;
    }


    /**
     * Null until a decryptCmsEnvelope call gets past key selection.
     */
    private CertificateEx decryptionCert;

    public CertificateEx getDecryptionCert() {
        return this.decryptionCert;
    }
    

}
