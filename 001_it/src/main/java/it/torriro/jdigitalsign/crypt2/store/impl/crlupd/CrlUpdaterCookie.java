/*
 * Keeps, per URI string, the exception from a failed CRL download, so that later downloads sharing
 * this cookie can skip that URI.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.crlupd;

import java.util.HashMap;
import java.util.Map;

public class CrlUpdaterCookie {
    public static final String COOKIE_NAME = "CrlUpdaterCookie";
    
    private final Map<String, Exception> downloadErrors = new HashMap<>();
    
    public void storeDownloadError(String uriStr, Exception e) {
        downloadErrors.put(uriStr, e);
    }
    
    public boolean isDownloadError(String uriStr) {
        return downloadErrors.get(uriStr) != null;
    }
}
