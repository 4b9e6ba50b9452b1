package it.torriro.biosign.iso;

/***
 * Channel type field bitmask. Encoding reference is ISO/IEC 19794-7 format.
 * ISO encoding requires big endian byte order for all multi-byte values, unless specified
 * otherwise.
 */
public enum ChannelType {
    /**
     * Each constant is one distinct bit of the 16-bit channel inclusion field, declared from the
     * highest bit down. The encoder sorts channels by this mask, so X is written first.
     */
    X(32768),
    Y(16384),
    Z(8192),
    VX(4096),
    VY(2048),
    AX(1024),
    AY(512),
    T(256),       // Time
    DT(128),      // Time increment
    F(64),        // Finger-tip normal force
    S(32),        // Finger-tip extended status
    TX(16),       // X-component finger-tip tilt
    TY(8),        // Y-component finger-tip tilt
    Az(4),        // Azimuth of pen
    El(2),        // Elevation of pen
    R(1);         // Reserved for future use

    private final int mask;

    ChannelType(final int mask) {
        this.mask = mask;
    }

    public int getMask(){
        return mask;
    }
}
