package it.torriro.biosign.iso;

import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Floating-point components extractor and converter.
 * ISO encoding requires big endian byte order for all multi-byte values, unless specified otherwise.
 */
public class FloatingPointConverter {
    /**
     * Packs a positive float into the 16-bit ISO form of 5 exponent bits and 11 mantissa bits
     * below an implicit leading 1. For example, 1.0 gives 0x8000 and 0.75 gives 0x7C00.
     */
    public static int convertToIsoScalingValue(final float inputValue) throws LocalizedException {
        final int isoMantissaFieldSize = 11;
        final long isoMantissaFieldBitmask = 0x7ffL;  //  == ((1 << isoMantissaFieldSize -1) | ((1 << isoMantissaFieldSize -2)) | ... | ((1 << 0)), for a value of 0x7FF
        final int isoExponentFieldSize = 5;
        final int isoExponentBias = 16;

        final FloatingPointComponents fp = extractFloatingPointComponents(inputValue);
        final long doubleMantissa = fp.mantissa;
        final int doubleExponent = fp.exponent;

        // The index equals floor(log2) of the odd mantissa, so the mantissa has index+1
        // significant bits.
        final int mostSignificantMantissaSetBitIndex = getMostSignificantSetBitIndex(doubleMantissa);
        // This aligns the leading 1 to bit 11. A right shift drops low bits without rounding.
        final long isoMantissa = mostSignificantMantissaSetBitIndex < isoMantissaFieldSize
                //  if mantissa is smaller than mantissa size, shift left the required amount of positions
                ? doubleMantissa << (isoMantissaFieldSize-mostSignificantMantissaSetBitIndex)
                //  if mantissa is bigger, shift right (thus trimming the excess bits)
                : doubleMantissa >> (mostSignificantMantissaSetBitIndex-isoMantissaFieldSize);

        // check that the mostSignificantMantissaSetBitIndex bit is 1
        if (isoMantissa >> isoMantissaFieldSize != 1) {
            throw new LocalizedException("error.iso.mantissaFailure");
        }

        // calculate ISO exponent value, and check validity
        final int isoExponent = doubleExponent + isoExponentBias + mostSignificantMantissaSetBitIndex;
        if (isoExponent < 0 || isoExponent > Math.pow(2, isoExponentFieldSize)) {
            throw new LocalizedException("error.iso.exponent", Integer.valueOf(isoExponent));
        }

        // now prepare the value to be returned
        final int isoScalingValue = (int) ((isoExponent << isoMantissaFieldSize) | (isoMantissa & isoMantissaFieldBitmask));
        return isoScalingValue;
    }

    /**
     * Returns the position of the highest set bit, for example 11 for 0x800, and -1 for zero.
     */
    private static int getMostSignificantSetBitIndex(long inputNumber) {
        if (inputNumber == 0)
            return -1;
        int index = 0;
        while ((inputNumber >>= 1) != 0)  // this is an empirical O(logN) method with N being the number's index for the first significant NON-ZERO bit
        {
            index++;
        }
        return index;
    }

    private static class FloatingPointComponents {
        public final long mantissa;
        public final int exponent;
        public FloatingPointComponents(final long mantissa, final int exponent) {
            this.mantissa = mantissa;
            this.exponent = exponent;
        }
    }

    /**
     * Splits a floating-point value into an odd mantissa and a binary exponent.
     * @param inputValue - the floating-point value to extract mantissa and exponent from
     * @return The function returns a FloatingPointComponents struct containing mantissa and exponent
     * @throws LocalizedException if the value is negative or its mantissa is zero
     */
    private static FloatingPointComponents extractFloatingPointComponents(double inputValue) throws LocalizedException {
        // A set sign bit makes the long negative, so -0.0 is rejected here too.
        long bits = Double.doubleToLongBits(inputValue);
        boolean negative = (bits < 0);
        if (negative)
            throw new LocalizedException("error.iso.negative");
        // A zero exponent field marks a subnormal. It is read as exponent 1 without the implicit
        // 53rd bit, while normal values get that bit ORed in.
        int exponent = (int)((bits >> 52) & 0x7ff);
        long mantissa = bits & 0x000fffffffffffffL;
        if(exponent==0)
            exponent++;
        else
            mantissa |= 0x0010000000000000L;
        // 1075 is the double bias 1023 plus the 52 fraction bits, so value == mantissa *
        // 2^exponent.
        exponent -= 1075;
        if(mantissa == 0 )
            throw new LocalizedException("error.iso.zeroMantissa");

        // This loop ends because the mantissa is non-zero. Trailing zeros move into the exponent,
        // which leaves the mantissa odd, for example 1.0 becomes mantissa 1 and exponent 0.
        while ((mantissa & 1) == 0 ) {    /* i.e., Mantissa is even */
            mantissa >>= 1;
            exponent++;
        }
        return new FloatingPointComponents(mantissa,exponent);
    }
}
