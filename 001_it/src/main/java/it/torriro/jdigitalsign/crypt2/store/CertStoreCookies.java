package it.torriro.jdigitalsign.crypt2.store;

import java.util.HashMap;
import java.util.Map;

/**
 * Store di cookies di informazioni, utilizzato per lo scambio di cookies tra i vari store di certificati
 *
 */
public class CertStoreCookies {

    private Map<String, Object> cookies = new HashMap<String, Object>();

    /**
     * Returns this so several cookies can be set in one chained expression. A repeated name
     * replaces the earlier value.
     */
    public CertStoreCookies setCookie(String name, Object cookie) {
        cookies.put(name, cookie);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCookie(String name) {
        return (T) cookies.get(name);
    }

}
