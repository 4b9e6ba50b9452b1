/*
 * Lists certificate trust levels; each constant's localization key is "trustLevel." plus its own
 * name, e.g. trustLevel.QUALIFIED.
 */
package it.torriro.jdigitalsign.crypt2.store;

import it.torriro.jdigitalsign.utils.LocalizationRes;

public enum CertTrustLevel {
    UNKNOWN, QUALIFIED, ADVANCED, TS_QUALIFIED, TS_ADVANCED, ANY;

    private String res;

    {
        res = "trustLevel." + name();
    }

    public String localizedName() {
        return LocalizationRes.getString(res);
    }
}
