package it.torriro.jdigitalsign.net.timestamp;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

/**
 * Hash algoritm used for time stamping.
 */
public enum HashType {
    sha1(OIWObjectIdentifiers.idSHA1),
    sha256(NISTObjectIdentifiers.id_sha256);

    /**
     * Keyed by constant name, so a lookup must match it exactly, including case.
     */
    private static final Map<String, HashType> HASH_NAMES;
    static {
        HASH_NAMES = new HashMap<String, HashType>(HashType.values().length);
        for (HashType type : HashType.values()) {
            HASH_NAMES.put(type.name(), type);
        }
    }

    private final ASN1ObjectIdentifier oid;

    HashType(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    /**
     * @param option  The name of the option used as hash algoritm.
     * @return  The hash algoritm type or null if not found.
     */
    public static HashType getTypeByOption(String option) {
        // Returns null for an unknown or null option instead of throwing.
        return HASH_NAMES.get(option);
    }
}
