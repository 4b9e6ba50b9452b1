/*
 * Takes a snapshot of a CRL's state at a given date. It parses the issuing distribution point,
 * delta CRL indicator and CRL number extensions once. From these it fixes whether the CRL has
 * expired, whether a delta CRL is well formed and which reason flags the CRL covers. All of these
 * results are final; only checkForceRefresh takes a date again later.
 */
package it.torriro.jdigitalsign.crypt2.store;

import java.math.BigInteger;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

public class CrlInfo {

    /**
     * Se la crl e' valida o meno
     */
    private final boolean valid;

    /**
     * Se la crl e' scaduta o meno
     */
    private final boolean expired;

    private final CrlEx crl;

    private final IssuingDistributionPoint idp;

    private final BigInteger dci;

    private final BigInteger crlNumber;

    private final int reasonFlags;

    public CrlInfo(CrlEx crl, Date validDate) {
        this.crl = crl;
        Extensions extensions = crl.getCrlStructure().getTBSCertList().getExtensions();
        if (extensions!=null) {
            Extension idp = extensions.getExtension(Extension.issuingDistributionPoint);
            this.idp = idp==null ? null : IssuingDistributionPoint.getInstance(idp.getParsedValue());
            Extension dci = extensions.getExtension(Extension.deltaCRLIndicator);
            this.dci = dci==null ? null : ASN1Integer.getInstance(dci.getParsedValue()).getPositiveValue();
            Extension crlNumber = extensions.getExtension(Extension.cRLNumber);
            this.crlNumber = crlNumber==null ? null : ASN1Integer.getInstance(crlNumber.getParsedValue()).getPositiveValue();
        }
        else {
            this.idp = null;
            this.dci = null;
            this.crlNumber = null;
        }
        // Both checks run after the extension fields are set, because checkValid reads dci and
        // crlNumber.
        expired = checkExpired(validDate);
        valid = checkValid();
        // The scope is the intersection of the IDP's onlySomeReasons and the distribution point's
        // reasons, each defaulting to all flags when absent. For example, 0b0110 & 0b0011 gives
        // 0b0010.
        int onlySomeReasons = CrlUtils.ALL_REASON_FLAGS;
        int dpReasonFlags = CrlUtils.ALL_REASON_FLAGS;
        if (this.idp!=null && this.idp.getOnlySomeReasons()!=null)
            onlySomeReasons = this.idp.getOnlySomeReasons().intValue();
        if (crl.getDpReasonFlags()!=null)
            dpReasonFlags = crl.getDpReasonFlags();
        reasonFlags = onlySomeReasons & dpReasonFlags;
    }

    /**
     * A CRL without a nextUpdate never counts as expired.
     */
    private boolean checkExpired(Date validDate) {
        // la crl e' scaduta se validDate e' successiva al nextUpdate
        Date nextUpdate = crl.getNextUpdate();
        if (nextUpdate!=null && validDate.after(nextUpdate))
            return true;
        return false;
    }

    private boolean checkValid() {
        // una delta crl deve riportare il crl number
        return dci==null || crlNumber!=null;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * A negative hour count disables forced refresh. Otherwise the deadline is the stored update
     * time plus the hours (24 hours adds 86,400,000 ms), and the method returns true when
     * validDate is past that deadline.
     */
    public boolean checkForceRefresh(Date validDate, int forceCrlRefreshHours) {
        Date forceNextUpdate = null;
        if (forceCrlRefreshHours>=0)
            forceNextUpdate = new Date(crl.getUpdateDate() + forceCrlRefreshHours*3600000L);
        if (forceNextUpdate!=null && validDate.after(forceNextUpdate))
            return true;
        return false;
    }

    public CrlEx getCrl() {
        return crl;
    }

    public IssuingDistributionPoint getIdp() {
        return idp;
    }

    public BigInteger getDci() {
        return dci;
    }

    public BigInteger getCrlNumber() {
        return crlNumber;
    }

    public int getReasonFlags() {
        return reasonFlags;
    }

}
