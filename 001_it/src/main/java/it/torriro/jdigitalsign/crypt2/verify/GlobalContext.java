/*
 * Bundles per-run verification state: a certificate collector, certificate store cookies and
 * global options. All three are created together with the context and never replaced. Because
 * GlobalVerifyOptions records the current time when built, constructing the context also fixes the
 * "now" of those options.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateCollector;

public class GlobalContext implements VerifyContext
{
    private final CertificateCollector collector;
    private final CertStoreCookies cookies;
    private final GlobalVerifyOptions globalOptions;

    public GlobalContext() {
        this.collector = new CertificateCollector();
        this.cookies = new CertStoreCookies();
        this.globalOptions = new GlobalVerifyOptions();
    }

    public CertificateCollector getCollector() {
        return collector;
    }

    public CertStoreCookies getCookies() {
        return cookies;
    }

    public GlobalVerifyOptions getGlobalOptions() {
        return globalOptions;
    }

}
