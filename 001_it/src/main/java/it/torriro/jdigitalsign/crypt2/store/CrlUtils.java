/*
 * Reads distribution point extensions from certificates and CRLs and gathers their URIs into
 * CrlInfos objects. Each public entry point picks an extension, CRL distribution points for base
 * CRLs or FreshestCRL for delta CRLs, and hands it to fillDistributionPoints, which walks every
 * distribution point. Either all URIs go into one given CrlInfos, or the points are grouped into a
 * shared list by CRL issuer and reason flags, reusing a matching entry or appending a new one.
 * fillOcspUris pulls OCSP URLs from authority information access in a similar way.
 */
package it.torriro.jdigitalsign.crypt2.store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public abstract class CrlUtils {

    /**
     * Maschera con tutti i reason flags
     */
    public static final int ALL_REASON_FLAGS = 33023;

    /**
     * Determina l'insieme di punti di distribuzione relativo ad un certificato.
     * <p>
     * Raccoglie gli URI delle estensioni CRLDistributionPoints (base crl) e FreshestCRL (delta crl)
     * in un'unica {@link CrlInfos}.
     *
     * @param cert il certificato
     * @return la CrlInfos con gli URI dei punti di distribuzione del certificato
     */
    public static CrlInfos getAllDistributionPoints(CertificateEx cert) {
        // Both calls share ret, so base and delta URIs end up in the same object: the first call
        // fills dpUri and the second fills deltaDpUri.
        CrlInfos ret = new CrlInfos();

        try {
        fillDistributionPoints(cert.getIssuerX500Principal(), getCertExtension(cert, Extension.cRLDistributionPoints), null, 0, false, ret);

        // punti di distribuzione delle delta crl
        fillDistributionPoints(cert.getIssuerX500Principal(), getCertExtension(cert, Extension.freshestCRL), null, 0, true, ret);
        }
        catch (Exception e) {}

        return ret;
    }

    /**
     * Estrae gli URI di un DistributionPointName in una nuova {@link CrlInfos}.
     *
     * @param dpn il nome del punto di distribuzione
     * @param isDelta se gli URI sono relativi a delta crl
     * @return la CrlInfos con gli URI trovati
     */
    public static CrlInfos getAllDistributionPointsFromIdp(DistributionPointName dpn, boolean isDelta) {
        CrlInfos ret = new CrlInfos();
        try {
            // Only a fullName holds GeneralNames; a name relative to the CRL issuer yields an
            // empty result.
            if (dpn.getType()!=DistributionPointName.FULL_NAME)
                return ret;
            GeneralName[] generalNames = GeneralNames.getInstance(dpn.getName()).getNames();
            GeneralName generalName;
            for (int i = 0, len=generalNames.length; i<len; i++) {
                generalName = generalNames[i];
                if (generalName.getTagNo()==GeneralName.uniformResourceIdentifier) {
                    String url = DERIA5String.getInstance(generalName.getName()).getString();
                    if (isDelta)
                        ret.getDeltaDpUri().add(url);
                    else
                        ret.getDpUri().add(url);
                }
            }
        }
        catch (Exception e) {}
        return ret;
    }

    /**
     * Appends to or reuses entries of crlInfos, which must not be null. Distribution points that
     * share none of the requested reason bits are left out.
     */
    public static void fillDistributionPointsForReasons(CertificateEx cert, List<CrlInfos> crlInfos, int reasons) {
        try {
        fillDistributionPoints(cert.getIssuerX500Principal(), getCertExtension(cert, Extension.cRLDistributionPoints), crlInfos, reasons, false, null);
        fillDistributionPoints(cert.getIssuerX500Principal(), getCertExtension(cert, Extension.freshestCRL), crlInfos, reasons, true, null);
        }
        catch (Exception e) {}
    }

    /**
     * Keeps only OCSP access descriptions whose location is a URI, and returns an empty list when
     * the extension is absent.
     */
    public static List<String> fillOcspUris(CertificateEx cert) {
        ASN1Encodable authorityInfoExt = getCertExtension(cert, Extension.authorityInfoAccess);
        if (authorityInfoExt==null)
            return Collections.emptyList();
        AuthorityInformationAccess authorityInfo = AuthorityInformationAccess.getInstance(authorityInfoExt);
        List<String> result = new ArrayList<String>(authorityInfo.getAccessDescriptions().length);
        for (AccessDescription ad : authorityInfo.getAccessDescriptions()) {
            if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod())) {
                GeneralName generalName = ad.getAccessLocation();
                if (generalName.getTagNo()==GeneralName.uniformResourceIdentifier) {
                    String url = DERIA5String.getInstance(generalName.getName()).getString();
                    result.add(url);
                }
            }
        }
        return result;
    }

    public static ASN1Encodable getCertExtension(CertificateEx cert, ASN1ObjectIdentifier oid) {
        return getExtension(cert.getCertStructure().getTBSCertificate().getExtensions(), oid);
    }

    public static ASN1Encodable getCrlExtension(CrlEx crl, ASN1ObjectIdentifier oid) {
        return getExtension(crl.getCrlStructure().getTBSCertList().getExtensions(), oid);
    }

    /**
     * Returns the parsed extension value, or null when there are no extensions or the OID is
     * missing, so callers treat both cases alike.
     */
    private static ASN1Encodable getExtension(Extensions extensions, ASN1ObjectIdentifier oid) {
        if (extensions==null)
            return null;
        Extension extension = extensions.getExtension(oid);
        return extension==null ? null : extension.getParsedValue();
    }

    /**
     * Adds the delta URIs listed in the base CRL's FreshestCRL extension to crlInfo's deltaDpUri,
     * so crlInfo must already hold a base CRL.
     */
    public static void fillDeltaDistributionPointsFromBaseCrl(X500Principal issuer, CrlInfos crlInfo) {
        try {
        fillDistributionPoints(issuer, getCrlExtension(crlInfo.getBaseCrl().getCrl(), Extension.freshestCRL), null, 0, true, crlInfo);
        }
        catch (Exception e) {}
    }

    /**
     * A null extension value means the certificate or CRL lacks that extension, and nothing is
     * added.
     */
    private static void fillDistributionPoints(X500Principal issuer, ASN1Encodable crldp, List<CrlInfos> crlInfos, int reasons, boolean isDelta, CrlInfos storeDpcrlInfo) throws IOException {
        if (crldp==null) return;
        CRLDistPoint crlDistPoints = CRLDistPoint.getInstance(crldp);
        DistributionPoint[] distPoints = crlDistPoints.getDistributionPoints();
        for (DistributionPoint distPoint : distPoints) {
            fillDistributionPoints_(issuer, distPoint, crlInfos, reasons, isDelta, storeDpcrlInfo);
        }
    }

    /**
     * Distribution points without a fullName are skipped before any grouping.
     */
    private static void fillDistributionPoints_(X500Principal issuer, DistributionPoint distPoint, List<CrlInfos> crlInfos, int reasons, boolean isDelta, CrlInfos storeDpcrlInfo) throws IOException {
        DistributionPointName dpName = distPoint.getDistributionPoint();
        if (dpName==null || dpName.getType()!=DistributionPointName.FULL_NAME)
            return;

        // When a target CrlInfos is given, reasons and CRL issuer are ignored and every URI goes
        // into that target.
        CrlInfos dpcrlInfo = storeDpcrlInfo;
        if (dpcrlInfo==null) {
            // A point without reasons covers all of them. For example, point reasons 0b0100
            // against requested reasons 0b0011 give 0, and the point is dropped.
            int dpReasonFlags = ALL_REASON_FLAGS;
            if (distPoint.getReasons()!=null)
                dpReasonFlags = distPoint.getReasons().intValue();

            // Ignora i DP che non riportano almeno uno dei reason codes richiesti.
            if ((dpReasonFlags & reasons)==0)
                return;

            // The first directoryName in cRLIssuer replaces the certificate issuer as the grouping
            // key; other name forms are ignored.
            if (distPoint.getCRLIssuer()!=null) {
                for (GeneralName generalName : distPoint.getCRLIssuer().getNames()) {
                    if (generalName.getTagNo()==GeneralName.directoryName) {
                        issuer = new X500Principal(generalName.getName().toASN1Primitive().getEncoded(ASN1Encoding.DER));
                        break;
                    }
                }
            }

            // Riusa la CrlInfos con gli stessi reason flags e lo stesso issuer, altrimenti ne crea una nuova
            for (CrlInfos crlInfo : crlInfos) {
                if (crlInfo.getReasonFlags()==dpReasonFlags && issuer.equals(crlInfo.getIssuer())) {
                    dpcrlInfo = crlInfo;
                    break;
                }
            }
            // A new group is tagged with this point's issuer and reason flags, so later points
            // with the same pair reuse it.
            if (dpcrlInfo==null) {
                dpcrlInfo = new CrlInfos();
                dpcrlInfo.setIssuer(issuer);
                dpcrlInfo.setReasonFlags(dpReasonFlags);
                crlInfos.add(dpcrlInfo);
            }
        }
        // Raccogli gli URI di distribuzione del DP
        GeneralName[] generalNames = GeneralNames.getInstance(dpName.getName()).getNames();
        // Names that are not URIs are skipped, and duplicate URLs collapse because the targets are
        // hash sets.
        for (GeneralName generalName : generalNames) {
            if (generalName.getTagNo()==GeneralName.uniformResourceIdentifier) {
                String url = DERIA5String.getInstance(generalName.getName()).getString();
                if (isDelta)
                    dpcrlInfo.getDeltaDpUri().add(url);
                else
                    dpcrlInfo.getDpUri().add(url);
            }
        }
    }

}
