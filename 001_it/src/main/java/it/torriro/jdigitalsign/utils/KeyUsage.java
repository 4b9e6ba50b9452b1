/*
 * Enumerates the X.509 key usage flags with their bit positions in the keyUsage bit string. It
 * also offers a lookup by exact constant name and a localized display name.
 */
package it.torriro.jdigitalsign.utils;

import java.util.HashMap;
import java.util.Map;

public enum KeyUsage
{
    digitalSignature(0),
    nonRepudiation(1),
    keyEncipherment(2),
    dataEncipherment(3),
    keyAgreement(4),
    keyCertSign(5),
    cRLSign(6),
    encipherOnly(7),
    decipherOnly(8),
    ;

    private static final Map<String, KeyUsage> NAMES;
    static {
        // Built once when the class loads, and sized to the number of constants.
        NAMES = new HashMap<String, KeyUsage>(KeyUsage.values().length);
        for (KeyUsage name : KeyUsage.values())
            NAMES.put(name.name(), name);
    }
    /**
     * Returns null for an unknown name; matching is case-sensitive, so "cRLSign" matches but
     * "crlsign" does not.
     */
    public static KeyUsage getKeyUsage(String name) {
        return NAMES.get(name);
    }

    private final int bit;

    KeyUsage(int bit) { this.bit = bit; }

    public int getBit() { return bit; }

    /**
     * Looks up the key "ku." plus the constant name; a missing key makes the bundle throw
     * MissingResourceException.
     */
    public String localizedName() { return LocalizationRes.getString("ku."+name()); }
}
