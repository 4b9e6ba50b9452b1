/*
 * Service that checks a certificate's status over OCSP, given the certificate, its issuer, a date
 * and cookies, and returns the BouncyCastle `SingleResp` for that certificate.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

import java.util.Date;

import org.bouncycastle.cert.ocsp.SingleResp;

public interface OCSPService extends Service {
	SingleResp checkCerftificateStatus(CertificateEx cert, CertificateEx issuer, Date revocationDate, CertStoreCookies cookies) throws LocalizedException;
	
}
