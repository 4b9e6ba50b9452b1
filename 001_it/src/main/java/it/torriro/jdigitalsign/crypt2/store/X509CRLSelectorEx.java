/*
 * Extends the standard CRL selector with the date at which the CRLs must be valid; CertStore's CRL
 * query falls back to the current time when it is not set.
 */
package it.torriro.jdigitalsign.crypt2.store;

import java.security.cert.X509CRLSelector;
import java.util.Date;

public class X509CRLSelectorEx extends X509CRLSelector
{
    private Date validDate;

    public Date getValidDate()
    {
        return validDate;
    }

    public void setValidDate(final Date validDate)
    {
        this.validDate = validDate;
    }
}
