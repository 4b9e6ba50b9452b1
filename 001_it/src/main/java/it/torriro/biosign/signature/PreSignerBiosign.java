/*
 * Prepares a BioSign PDF signature by overriding hooks of the base pre-signer. The hooks supply a
 * placeholder CMS buffer, put the appearance text into the inherited signature properties and fill
 * the signature dictionary. fillSignature stores the signer name, the location, the metadata XML
 * and any custom metadata as fields, and registers the encrypted bio contents through the
 * wrapper's location collector.
 */
package it.torriro.biosign.signature;

import de.intarsys.pdf.cos.COSName;
import de.intarsys.pdf.cos.COSString;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDSignature;

import it.torriro.jdigitalsign.crypt2.sign.pades.PDSignatureWrapper;
import it.torriro.jdigitalsign.crypt2.sign.pades.PreSignerBase;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

public class PreSignerBiosign extends PreSignerBase {
    
    /**
     * A shared 8192-byte buffer, returned unchanged by getZeroCms to every instance.
     */
    private static byte[] ZERO_CMS=new byte[8192];
    
    /**
     * Dictionary keys under which fillSignature writes the BioSign entries.
     */
    public static final COSName DK_BioSignBioEncryptedPkcs7 = COSName.constant("BioSign.BioEncryptedPkcs7");
    public static final COSName DK_BioSignSignatureMetadataXml = COSName.constant("BioSign.SignatureMetadataXml");
    public static final COSName DK_BioSignCustomMetadata = COSName.constant("BioSign.CustomMetadata");

    private final SignatureParamsBiosign signatureParams;
    private final String bioSignMetadataXml;
    private final byte[] bioEncryptedContents;

    public PreSignerBiosign(PDDocument pdf,SignatureParamsBiosign params,CertificateEx certificate, String bioSignMetadataXml, byte[] bioEncryptedContents) {
        super(pdf,params,certificate);
        this.signatureParams=params;
        this.bioSignMetadataXml = bioSignMetadataXml;
        this.bioEncryptedContents = bioEncryptedContents;
    }

    @Override
    protected byte[] getZeroCms() {
        return ZERO_CMS;
    }
    
    @Override
    protected void prepareSignatureProperties() {
        // Writes the signer name, the location and the date flag into the inherited
        // signatureProperties; nothing is returned.
        SignatureUtils.getSignatureText(
            signatureParams.getSignerName(),
            signatureParams.getLocation(),
            signatureParams.isMustIncludeCurrentDateInSignatureImage(),
            signatureProperties);
    }

    @Override
    protected void fillSignature(PDSignatureWrapper signatureWrap) {
        PDSignature sign=signatureWrap.getSignature();
        sign.setName(signatureParams.getSignerName());
        sign.setLocation(signatureParams.getLocation());
        sign.setFieldString(DK_BioSignSignatureMetadataXml, bioSignMetadataXml);
        // The encrypted bytes go in as a hex string through the location collector, not through
        // setFieldString like the other entries.
        signatureWrap.addLocationCollector(DK_BioSignBioEncryptedPkcs7, COSString.createHex(bioEncryptedContents)); 
        
        // Null and empty custom metadata both leave the key out of the dictionary.
        if (signatureParams.getCustomMetadata() != null && 
            !"".equals(signatureParams.getCustomMetadata())) {
            sign.setFieldString(DK_BioSignCustomMetadata, signatureParams.getCustomMetadata());
        }
    }  
}
