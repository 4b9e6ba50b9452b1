package it.torriro.jdigitalsign.crypt2.store;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Informazioni relative ad un oggetto CertificateEx riguardanti le crl.
 * <p>
 * Contiene la base crl e la delta crl correnti, i reason flags e l'issuer a cui si riferiscono,
 * e gli URI dei punti di distribuzione da cui scaricarle.
 *
 */
public class CrlInfos {

    /**
     * Reason flags and issuer come from the last CRL that setCrl accepted, or from CrlUtils when
     * built from a distribution point.
     */
    private CrlInfo baseCrl;

    private CrlInfo deltaCrl;

    private int reasonFlags;

    private X500Principal issuer;

    /**
     * Insieme di DP base relativi alle CRL contenute in un CertificateEx
     */
    private final Set<String> dpUri = new HashSet<String>();

    /**
     * Insieme di DP delta relativi alle CRL contenute in un CertificateEx
     */
    private final Set<String> deltaDpUri = new HashSet<String>();

    public CrlInfos() {
    }

    public CrlInfo getBaseCrl() {
        return baseCrl;
    }

    public CrlInfo getDeltaCrl() {
        return deltaCrl;
    }

    public void setDeltaCrl(CrlInfo deltaCrl) {
        this.deltaCrl = deltaCrl;
    }

    public int getReasonFlags() {
        return reasonFlags;
    }

    public void setReasonFlags(int reasonFlags) {
        this.reasonFlags = reasonFlags;
    }

    public X500Principal getIssuer() {
        return issuer;
    }

    public void setIssuer(X500Principal issuer) {
        this.issuer = issuer;
    }

    public Set<String> getDpUri() {
        return dpUri;
    }

    public Set<String> getDeltaDpUri() {
        return deltaDpUri;
    }

    /**
     * Verifica se le informazioni relative alla CRL e alla delta CRL sono scadute
     * @return true se manca la base crl, oppure se la base crl e' scaduta e la delta crl manca o e' scaduta
     */
    public boolean isExpired() {
        if (getBaseCrl()==null || getBaseCrl().isExpired() && (getDeltaCrl()==null || getDeltaCrl().isExpired()))
            return true;
        return false;
    }

    /**
     * Inserisce/sostituisce una {@link CrlInfo} nelle info di questo CrlInfos e, in caso di sostituzione,
     * ritorna la vecchia CrlInfo (indifferentemente per la crl o delta crl) obsoleta.
     * <p>
     * La vecchia crl viene sostituita se la nuova ha thisUpdate tale da indicare una crl piu' recente della precedente
     * (se ce n'e' una gia' in essere).
     *
     */
    public CrlInfo setCrl(CrlInfo crl) {
        boolean isDeltaCrl = crl.getDci()!=null;
        CrlInfo crl1 = isDeltaCrl ? deltaCrl : baseCrl;
        CrlInfo toDelete = null;
        // Starts true so the first CRL for an empty slot is always stored.
        boolean passedCrlFreshest = true;

        if (crl1!=null) {
            // An equal thisUpdate counts as not newer, so the CRL already held is kept. The return
            // is null for an empty slot; otherwise it is the older of the two, which may be the
            // passed crl itself.
            passedCrlFreshest = crl.getCrl().getThisUpdate().after(crl1.getCrl().getThisUpdate());
            toDelete = passedCrlFreshest ? crl1 : crl;
        }

        if (passedCrlFreshest) {
            if (isDeltaCrl)
                deltaCrl = crl;
            else
                baseCrl = crl;
            // Flags and issuer follow the CRL just stored, so storing a delta overwrites what the
            // base had set.
            reasonFlags = crl.getReasonFlags();
            issuer = crl.getCrl().getIssuerX500Principal();
        }

        return toDelete;
    }

    /**
     * Verifica che base crl e delta crl siano corrispondenti: stesso issuer, crl number della base
     * compreso tra il delta crl indicator e il crl number della delta, stesso scope.
     */
    public boolean checkCounterCrl(CrlInfo crl) {
        // The passed crl keeps its own role (base or delta) and is paired with the stored CRL of
        // the other role.
        boolean isDeltaCrl = crl.getDci()!=null;
        CrlInfo baseCrl = isDeltaCrl ? this.baseCrl : crl;
        CrlInfo deltaCrl = isDeltaCrl ? crl : this.deltaCrl;
        if (baseCrl==null || deltaCrl==null)
            return false;
        if (!baseCrl.getCrl().getIssuerX500Principal().equals(deltaCrl.getCrl().getIssuerX500Principal()))
            return false;
        BigInteger baseCrlNumber = baseCrl.getCrlNumber();
        // Example: a delta with indicator 10 and number 15 accepts a base numbered 10 to 14. A
        // base without a CRL number is rejected.
        if (baseCrlNumber==null || baseCrlNumber.compareTo(deltaCrl.getDci())<0 || baseCrlNumber.compareTo(deltaCrl.getCrlNumber())>=0)
            return false;
        return checkScope(baseCrl, deltaCrl);
    }

    /**
     * @return true se si tratta di una crl duplicata
     */
    public boolean checkDuplicateCrl(CrlInfo crl) {
        // A duplicate means the same role, the same issuer and the same reason flags. CRL numbers
        // and dates are not compared.
        boolean isDeltaCrl = crl.getDci()!=null;
        CrlInfo crl1 = isDeltaCrl ? deltaCrl : baseCrl;
        if (crl==null || crl1==null)
            return false;
        if (!crl.getCrl().getIssuerX500Principal().equals(crl1.getCrl().getIssuerX500Principal()))
            return false;
        return crl.getReasonFlags()==crl1.getReasonFlags();
    }

    /**
     * Verifica che le due crl abbiano lo stesso issuing distribution point e gli stessi reason flags.
     *
     * @param crl the Complete crl
     * @param crl1 the corresponding Delta crl
     */
    private boolean checkScope(CrlInfo crl, CrlInfo crl1) {
        // Check idp
        if (crl.getIdp()!=crl1.getIdp() && (crl.getIdp()==null || !crl.getIdp().equals(crl1.getIdp())))
            return false;
        // Check reason flags
        if (crl.getReasonFlags() == crl1.getReasonFlags())
            return true;
        return false;
    }
}
