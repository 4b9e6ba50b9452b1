package it.torriro.biosign.iso;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collection of channel samples information. All samples must either follow a
 * constant value, or match the sequence size for this collection; 'X' and 'Y'
 * are mandatory channels, as is at least one of 'T' and 'DT'.
 */
public class SignatureChannelCollection {
    /**
     * Creates an empty collection. Each added channel must be valid, or an exception will be thrown
     *
     * @param samplePointsSequenceSize - number of samples in the sequence
     *                                 (size of sampling points array).
     */
    public SignatureChannelCollection(final int samplePointsSequenceSize) throws LocalizedException {
        if (samplePointsSequenceSize <= 0)
            throw new LocalizedException("error.iso.samplePointsSeqSize");

        _samplePointsSequenceSize = samplePointsSequenceSize;
    }

    /**
     * Insertion order is kept, but the encoder re-sorts by mask anyway. Keys make channel types
     * unique.
     */
    private final Map<ChannelType, SignatureChannelData> _channelList = new LinkedHashMap<ChannelType, SignatureChannelData>();
    private final int _samplePointsSequenceSize;

    public void add(final SignatureChannelData channel) throws LocalizedException {
        // A repeated type fails with an unchecked RuntimeException rather than a
        // LocalizedException.
        if (_channelList.containsKey(channel.getType()))
            throw new RuntimeException(MessageFormat.format("error.iso.channelSamplePoints", channel.getType()));

        // A channel is accepted only if it is constant or has exactly the collection's sample
        // count. A positive sequence size is guaranteed by the constructor.
        if (channel.getIsConstantValue() || channel.getSamplePointsCount() == _samplePointsSequenceSize) {
            // success
            _channelList.put(channel.getType(), channel);
        } else {
            throw new LocalizedException("error.iso.channelAlreadyPresent", channel.getType(), channel.getSamplePointsCount(), _samplePointsSequenceSize);
        }
    }

    public void validate() throws LocalizedException {
        if (_channelList.size() == 0)
            throw new LocalizedException("error.iso.channelListEmpty");

        // mandatory channel checks
        checkMissingMandatoryChannel(ChannelType.X);
        checkMissingMandatoryChannel(ChannelType.Y);

        // It Checks if either time Sequence or Time increment sequence are present. If both are missing, an exception is thrown.
        if (!_channelList.containsKey(ChannelType.T) && !_channelList.containsKey(ChannelType.DT)) {
            throw new LocalizedException("error.iso.channelTD");
        }
    }

    public int getSamplePointsSequenceSize() {
        return _samplePointsSequenceSize;
    }

    private void checkMissingMandatoryChannel(final ChannelType channelType) throws LocalizedException {
        if (!_channelList.containsKey(channelType))
            throw new LocalizedException("error.iso.channelMandatory", channelType);
    }

    public Collection<SignatureChannelData> getChannelList() {
        // This is a live view of the map values, so later add calls show up in it.
        return _channelList.values();
    }

    @Override
    public String toString() {
        return _channelList.toString();
    }
}
