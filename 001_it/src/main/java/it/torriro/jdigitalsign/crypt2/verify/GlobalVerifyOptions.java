package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;

import java.util.Date;

/**
 * Options shared across one verification run.
 */
public class GlobalVerifyOptions
{
    /**
     * Stays null until set.
     */
    private CrlCheckingMode checkRevocation;
    /**
     * False unless set.
     */
    private boolean enableOcsp;
    /**
     * Fixed when the object is built, so every check using these options sees the same instant.
     */
    private Date now; // current time
    public GlobalVerifyOptions() {
        // current time
        now = new Date();
    }
    /**
     * @return the checkRevocation
     */
    public CrlCheckingMode getCheckRevocation() {
        return checkRevocation;
    }
    /**
     * @param checkRevocation the checkRevocation to set
     */
    public void setCheckRevocation(CrlCheckingMode checkRevocation) {
        this.checkRevocation = checkRevocation;
    }
    /**
     * @return the enableOcsp
     */
    public boolean isEnableOcsp() {
        return enableOcsp;
    }
    /**
     * @param enableOcsp the enableOcsp to set
     */
    public void setEnableOcsp(boolean enableOcsp) {
        this.enableOcsp = enableOcsp;
    }
    /**
     * @return the now
     */
    public Date getNow() {
        return now;
    }

}
