/*
 * Blocks signing with certificates whose issuer is not on a configured list. All settings are read
 * once in the constructor. When the limit flag equals "Y", it keeps the issuer name form (0 for
 * the parsed formatted name, 1 for the full DN, default 1) and a semicolon-separated list of
 * issuer fragments. onBeforeSignature runs the check, which lower-cases both sides and passes when
 * any fragment is contained in the issuer name.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertNameParser;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.itf.Defines;

import java.util.Arrays;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;

public class SignatureWatcherServiceImpl implements SignatureWatcherServiceGui {

	private static final int UNDEF = -1;
	private static final int CN = 0;
	private static final int DN = 1;

	private final boolean limitSignatureGeneration;
	private final int issuerNameToParse;
	private final String[] signatureIssuerName;

	public SignatureWatcherServiceImpl(Defines defs) {
		limitSignatureGeneration = "Y".equals(defs.getProperty(DefinesConst.sign_LimitSignatureGeneration));
		int issuerNameToParse = UNDEF;
		String[] signatureIssuerName = null;
		if (limitSignatureGeneration) {
			// A non-numeric value makes Integer.parseInt throw, so construction fails.
			issuerNameToParse = Integer.parseInt(defs.getProperty(DefinesConst.sign_IssuerNameToParse, "1"));
			// Example: "ca one;ca two" gives two fragments, "ca one" and "ca two".
			signatureIssuerName = defs.getProperty(DefinesConst.sign_SignatureIssuerName, "").split(";");
		}
		this.issuerNameToParse = issuerNameToParse;
		this.signatureIssuerName = signatureIssuerName;
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
	}

	@Override
	public void onBeforeSignature(CertificateEx certificate) throws LocalizedException {
		checkSignatureIssuer(certificate);
	}

	@Override
	public void checkSignatureIssuer(CertificateEx certificate) throws LocalizedException {
		// When the limit is off, no check is made and any issuer is accepted.
		if (limitSignatureGeneration) {
			checkSignatureIssuer(certificate.getCertStructure().getTBSCertificate());
		}
	}

	private void checkSignatureIssuer(TBSCertificate certificate) throws LocalizedException {
		X500Name issuer = certificate.getIssuer();
		String issuerName;
		switch (issuerNameToParse) {
			case CN:
				CertNameParser cp = new CertNameParser(issuer, certificate.getExtensions(), true);
				issuerName = (String) cp.getParsed().get(CertNameParser.NamePiece.FormattedName);
				break;
			case DN:
				issuerName = issuer.toString();
				break;
			default:
				// Any form other than 0 or 1 throws an unexpected-error exception at check time,
				// not at construction.
				throw UnexpectedException.makeUnexpectedException(null);
		}
		boolean found = false;
		issuerName = issuerName.toLowerCase();
		// Example: an issuer containing "CN=Example CA" is lower-cased, so the fragment "example
		// ca" or "Example CA" matches.
		for (String issuerPart : signatureIssuerName) {
			if (issuerName.contains(issuerPart.toLowerCase())) {
				found = true;
				break;
			}
		}
		if (!found) {
			// The error lists the configured fragments for the message.
			throw new LocalizedException("error.signNotCaIssued", Arrays.toString(signatureIssuerName));
		}
	}
}
