package it.torriro.biosign.iso;

/**
 * Channel description preamble field bitmask. Encoding reference is ISO/IEC 19794-7 format.
 * ISO encoding requires big endian byte order for all multi-byte values, unless specified
 * otherwise.
 */
public enum ChannelDescriptionPreambleBitmask {
    /**
     * Each constant is a single bit of the one-byte channel description preamble. The encoder sets
     * only ScalingValue, MinValue, MaxValue and ConstantValue.
     */
    ScalingValue(128),
    MinValue(64),
    MaxValue(32),
    MeanValue(16),                    //       not supported
    StandardDeviationValue(8),        //       not supported
    ConstantValue(4),
    LinearComponentRemoved(2),        //       not supported
    ReservedFutureUse(1);             // must be set to zero

    private final int mask;

    ChannelDescriptionPreambleBitmask(final int mask) {
        this.mask=mask;
    }

    public int getMask() {
        return mask;
    }
}
