package it.torriro.biosign.iso;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/**
 * Signature encoder based on ISO/IEC 19794-7 standard.
 * ISO encoding requires big endian byte order for all multi-byte values, unless specified
 * otherwise.
 */
public class Iso19794FullSignatureEncoder {
    public static final int MaxValue = 65535;
    /**
     * The output layout is CBEFF header, then BDB header, then sample body. validate() runs first,
     * so missing X, Y or T/DT fails before any byte is written.
     */
    public static byte[] encodeSignature(final SignatureChannelCollection channelCollection) throws IOException, LocalizedException {
        channelCollection.validate();
        final ByteArrayOutputStream memStream = new ByteArrayOutputStream();
        final Iso19794FullBinaryWriter writer=new Iso19794FullBinaryWriter(memStream);
        try {
            // prepare resulting data to be saved as byte array
            final Collection<SignatureChannelData> channelList = channelCollection.getChannelList();
            final SignatureChannelData[] orderedChannelList = channelList.toArray(new SignatureChannelData[channelList.size()]);
            // The sort is by descending type mask, so channel descriptions and interleaved samples
            // follow the bit order of the inclusion field. Subtraction cannot overflow because
            // masks are at most 32768.
            Arrays.sort(orderedChannelList, new Comparator<SignatureChannelData>() {
                @Override
                public int compare(final SignatureChannelData o1, final SignatureChannelData o2) {
                    return o2.getType().getMask() - o1.getType().getMask();
                }
            });

            writeCbeffStandardBiometricHeader(writer);
            writeBdbHeader(writer, orderedChannelList);
            if (orderedChannelList.length != 0)
                writeBdbBody(writer, orderedChannelList, channelCollection.getSamplePointsSequenceSize());
        } finally {
            // Closing also closes the ByteArrayOutputStream, which has no effect, so toByteArray
            // still works afterwards.
            writer.close();
        }
        return memStream.toByteArray();
    }

    /**
     * Samples are interleaved per point: for each index, every non-constant channel writes one
     * value in sorted order. Constant channels add no body bytes.
     */
    private static void writeBdbBody(final Iso19794FullBinaryWriter writer,
                                     final SignatureChannelData[] orderedChannelList,
                                     final int samplePointsSequenceSize) throws IOException, LocalizedException {
        // leading zero byte
        writer.write(0);

        // space to write number of sample points. To save space, we will write just a 3 byte number
        if (samplePointsSequenceSize > 16777215)
            throw new LocalizedException("error.iso.sequenceSize", samplePointsSequenceSize);
        // 16777215 is 2^24-1, the largest value a 3-byte count can hold.
        writer.writeBigEndian(samplePointsSequenceSize, 3);

        //write sampling points. We would like to iterate over the sample points of all the channels which do not follow a constant value.
        for (int samplePointIndex = 0; samplePointIndex < samplePointsSequenceSize; samplePointIndex++) {
            for (final SignatureChannelData channel : orderedChannelList) {
                if (!channel.getIsConstantValue())
                    writeIntegerValue(writer, channel.getPoint(samplePointIndex), channel.getType(), "sample point");
            }
        }
    }

    /**
     * Channel descriptions sit between the version identifier and the trailing zero byte.
     */
    private static void writeBdbHeader(final Iso19794FullBinaryWriter writer, final SignatureChannelData[] orderedChannelList) throws IOException, LocalizedException {
        // write format identifier "SMD\0"
        writer.writeBigEndian(0x534D4400L, 4);

        // write version identifier " 00\0"
        writer.writeBigEndian(0x20303000L, 4);

        writeBdbHeaderChannelDescriptions(writer, orderedChannelList);

        // trailing zero byte
        writer.write(0);
    }

    /**
     * Each pass clears the lowest set bit, so the loop runs once per set bit. For example, X|Y|T =
     * 0xC100 gives 3.
     */
    private static int sparseBitcount(int n) {
        int count = 0;
        while (n != 0) {
            count++;
            n &= (n - 1) ;
        }
        return count ;
    }

    private static void writeBdbHeaderChannelDescriptions(final Iso19794FullBinaryWriter writer, final SignatureChannelData[] orderedChannelList) throws IOException, LocalizedException {
        //write down channel flags

        writeChannelInclusionField(orderedChannelList, writer);

        // write down channel properties
        for (final SignatureChannelData channel : orderedChannelList) {
            writeChannelDescription(writer, channel);
        }
    }

    /**
     * Fields follow the preamble bit order of scaling, min and max. They must stay in step with
     * the flags set in writeChannelDescriptionPreamble.
     */
    private static void writeChannelDescription(final Iso19794FullBinaryWriter writer, final SignatureChannelData channel) throws IOException, LocalizedException {
        //channel description preamble
        writeChannelDescriptionPreamble(writer, channel);

        if (channel.getScalingValue() != null) {
            writeScalingValue(writer, channel.getScalingValue());
        }

        if (channel.getMinValue() != null) {
            writeIntegerValue(writer, channel.getMinValue(), channel.getType(), "minimum value");
        }

        if (channel.getMaxValue() != null) {
            writeIntegerValue(writer, channel.getMaxValue(), channel.getType(), "maximum value");
        }
    }

    /**
     * Min, max and sample values share this encoding. S takes one byte and every other type takes
     * two.
     */
    private static void writeIntegerValue(final Iso19794FullBinaryWriter writer, int intValue, final ChannelType chanType, final String valueName) throws IOException, LocalizedException {
        switch (chanType) {
            case X:
            case Y:
            case AX:
            case AY:
            case TX:
            case TY:
            case VX:
            case VY:
                // signed values: first check that the value is within the signed 16-bit range,
                // then shift it into the unsigned range by adding 32768.
                    if (intValue < Short.MIN_VALUE|| intValue > Short.MAX_VALUE)
                        throw new LocalizedException("error.iso.channelRange32767", valueName, chanType, Integer.toString(intValue));
                    // Adding 32768 maps the signed range onto 0..65535. For example, -1 becomes
                    // 0x7FFF and -32768 becomes 0.
                    intValue += - (int) Short.MIN_VALUE ;
                writer.writeBigEndian(intValue, 2);
                break;
            case Z:
            case T:
            case DT:
            case F :
            case Az:
            case El:
            case R:
                if (intValue < 0 || intValue > MaxValue)
                    throw new LocalizedException("error.iso.channelRange65535", valueName, chanType, Integer.toString(intValue));
                writer.writeBigEndian(intValue, 2);
                break;
            case S:
                if (intValue < 0 || intValue > 1)
                    throw new LocalizedException("error.iso.channelRange1", valueName, chanType, Integer.toString(intValue));
                writer.write((byte) intValue);
                break;
            // This is reached only if ChannelType gains a constant without a case here.
            default:
                throw new LocalizedException("error.iso.channelType", chanType);
        }
    }

    private static void writeScalingValue(final Iso19794FullBinaryWriter writer, final float scalingValue) throws IOException, LocalizedException {
        final int isoBinaryScalingValue = FloatingPointConverter.convertToIsoScalingValue(scalingValue);
        // Only the low 2 bytes of the packed int are written.
        writer.writeBigEndian(isoBinaryScalingValue, 2);
    }

    /**
     * The byte flags which optional fields follow. Reserved and unsupported bits are never set.
     */
    private static void writeChannelDescriptionPreamble(final Iso19794FullBinaryWriter writer, final SignatureChannelData channel) throws IOException {
        byte preamble=0;
        if (channel.getScalingValue() != null) {
            preamble |= ChannelDescriptionPreambleBitmask.ScalingValue.getMask();
        }
        if (channel.getMinValue() != null) {
            preamble |= ChannelDescriptionPreambleBitmask.MinValue.getMask();
        }
        if (channel.getMaxValue() != null) {
            preamble |= ChannelDescriptionPreambleBitmask.MaxValue.getMask();
        }
        if (channel.getIsConstantValue()) {
            preamble |= ChannelDescriptionPreambleBitmask.ConstantValue.getMask();
        }

        // Masks above 127 make preamble negative as a byte, but only its low 8 bits are written.
        writer.write(preamble);
    }

    /**
     * Write channel inclusion field. This consists of 2 bytes with all bits set to '1' for channels written, and '0' for channels not written in the output.
     * @param channelList - array of channels to transmit
     * @param writer - stream writer where to write bitmask to
     */
    private static void writeChannelInclusionField(final SignatureChannelData[] channelList, final Iso19794FullBinaryWriter writer) throws IOException, LocalizedException {
        int channelInclusionField = 0;
        for (final SignatureChannelData channel : channelList) {
            channelInclusionField |= channel.getType().getMask();
        }

        final int channelBitsSetCount=sparseBitcount(channelInclusionField);
        // Two channels of the same type OR into one bit, so a count mismatch exposes duplicates.
        if (channelBitsSetCount != channelList.length) {
            throw new LocalizedException("error.iso.channelDiff", channelBitsSetCount, channelList.length);
        }

        writer.writeBigEndian(channelInclusionField, 2);
    }

    private static void writeCbeffStandardBiometricHeader(final Iso19794FullBinaryWriter writer) throws IOException, LocalizedException {
        // write CBEFF BioAPI standard biometric header (0x0101) and its length (14), 2 bytes each
        writer.writeBigEndian(0x0101L, 2);
        writer.writeBigEndian(0x000eL, 2);
    }
}
