/*
 * Callback that gets a JAXB marshaller, the signature export object, the bio metadata and the
 * watermarked image, so an implementation can write them to a file for debugging.
 */
package it.torriro.biosign.signature;

import it.torriro.biosign.schema.metadata.BioSignBioData;
import it.torriro.biosign.schema.metadata.BioSignSignatureDataExport;

import java.awt.image.BufferedImage;

import javax.xml.bind.Marshaller;

/**
 * Exports signature bio data for debugging purposes
 */
public interface BiosignDebugExport {
    void exportSignatureBioDataToFile(Marshaller jaxbMarshaller,
            BioSignSignatureDataExport signatureObject,
            BioSignBioData metaData,
            BufferedImage bufferedWaterMarkedImage);
}
