package it.torriro.biosign.iso;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Arrays;

/**
 * Channel class: storage for channel type, min, max, and sample points array
 */
public class SignatureChannelData {
    private final ChannelType _type;
    private final Float _scalingValue;
    private final Integer _minValue;
    private final Integer _maxValue;
    private int[] _samplePoints;
    private final int _samplePointsCount;

    /**
     * Create a new channel to be exported.
     *
     * @param type
     *            - channel type to add
     * @param scalingValue
     *            - channel scale factor (optional).
     * @param minValue
     *            - minimum value that will ever be scanned for this signature
     * @param maxValue
     *            - maximum value that will ever be scanned for this signature
     * @param samplePointsCount
     *            - number of sample points in this channel; must not be zero.
     */
    public SignatureChannelData(final ChannelType type,
                                final Float scalingValue,
                                final Integer minValue,
                                final Integer maxValue,
                                final int samplePointsCount)
            throws LocalizedException {

        // A negative count passes this check and fails later at array allocation with
        // NegativeArraySizeException.
        if (samplePointsCount == 0)
            throw new LocalizedException("error.iso.samplePointsSeqEmpty");

        // only a non-positive scalingValue is validated here, which rejects it
        if (scalingValue != null && scalingValue <= 0) {
            validateScalingValue(scalingValue, type);
        }

        _type = type;
        _scalingValue = scalingValue;
        _minValue = minValue;
        _maxValue = maxValue;
        // The array starts zero-filled. Values must be set through setPoint before encoding.
        _samplePoints = new int[samplePointsCount];
        _samplePointsCount = samplePointsCount;
    }

    /**
     * Create a new static constant value channel to be exported.
     *
     * @param type
     *            - channel type to add
     * @param scalingValue
     *            - channel scale factor.
     */
    public SignatureChannelData(final ChannelType type, final float scalingValue)
            throws LocalizedException {
        // Scaling is mandatory here, since a constant channel carries only its scaling value.
        validateScalingValue(scalingValue, type);

        _type = type;
        _minValue = null;
        _maxValue = null;
        _scalingValue = scalingValue;
        _samplePoints = new int[0];
        // A count of 0 is what marks the channel constant. The other constructor rejects 0, so
        // only this one creates constant channels.
        _samplePointsCount = 0;
    }

    private void validateScalingValue(final float value, final ChannelType chanType)
            throws LocalizedException {
        if (value <= 0)
            throw new LocalizedException("error.iso.scalingValueInvalid");

        // NaN fails every comparison, so it passes the <= 0 test and is caught here.
        if (Float.isNaN(value))
            throw new LocalizedException("error.iso.scalingValueInvalid");

        if (Float.isInfinite(value))
            throw new LocalizedException("error.iso.scalingValueInvalid");
    }

    public ChannelType getType() {
        return _type;
    }

    public Float getScalingValue() {
        return _scalingValue;
    }

    public Integer getMinValue() {
        return _minValue;
    }

    public Integer getMaxValue() {
        return _maxValue;
    }

    public boolean getIsConstantValue() {
        return _samplePointsCount == 0;
    }

    /**
     * Clear sample points after all data has been fetched to be format specific encoded
     */
    public void clearSamplePoints() {
        // Values are overwritten before the array is released. Encode first, because getPoint and
        // setPoint throw NullPointerException afterwards.
        for (int i = 0; i < _samplePoints.length; i++) {
            _samplePoints[i] = 0;
        }

        // release the array
        _samplePoints = null;
    }

    public int getSamplePointsCount() {
        return _samplePointsCount;
    }

    /**
     * get the sample point at the specified sample points array index
     *
     * @param index
     *            - 0-based sequence index, which must be smaller than
     *            SamplePointsCount to avoid out of bounds exceptions.
     */
    public int getPoint(final int index) {
        // A constant channel has an empty array, so any index throws here.
        return _samplePoints[index];
    }

    /**
     * Set the signature points at the specified sample point array index.
     *
     * @param index
     *            - 0-based sequence index. Implementation dependant - may not check bounds before writing to the samplePoints array.
     * @param value
     *            - value to write in the samplePoints array.
     */
    public void setPoint(final int index, final int value) {
        _samplePoints[index] = value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(_type).append(": ");
        if (_scalingValue != null || _minValue != null || _maxValue != null) {
            sb.append("{");
            if (_scalingValue != null)
                sb.append(String.valueOf(_scalingValue));
            sb.append("#");
            if (_minValue != null || _maxValue != null)
                sb.append(String.valueOf(_minValue)).append("-").append(String.valueOf(_maxValue));
        }
        // This prints "null" once clearSamplePoints has run.
        sb.append(Arrays.toString(_samplePoints));
        return sb.toString();
    }
}
