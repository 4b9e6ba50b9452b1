/*
 * Enumerates the kinds of certificate store. Each kind pairs a localization key for its display
 * name with a flag telling whether the store counts as accredited, and only the two TSL entries
 * set that flag. fromString looks up a constant by its exact enum name through a map built once
 * when the class loads.
 */
package it.torriro.jdigitalsign.crypt2.store;

import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.util.HashMap;
import java.util.Map;

public enum CertStoreType {

    // trusted stores
    TYPE_TSL_IT("storeType.TSL_IT", true),
    TYPE_TSL_EU("storeType.TSL_EU", true),
    TYPE_LOCAL("storeType.LOCAL", false),
    TYPE_ATTACHED("storeType.ATTACHED", false),
    TYPE_CRL("storeType.CRL", false),

    TYPE_SMARTCARD("storeType.SMARTCARD", false),
    TYPE_CUSTOM("storeType.CUSTOM", false),
    TYPE_UNKNOWN("storeType.unknown", false);

    private final String res;
    private final boolean accredited;

    private static final Map<String, CertStoreType> NAMES_MAP;
    static {
        NAMES_MAP = new HashMap<String, CertStoreType>(values().length);
        for (CertStoreType st : values())
            NAMES_MAP.put(st.name(), st);
    }

    private CertStoreType(String res, boolean accredited) {
        this.res = res;
        this.accredited = accredited;
    }

    public String localizedName(Object... args) {
        return LocalizationRes.formatString(res, args);
    }

    public boolean isAccredited() {
        return accredited;
    }

    /**
     * A name that matches no constant returns null. A null name throws NullPointerException,
     * because the HashMap lookup itself accepts a null key and simply finds nothing.
     */
    public static CertStoreType fromString(String name) {
        CertStoreType ret = NAMES_MAP.get(name);
        if (name==null)
            throw new NullPointerException("Invalid name: " + name);
        return ret;
    }
}
