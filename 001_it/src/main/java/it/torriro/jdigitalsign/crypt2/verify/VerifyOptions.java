/*
 * Verification options holding a time, which may be null, and a global context.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import java.util.Date;

public class VerifyOptions
{
    private final Date time;
    private GlobalContext global;
    public VerifyOptions() {
        this(null, null);
    }
    public VerifyOptions(Date time, GlobalContext global) {
        this.time = time;
        this.global = global;
    }
    /**
     * @return the time
     */
    public Date getTime() {
        return time;
    }
    /**
     * @return the global
     */
    public GlobalContext getGlobal() {
        // Created on first request when missing and then kept, so later calls share one context.
        if(global == null)
            global = new GlobalContext();
        return global;
    }


}
