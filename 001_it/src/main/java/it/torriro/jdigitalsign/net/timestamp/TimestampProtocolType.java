package it.torriro.jdigitalsign.net.timestamp;

import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocols available for communication with the timestamp server.
 */
public enum TimestampProtocolType {

    /**
     * Lookups use the first string, not the constant name, so that string must stay unique and
     * unchanged for options to resolve.
     */
    rfc3161("Specifiche RFC3161", "tsa.protocol.http"), // http
    rfc3161tcp("Specifiche RFC3161(TCP)", "tsa.protocol.tcp"), // tcp
    telecom("IT Telecom (Authenticated)", "tsa.protocol.telecom"); // http/https

    private static final Map<String, TimestampProtocolType> PROTO_NAMES;
    static {
        // Sized to the number of constants, so the map is built from every value.
        PROTO_NAMES = new HashMap<String, TimestampProtocolType>(TimestampProtocolType.values().length);
        for (TimestampProtocolType protocol : TimestampProtocolType.values()) {
            PROTO_NAMES.put(protocol.protoName, protocol);
        }
    }

    private final String protoName;
    private final String localizationKey;

    TimestampProtocolType(String protoName, String localizationKey) {
        this.protoName = protoName;
        this.localizationKey = localizationKey;
    }

    public String getOption() {
        return protoName;
    }

    /**
     * The text comes from the localization resources and may differ from the option string.
     */
    public String localizedName() {
        return LocalizationRes.getString(localizationKey);
    }

    /**
     * @param option  The protocol option name.
     * @param throwException  <code>true</code> to raise an exception when not found.
     * @return  The protocol type or null if not found.
     * @throws LocalizedException
     */
    public static TimestampProtocolType getProtocolByOption(String option,
            boolean throwException) throws LocalizedException {
        // A null or unknown option gives null, and an exception only when throwException is true.
        TimestampProtocolType proto = PROTO_NAMES.get(option);
        if ((proto == null) && throwException) {
            throw new LocalizedException("error.timestampProtocol", option);
        }

        return proto;
    }

}
