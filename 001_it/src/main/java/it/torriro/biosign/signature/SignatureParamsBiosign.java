package it.torriro.biosign.signature;

import it.torriro.biosign.signature.cosign.SignerInfo;
import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignatureParamsPades;

/**
 * Signature parameters for BioSign PAdES signing
 */
public class SignatureParamsBiosign extends SignatureParamsPades {

    private BioSignSignature signatureInfo;
    private String location;
    private String signerName;
    private String customMetadata;

    private boolean mustIncludeCurrentDateInSignatureImage;
    
    //Cosign signer information if the file must be cosigned
    private SignerInfo cosignSignerInfo;
    
    //Used to export intermediate biosign artifacts for debugging purposes
    private BiosignDebugExport debugExport;

    /**
     * The document holder goes to SignatureParamsPades. All BioSign fields start as null or false.
     */
    public SignatureParamsBiosign(PAdESDocumentHolder document) {
        super(document);
    }

    /**
     * Get the information about the signature that will be inserted in the document
     * @return the information about the signature that will be inserted in the document
     */
    public BioSignSignature getSignatureInfo() {
        return signatureInfo;
    }

    /**
     * The field is assigned before the image is read. A null argument therefore leaves
     * signatureInfo null and then throws a NullPointerException.
     */
    public void setSignatureInfo(BioSignSignature signatureInfo) {
        this.signatureInfo = signatureInfo;
        setImage(signatureInfo.getSignatureImage());
    }

    public String getLocation() {
        return location;
    }

    /**
     * PreSignerBiosign writes this as the PDF signature location and uses it in the signature
     * text.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public String getSignerName() {
        return signerName;
    }

    /**
     * PreSignerBiosign uses this as the PDF signature name and in the signature text.
     */
    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getCustomMetadata() {
        return customMetadata;
    }

    /**
     * PreSignerBiosign writes this only when it is non-null and non-empty.
     */
    public void setCustomMetadata(String customMetadata) {
        this.customMetadata = customMetadata;
    }

    public boolean isMustIncludeCurrentDateInSignatureImage() {
        return mustIncludeCurrentDateInSignatureImage;
    }

    /**
     * Read by PreSignerBiosign when it builds the signature text.
     */
    public void setMustIncludeCurrentDateInSignatureImage(boolean mustIncludeCurrentDateInSignatureImage) {
        this.mustIncludeCurrentDateInSignatureImage = mustIncludeCurrentDateInSignatureImage;
    }

    public SignerInfo getCosignSignerInfo() {
        return cosignSignerInfo;
    }

    public void setCosignSignerInfo(SignerInfo cosignSignerInfo) {
        this.cosignSignerInfo = cosignSignerInfo;
    }

    /**
     * @return the debugExport
     */
    public BiosignDebugExport getDebugExport() {
        return debugExport;
    }

    /**
     * @param debugExport the debugExport to set
     */
    public void setDebugExport(BiosignDebugExport debugExport) {
        this.debugExport = debugExport;
    }

}
