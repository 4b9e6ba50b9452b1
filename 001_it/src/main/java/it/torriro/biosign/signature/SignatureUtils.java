/*
 * Builds the JAXB objects that describe a captured biometric signature as XML, and formats the
 * visible signature caption. getBioSignMetadata collects the channel list, the X, Y and F
 * precision, the hash of the ISO data and the OS, capture-device and application details. Its
 * result is embedded by getBioSignBioDataXml, which adds acquisition time, reason, location,
 * signer, the document hash with its byte ranges and the Base64 ISO data. getBioSignBioDataExport
 * embeds it too and adds each channel's raw sample points. The two getSignatureText overloads
 * build caption lines and join them as plain text or HTML.
 */
package it.torriro.biosign.signature;

import it.torriro.biosign.iso.ChannelType;
import it.torriro.biosign.iso.SignatureChannelData;
import it.torriro.biosign.schema.metadata.BioData;
import it.torriro.biosign.schema.metadata.BioDataIsoHash;
import it.torriro.biosign.schema.metadata.BioSignBioData;
import it.torriro.biosign.schema.metadata.BioSignMetadata;
import it.torriro.biosign.schema.metadata.BioSignSignatureDataExport;
import it.torriro.biosign.schema.metadata.Channel;
import it.torriro.biosign.schema.metadata.DocumentHash;
import it.torriro.biosign.schema.metadata.ObjectFactory;
import it.torriro.biosign.schema.metadata.Precision;
import it.torriro.biosign.schema.metadata.Resolution;
import it.torriro.biosign.schema.metadata.Signature;
import it.torriro.biosign.schema.metadata.SystemEnvironment;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.itf.Defines;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import org.apache.commons.lang.SystemUtils;
import org.bouncycastle.util.encoders.Base64;

public abstract class SignatureUtils {
    /**
     * One factory is shared by every method here, so all XML objects in a returned tree come from
     * the same ObjectFactory instance.
     */
    public static final ObjectFactory of = new ObjectFactory();
    public static final String HASH_SHA_256 = "SHA-256";
    public static final String ENCODING_BASE64 = "Base64";

    /**
     * Fills a Resolution with the channel's maximum value as dots and the reciprocal of its
     * scaling value as the millimetre scale.
     */
    private static class ResolutionChannelDataInit implements ChannelDataInit<Resolution> {
        @Override
        public void setData(Resolution xmlObj, String maxValue, String precision) {
            xmlObj.setDots(maxValue);
            xmlObj.setDotScaleMm(precision);
        }
    }

    /**
     * Lets getPrecisionElement do one channel lookup and then fill either a Resolution or a
     * Pressure element, each with its own setters.
     */
    private interface ChannelDataInit<T> {
        void setData(T xmlObj, String maxValue, String precision);
    }

    /**
     * Uses the first channel whose type matches and fills xmlObj from it; if no channel has that
     * type it throws error.iso.noChannel, so the signature must contain X, Y and F channels for
     * getBioSignMetadata to succeed.
     */
    private static <T> T getPrecisionElement(BioSignSignature signature, ChannelType channelType, T xmlObj, ChannelDataInit<T> init) throws LocalizedException {
        for (SignatureChannelData channelData : signature.getSignatureData().getChannelList()) {
            if (channelType.equals(channelData.getType())) {
                Float precision = null;

                // Precision is the reciprocal of the scaling value, e.g. a scaling value of 10
                // gives "0.1"; a null scaling value or null maximum is written as an empty string
                // rather than skipped.
                if (channelData.getScalingValue() != null) {
                    precision = 1.0f / channelData.getScalingValue();
                }

                init.setData(xmlObj, (channelData.getMaxValue() == null) ? "" : channelData.getMaxValue().toString(), (precision == null) ? "" : precision.toString());
                return xmlObj;
            }
        }

        throw new LocalizedException("error.iso.noChannel", channelType);
    }

    /**
     * The hash passed in is expected to be the SHA-256 digest of the encoded ISO data, since it is
     * labelled here as SHA-256 and written Base64-encoded.
     */
    public static BioSignMetadata getBioSignMetadata(BioSignSignature signature, byte[] isoBioDataHash, Defines defs) throws LocalizedException {
        BioSignMetadata metadata = of.createBioSignMetadata();

        Signature signatureElement = of.createSignature();
        metadata.setSignature(signatureElement);
        signatureElement.setSamplePoints(signature.getSignatureData().getSamplePointsSequenceSize());

        signatureElement.setIncludedChannels(of.createSignatureIncludedChannels());

        // Lists channel types in the order they appear in the signature data.
        for (SignatureChannelData channelData : signature.getSignatureData().getChannelList()) {
            signatureElement.getIncludedChannels().getSignatureChannel().add(channelData.getType().toString());
        }

        Precision precision = of.createPrecision();
        signatureElement.setPrecision(precision);

        precision.setResolutionX(getPrecisionElement(signature, ChannelType.X, of.createResolution(), new ResolutionChannelDataInit()));
        precision.setResolutionY(getPrecisionElement(signature, ChannelType.Y, of.createResolution(), new ResolutionChannelDataInit()));
        precision.setPressure(getPrecisionElement(signature, ChannelType.F, of.createPrecisionPressure(),
                new ChannelDataInit<Precision.Pressure>() {
                    @Override
                    public void setData(Precision.Pressure xmlObj, String maxValue, String precision) {
                        xmlObj.setLevels(maxValue);
                        xmlObj.setLevelScaleN(precision);
                    }
                }));

        BioDataIsoHash isoHash = of.createBioDataIsoHash();
        signatureElement.setBioDataIsoHash(isoHash);
        isoHash.setHashFunction(HASH_SHA_256);
        isoHash.setEncoding(ENCODING_BASE64);
        isoHash.setValue(new String(Base64.encode(isoBioDataHash)));

        SystemEnvironment env = of.createSystemEnvironment();
        metadata.setSystemEnvironment(env);

        SystemEnvironment.OperatingSystem os = of.createSystemEnvironmentOperatingSystem();
        env.setOperatingSystem(os);
        os.setName(System.getProperty("os.name"));
        
        String manufacturer = "";
        
        // Only Windows and macOS get a manufacturer; any other OS, such as Linux, is written with
        // an empty manufacturer.
        if (SystemUtils.IS_OS_WINDOWS) manufacturer = "Microsoft";
        else if (SystemUtils.IS_OS_MAC) manufacturer = "Apple";
        
        os.setManufacturer(manufacturer);
        os.setVersion(System.getProperty("os.version"));
        
        SystemEnvironment.SignatureCaptureDevice dev = of.createSystemEnvironmentSignatureCaptureDevice();
        env.setSignatureCaptureDevice(dev);
        dev.setManufacturer(signature.getSignatureCaptureDeviceManufacturer());
        dev.setModel(signature.getSignatureCaptureDeviceModel());
        
        SystemEnvironment.Application app = of.createSystemEnvironmentApplication();
        env.setApplication(app);
        app.setManufacturer(defs.getManufacturer());
        app.setName(defs.getProductName());
        app.setVersion(defs.getVersion());
        
        return metadata;
    }

    /**
     * docHashByteRanges holds offset and length pairs, so its length must be even or
     * error.bio.byteRanges is thrown before anything is built.
     */
    public static BioSignBioData getBioSignBioDataXml(BioSignSignature signature, BioSignMetadata metaData, SignatureParamsBiosign params,
            int[] docHashByteRanges, byte[] docHashValue, String isoBioDataBase64) throws LocalizedException {
        if (docHashByteRanges.length % 2 != 0) {
            throw new LocalizedException("error.bio.byteRanges");
        }

        DatatypeFactory df;

        try {
            // A missing DatatypeFactory implementation is treated as a platform failure and
            // rethrown unchecked rather than as a LocalizedException.
            df = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new RuntimeException(e);
        }

        BioSignBioData data = of.createBioSignBioData();

        // The acquisition time is converted through a GregorianCalendar in the default time zone,
        // so the XML date carries that zone's offset.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(signature.getAcquisitionDateTime());

        data.setSignatureAcquisitionDateTime(df.newXMLGregorianCalendar(cal));
        data.setSignatureReason(params.getReason());
        data.setLocation(params.getLocation());
        data.setSignerName(params.getSignerName());

        DocumentHash hash = of.createDocumentHash();
        data.setDocumentHash(hash);
        hash.setHashFunction(HASH_SHA_256);
        hash.setEncoding(ENCODING_BASE64);
        hash.setHashValue(new String(Base64.encode(docHashValue)));

        DocumentHash.HashByteRanges byteRanges = of.createDocumentHashHashByteRanges();
        hash.setHashByteRanges(byteRanges);

        // Each pair becomes one ByteRange, e.g. {0, 100, 200, 50} yields (offset 0, length 100)
        // and (offset 200, length 50) in that order.
        for (int i = 0; i < docHashByteRanges.length; i += 2) {
            DocumentHash.HashByteRanges.ByteRange byteRange = of.createDocumentHashHashByteRangesByteRange();
            byteRanges.getByteRange().add(byteRange);
            byteRange.setByteOffset(docHashByteRanges[i]);
            byteRange.setLength(docHashByteRanges[i + 1]);
        }

        data.setBioSignMetadata(metaData);

        BioData bioData = of.createBioData();
        data.setBioData(bioData);
        // The bio-data is already Base64 text when it arrives, so it is stored as given and only
        // labelled here.
        bioData.setFormat("ISO 19794-7 Full");
        bioData.setEncoding(ENCODING_BASE64);
        bioData.setValue(isoBioDataBase64);

        return data;
    }

    /**
     * Unlike getBioSignBioDataXml, this output carries every raw sample point in the clear instead
     * of the ISO-encoded block.
     */
    public static BioSignSignatureDataExport getBioSignBioDataExport(BioSignSignature signature, BioSignMetadata metaData) {
        BioSignSignatureDataExport export = of.createBioSignSignatureDataExport();

        export.setBioSignMetadata(metaData);

        BioSignSignatureDataExport.Channels channels = of.createBioSignSignatureDataExportChannels();
        export.setChannels(channels);
        channels.setSamplePointsSequenceSize(signature.getSignatureData().getSamplePointsSequenceSize());

        for (SignatureChannelData channelData : signature.getSignatureData().getChannelList()) {
            Channel channel = of.createChannel();
            channels.getChannel().add(channel);

            String channelType = channelData.getType().toString();
            channel.setType(channelType);
            channel.setMinValue((channelData.getMinValue() == null) ? "" : channelData.getMinValue().toString());
            channel.setMaxValue((channelData.getMaxValue() == null) ? "" : channelData.getMaxValue().toString());
            channel.setScalingValue((channelData.getScalingValue() == null) ? "" : channelData.getScalingValue().toString());
            channel.setIsConstantValue(channelData.getIsConstantValue());
            channel.setSamplePointsCount(channelData.getSamplePointsCount());

            // Each sample becomes an element named after the channel type in the empty namespace,
            // so an X channel with 3 points adds three X elements to that channel's list.
            QName channelName = new QName("", channelType);

            for (int i = 0; i < channelData.getSamplePointsCount(); ++i) {
                JAXBElement<Integer> point = new JAXBElement<>(channelName, Integer.class, Channel.class, channelData.getPoint(i));
                channel.getXOrYOrZ().add(point);
            }
        }

        return export;
    }

    /**
     * Appends to and returns the caller's list. The signer name is added only when non-null and
     * non-empty, while the location line is always added, optionally prefixed with today's
     * short-format date and ", ".
     */
    public static List<String> getSignatureText(String signerName, String signingLocation, boolean mustIncludeCurrentDateInSignatureImage, List<String> result) {
        if (signerName != null)
            if (!signerName.equals(""))
                result.add(signerName);

        StringBuilder textBuilder = new StringBuilder();

        if (mustIncludeCurrentDateInSignatureImage) {
            DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
            textBuilder.append(df.format(new Date()));
            textBuilder.append(", ");
        }

        textBuilder.append(signingLocation);
        result.add(textBuilder.toString());

        return result;
    }

    /**
     * Joins the lines from the list overload. For signer "A", location "B" and the date enabled,
     * the result is "A", a line separator, then "date, B"; in HTML mode it is "<HTML>A<BR/>date,
     * B</HTML>".
     */
    public static String getSignatureText(String signerName, String signingLocation, boolean mustIncludeCurrentDateInSignatureImage, boolean isHtml) {
        StringBuilder textBuilder = new StringBuilder();

        if (isHtml)
            textBuilder.append("<HTML>");

        List<String> text = getSignatureText(signerName, signingLocation, mustIncludeCurrentDateInSignatureImage, new LinkedList<String>());

        boolean isFirst = true;

        // The separator goes before every line except the first, so a single line gets no break at
        // all.
        for (String line : text) {
            if (isFirst)
                isFirst = false;
            else
                textBuilder.append(isHtml ? "<BR/>" : System.getProperty("line.separator"));

            textBuilder.append(line);
        }

        if (isHtml)
            textBuilder.append("</HTML>");

        return textBuilder.toString();
    }
}
