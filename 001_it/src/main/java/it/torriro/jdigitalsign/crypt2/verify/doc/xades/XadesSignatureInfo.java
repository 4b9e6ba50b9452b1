/*
 * Holds what is captured while checking one XAdES signature: certificates with their verification
 * contexts, the XML signature, qualifying property data and timestamps. The capture callbacks fill
 * these fields, and the getters read them afterwards. findCertificate matches a KeyInfo against
 * the captured certificates. getSigningTime derives the signing time from the property data and
 * caches it, so captureQualifPropsData must run before it. clear resets every field so the object
 * can be reused.
 */
package it.torriro.jdigitalsign.crypt2.verify.doc.xades;

import it.torriro.jdigitalsign.crypt2.Id;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertVerifyDataContext;
import it.torriro.jdigitalsign.schema.verify.Timestamp;
import it.torriro.jdigitalsign.wrap.XadesSignatureInfoCapture;

import java.security.cert.X509CertSelector;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.apache.xml.security.keys.content.x509.XMLX509IssuerSerial;
import org.apache.xml.security.signature.XMLSignature;

import xades4j.properties.data.PropertyDataObject;
import xades4j.properties.data.SigningTimeData;
import xades4j.utils.CollectionUtils;
import xades4j.verification.XAdESForm;

public class XadesSignatureInfo implements XadesSignatureInfoCapture
{
    /**
     * Filled by captureCert; capturing an equal certificate again replaces its context.
     */
    private final Map<CertificateEx, CertVerifyDataContext> certificates;
    private XMLSignature signature;
    private Collection<PropertyDataObject> qualifPropsData;
    /**
     * Keyed by Id.calcId of the token bytes, so getTimestamp must be given the same bytes that
     * were captured.
     */
    private final Map<String, Timestamp> timestamps;
    /**
     * Tells "not computed yet" apart from "computed as null", since signingTime can stay null
     * after computation.
     */
    private boolean isSetSigningTime;
    private Date signingTime;
    private XAdESForm form;
    private Date validationTime;

    public XadesSignatureInfo()
    {
        certificates = new HashMap<CertificateEx, CertVerifyDataContext>();
        timestamps = new HashMap<String, Timestamp>();
    }

    public Map<CertificateEx, CertVerifyDataContext> getCertificates()
    {
        return certificates;
    }

    @Override
    public void captureCert(CertificateEx cert, CertVerifyDataContext certValidationData)
    {
        certificates.put(cert, certValidationData);
    }

    /**
     * Reads only the first X509Data of the KeyInfo. An embedded certificate is used for an exact
     * match; otherwise the issuer/serial and subject name, when present, are combined as criteria.
     * Returns the first matching entry in HashMap iteration order, or null when none matches.
     */
    public Map.Entry<CertificateEx, CertVerifyDataContext> findCertificate(KeyInfo keyInfo) throws XMLSecurityException
    {
        X509Data x509Data = keyInfo.itemX509Data(0);

        X509CertSelector certSelector = new X509CertSelector();
        if (x509Data.containsCertificate())
            certSelector.setCertificate(x509Data.itemCertificate(0).getX509Certificate());
        else
        {
            if (x509Data.containsIssuerSerial())
            {
                XMLX509IssuerSerial issuerSerial = x509Data.itemIssuerSerial(0);
                certSelector.setIssuer(new X500Principal(issuerSerial.getIssuerName()));
                certSelector.setSerialNumber(issuerSerial.getSerialNumber());
            }
            if (x509Data.containsSubjectName())
                certSelector.setSubject(new X500Principal(x509Data.itemSubjectName(0).getSubjectName()));
        }

        for (Map.Entry<CertificateEx, CertVerifyDataContext> entry : certificates.entrySet())
        {
            if (certSelector.match(entry.getKey()))
                return entry;
        }
        return null;
    }

    public XMLSignature getSignature()
    {
        return signature;
    }

    @Override
    public void captureSignature(XMLSignature signature)
    {
        // Only the first signature is kept; later captures are ignored until clear.
        if (this.signature == null)
        {
            this.signature = signature;
        }
    }

    public Collection<PropertyDataObject> getQualifPropsData()
    {
        return qualifPropsData;
    }

    @Override
    public void captureQualifPropsData(Collection<PropertyDataObject> qualifPropsData)
    {
        this.qualifPropsData = qualifPropsData;
    }

    /**
     * Returns null when no timestamp was captured for these token bytes.
     */
    public Timestamp getTimestamp(byte[] timeStampToken)
    {
        return timestamps.get(Id.calcId(timeStampToken));
    }

    @Override
    public void captureTimestamp(byte[] timeStampToken, Timestamp timestamp)
    {
        timestamps.put(Id.calcId(timeStampToken), timestamp);
    }

    /**
     * Computed once and cached. A date is set only when exactly one SigningTimeData is present:
     * with zero or two entries, null is cached and returned.
     */
    public Date getSigningTime()
    {
        if (isSetSigningTime)
            return signingTime;

        // Without captured properties there is nothing to derive from, so this fails instead of
        // caching null.
        if (qualifPropsData == null)
            throw new NullPointerException("qualifPropsData not captured");

        List<SigningTimeData> data = CollectionUtils.filterByType(qualifPropsData, SigningTimeData.class);
        Date _signingTime = null;
        if (data.size() == 1)
        {
            _signingTime = data.get(0).getSigningTime().getTime();
        }

        signingTime = _signingTime;
        isSetSigningTime = true;
        return signingTime;
    }

    public XAdESForm getForm()
    {
        return form;
    }

    public void setForm(XAdESForm form)
    {
        this.form = form;
    }

    public Date getValidationTime()
    {
        return validationTime;
    }

    public void setValidationTime(Date validationTime)
    {
        this.validationTime = validationTime;
    }

    public void clear()
    {
        this.certificates.clear();
        this.signature = null;
        this.qualifPropsData = null;
        this.timestamps.clear();
        this.form = null;
        this.validationTime = null;
        // Resetting the flag makes the next getSigningTime recompute from newly captured data.
        this.isSetSigningTime = false;
        this.signingTime = null;
    }
}
