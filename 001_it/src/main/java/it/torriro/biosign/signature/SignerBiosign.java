/*
 * Signs a PAdES document while embedding the captured biometric data in the PDF signature as a
 * CMS-encrypted XML object. addSignature encodes the signature as ISO 19794-7 data and builds the
 * metadata and bio-data XML. It encrypts that XML once to create the blank signature and saves the
 * PDF to a buffer. Outside demo mode it then rebuilds the bio-data with the real byte ranges and
 * document hash and encrypts it again, writes the result into the buffer, signs the byte ranges
 * outside Contents and commits the buffer. One SHA-256 digest and one JAXB marshaller per instance
 * serve every step.
 */
package it.torriro.biosign.signature;

import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDSignature;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.activation.ActivationProfileData;
import it.torriro.biosign.iso.Iso19794FullSignatureEncoder;
import it.torriro.biosign.schema.metadata.BioSignBioData;
import it.torriro.biosign.schema.metadata.BioSignMetadata;
import it.torriro.biosign.schema.metadata.BioSignSignatureDataExport;
import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDigestsHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DigestInfo;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.pades.ByteRange;
import it.torriro.jdigitalsign.crypt2.sign.pades.PDSignatureWrapper;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignerPades;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignerBiosign extends SignerPades {
    private static final Logger logger = LoggerFactory.getLogger(SignerBiosign.class);

    private final SignatureParamsBiosign biosignParams;
    private final MessageDigest md;
    private final Marshaller marshaller;

    private byte[] dummyByteArray;

    /**
     * The parameters object is created here and handed to the superclass, then read back through
     * params and cast, so biosignParams and params are the same object; any setup failure is
     * wrapped as an unexpected exception.
     */
    public SignerBiosign(ServiceFactory sf, PAdESDocumentHolder doc) {
        super(sf, doc, new SignatureParamsBiosign(doc));

        try {
            biosignParams = (SignatureParamsBiosign)params;
            md = MessageDigest.getInstance("SHA-256", BouncyCastleProvider.PROVIDER_NAME);
            JAXBContext jaxbContext = JAXBContext.newInstance(BioSignBioData.class.getPackage().getName());
            marshaller = jaxbContext.createMarshaller();
        } catch (Throwable t) {
            throw UnexpectedException.makeUnexpectedException(t);
        }
    }

    @Override
    public int getType() {
        return SignatureType.BIOSIGN;
    }

    @Override
    public SignatureParamsBiosign getParams() {
        return biosignParams;
    }

    /**
     * MessageDigest.digest resets the digest after each call, so the shared md can be reused for
     * this value and for the ISO hash.
     */
    private byte[] getDummyHashValue() throws Exception {
        if (dummyByteArray == null) {
            dummyByteArray = new byte[] {1, 2, 3};
        }

        return md.digest(dummyByteArray);
    }

    @Override
    protected void addSignature(SignatureHandler signer) throws Exception {
        BioSignSignature signature = biosignParams.getSignatureInfo();

        Defines defs = (Defines)sf.getService(ServiceName.Defines);
        Settings settings = (Settings)sf.getService(ServiceName.Settings);
        ActivationProfile profile = (ActivationProfile)sf.getService("biosign.ActivationProfile");
        ActivationProfileData profileData = profile.getData();

        logger.debug("Generating ISO data...");
        byte[] isoBioDataTmp = Iso19794FullSignatureEncoder.encodeSignature(signature.getSignatureData());
        String isoBioDataBase64 = new String(Base64.encode(isoBioDataTmp));
        byte[] isoBioDataHash = md.digest(isoBioDataTmp);
        Arrays.fill(isoBioDataTmp, (byte)0); //Distruggiamo rapidamente il contenuto dei dati biometrici

        logger.debug("Generating signature metadata...");
        byte[] dummyHashValue = getDummyHashValue();
        // Six entries give room for three offset and length pairs; outside demo mode the loop
        // further down overwrites them with the real ranges before the XML is rebuilt.
        int[] dummyByteRanges = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};

        BioSignMetadata bioSignMetadataXml = SignatureUtils.getBioSignMetadata(signature, isoBioDataHash, defs);
        BioSignBioData bioData = SignatureUtils.getBioSignBioDataXml(signature, bioSignMetadataXml, biosignParams, dummyByteRanges, dummyHashValue, isoBioDataBase64);

        //We want to export biometric data
        if ("true".equals(settings.getProperty2(null, "debugBiosignExport")) && (biosignParams.getDebugExport() != null)) {
            BioSignSignatureDataExport exportData = SignatureUtils.getBioSignBioDataExport(signature, bioSignMetadataXml);
            biosignParams.getDebugExport().exportSignatureBioDataToFile(marshaller, exportData, bioData, params.getImage());
            throw new CancelException(); //Cancelliamo la firma
        }

        logger.debug("Generation of dummy encrypted bio-data contents..");
        // This first encryption uses the bio-data carrying the fixed digest and the MAX_VALUE
        // ranges, because the real document hash can only be computed once the blank signature
        // exists in the buffer.
        byte[] preliminaryBioEncryptedContents = getBioDataEncryptedContents(profileData, bioData);

        logger.debug("Filling dummy encrypted bio-data contents with zeros...");
        // After zeroing, the array keeps the length of one encryption pass and is passed to
        // PreSignerBiosign; in demo mode these zeros are also what ends up written into the PDF.
        Arrays.fill(preliminaryBioEncryptedContents, (byte)0); //Riempiamo con zeri l'array temporaneo appena creato

        logger.debug("Preparation and writing PDF signature data...");
        CertificateEx certificate = signer.getCertificate();
        StringWriter writer = new StringWriter();
        marshaller.marshal(bioSignMetadataXml, writer);
        PreSignerBiosign preSigner = new PreSignerBiosign(doc.getDocument(), biosignParams, certificate, writer.toString(), preliminaryBioEncryptedContents);
        preSigner.createBalnkSignature();

        PDSignatureWrapper signatureWrap = preSigner.getSignatureWrap();

        byte[] buf = doc.forceSaveToBuffer();
        // These ranges leave out only Contents, so the document signature also covers the
        // encrypted bio-data object written later.
        ByteRange[] signatureByteRange = signatureWrap.collectByteRanges(buf.length, PDSignature.DK_Contents);

        signatureWrap.replaceByteRange(buf, signatureByteRange);

        byte[] finalBioEncryptedContents;

        if (profileData.isDemo()) {
            logger.debug("Skipping generation of REAL encrypted bio-data contents because of DEMO MODE...");
            finalBioEncryptedContents = preliminaryBioEncryptedContents;
        } else {
            logger.debug("Generation of REAL encrypted bio-data contents...");
            // The bio-data hash leaves out both Contents and the encrypted bio-data object itself,
            // since that object is where the result of this hash is stored.
            ByteRange[] hashByteRangeArrayForBioEncryptedPackageObject =
                    signatureWrap.collectByteRanges(buf.length, PDSignature.DK_Contents, PreSignerBiosign.DK_BioSignBioEncryptedPkcs7);

            ContentDataChunks dataToHash = new ContentDataChunks();

            int i = 0;

            // Each range is both recorded as a pair in dummyByteRanges and added to the data to
            // hash, so the XML lists exactly the ranges that produced its digest.
            for (ByteRange br : hashByteRangeArrayForBioEncryptedPackageObject) {
                dummyByteRanges[i++] = br.getOffset();
                dummyByteRanges[i++] = br.getLength();
                dataToHash.add(buf, br.getOffset(), br.getLength());
            }

            DigestInfo hashedData = ContentDigestsHolder.calculateDigest(NISTObjectIdentifiers.id_sha256, dataToHash, false);
            bioData = SignatureUtils.getBioSignBioDataXml(signature, bioSignMetadataXml, biosignParams, dummyByteRanges, hashedData.getDigest(), isoBioDataBase64);

            finalBioEncryptedContents = getBioDataEncryptedContents(profileData, bioData);
        }

        logger.debug("Writing encrypted bio data contents into PDF...");
        // The encrypted object must be written into the buffer before signByteRange runs, because
        // the signature ranges include it.
        signatureWrap.replaceObject(buf, PreSignerBiosign.DK_BioSignBioEncryptedPkcs7, COSString.createHex(finalBioEncryptedContents));

        logger.debug("Generation of REAL digital signature value...");
        byte[] signatureBytes = signByteRange(buf, signatureByteRange);

        logger.debug("Saving digital signature value into PDF signature...");
        // The reserved size of the zero CMS from the pre-signer tells replaceSignature how much
        // space the signature value fills.
        signatureWrap.replaceSignature(buf, signatureBytes, preSigner.getZeroCms().length);

        logger.debug("Committing PDF changes...");
        doc.setSigned(true);
        doc.processDocumentChanged(buf);
    }

    /**
     * Wraps the marshalled XML once per certificate level, each level's CMS envelope enclosing the
     * previous level's DER output, using AES-256-CBC with one key-transport recipient per
     * certificate; a level with no certificates throws error.bio.encryptionList, and an empty
     * level list returns the XML bytes unchanged.
     */
    private byte[] getBioDataEncryptedContents(ActivationProfileData profileData, BioSignBioData bioData) throws Exception {
        logger.debug("Getting XML as byte array...");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        marshaller.marshal(bioData, baos);
        byte[] bioDataBinary = baos.toByteArray();

        logger.debug("Starting data encryption...");
        byte[] encryptedData = bioDataBinary;

        for (List<CertificateEx> currentEncryptionLevel : profileData.getEncryptionCertLevels()) {
            logger.debug("Level encryption...");

            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();

            if (currentEncryptionLevel.size() == 0)
                throw new LocalizedException("error.bio.encryptionList");

            for (CertificateEx cert : currentEncryptionLevel) {
                gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BouncyCastleProvider.PROVIDER_NAME));
            }

            CMSProcessableByteArray data = new CMSProcessableByteArray(encryptedData);
            CMSEnvelopedData enveloped = gen.generate(data, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).
                    setProvider(BouncyCastleProvider.PROVIDER_NAME).build());
            encryptedData = enveloped.toASN1Structure().getEncoded("DER");
        }

        logger.debug("Completed encryption.");
        return encryptedData;
    }
}
