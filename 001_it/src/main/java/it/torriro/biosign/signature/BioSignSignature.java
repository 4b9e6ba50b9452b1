package it.torriro.biosign.signature;

import it.torriro.biosign.iso.SignatureChannelCollection;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.awt.image.BufferedImage;
import java.util.Date;

/**
 * This class represents a BioSign Signature
 */
public class BioSignSignature {
    
    private final SignatureChannelCollection signatureData;
    private final BufferedImage signatureImage;
    /**
     * This is set once, when the object is built and after validation has passed. It is not read
     * from the channel data.
     */
    private final Date acquisitionDateTime;
    private final String signatureCaptureDeviceManufacturer;
    private final String signatureCaptureDeviceModel;
    
    /**
     * Creates an instance of BioSignSignature
     * @param signatureData iso information about the signature
     * @param signatureImage the bitmap signature image to embed in the document
     * @param signatureCaptureDeviceManufacturer manufacturer of the device used to capture the signature
     * image passed
     * @param signatureCaptureDeviceModel model of the device used to capture the signature image passed
     * @throws it.torriro.jdigitalsign.utils.LocalizedException
     */
    public BioSignSignature(SignatureChannelCollection signatureData, BufferedImage signatureImage,
            String signatureCaptureDeviceManufacturer, String signatureCaptureDeviceModel)
                    throws LocalizedException {
        // Validation runs before any field is set, so if validate throws a LocalizedException, no
        // instance is created. A null signatureData fails here with a NullPointerException.
        signatureData.validate();
        //Set the acquisition timestamp to the current system date and time
        this.acquisitionDateTime = new Date();
        
        // The arguments are stored as passed, not copied. Changes the caller makes to the
        // collection or image afterwards are visible through the getters.
        this.signatureData = signatureData;
        this.signatureImage = signatureImage;
        this.signatureCaptureDeviceManufacturer = signatureCaptureDeviceManufacturer;
        this.signatureCaptureDeviceModel = signatureCaptureDeviceModel;
    }

    /**
     * Gets the working iso information about this signature
     * @return the working iso information about the signature
     */
    public SignatureChannelCollection getSignatureData() {
        return signatureData;
    }

    /**
     * Gets the image bitmap for this signature
     * @return the image bitmap for this signature
     */
    public BufferedImage getSignatureImage() {
        return signatureImage;
    }

    /**
     * Gets the timestamp when the signature was acquired
     * @return the timestamp when the signature was acquired
     */
    public Date getAcquisitionDateTime() {
        // The same Date instance is returned on every call.
        return acquisitionDateTime;
    }

    /**
     * Gets the manufacturer of the device used to capture the signature image passed
     * @return the manufacturer of the device used to capture the signature image passed
     */
    public String getSignatureCaptureDeviceManufacturer() {
        return signatureCaptureDeviceManufacturer;
    }

    /**
     * Gets the model of the device used to capture the signature image passed
     * @return the model of the device used to capture the signature image passed
     */
    public String getSignatureCaptureDeviceModel() {
        return signatureCaptureDeviceModel;
    }
}
