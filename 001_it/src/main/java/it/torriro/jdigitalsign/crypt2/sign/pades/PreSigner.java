/*
 * Builds the visible signature's text lines from the signer's certificate and the signing
 * parameters. A line is added only when its bit is set in the property mask and a value is
 * present. Lines go into the inherited signatureProperties in a fixed order: subject name, email,
 * fiscal code, role, validity dates, issuer name and reason.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.pdf.pd.PDSignature;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertNameParser;
import it.torriro.jdigitalsign.crypt2.verify.certparse.CertNameParser.NamePiece;
import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.text.DateFormat;

public class PreSigner extends PreSignerBase {

	/**
	 * Shared all-zero buffer of 5376 bytes, returned by getZeroCms.
	 */
	private static byte[] ZERO_CMS = new byte[2688 * 2];

	public PreSigner(PDDocument pdf, SignatureParamsPades params,
			CertificateEx certificate) {
		super(pdf, params, certificate);
	}

	@Override
	public byte[] getZeroCms() {
		return ZERO_CMS;
	}

	@Override
	protected void prepareSignatureProperties() {

		final int bits = params.getSignPropertyBits();

		final CertNameParser subject = new CertNameParser(cert.getSubject(),
				cert.getExtensions(), false);
		subject.parse();
		final CertNameParser issuer = new CertNameParser(cert.getIssuer(),
				cert.getExtensions(), true);
		issuer.parse();

		addSignatureProperty(subject, SignPropertyType.commonName,
				NamePiece.FormattedName);
		addSignatureProperty(subject, SignPropertyType.email, NamePiece.Email);
		addSignatureProperty(subject, SignPropertyType.fiscalCode,
				NamePiece.FiscalCode);
		addSignatureProperty(subject, SignPropertyType.role, NamePiece.Role);

		if ((bits & SignPropertyType.validity.getBit()) != 0) {
			// Validity dates use the medium date style of the default locale.
			DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			signatureProperties.add(LocalizationRes.formatString(
					"pades.validity", df.format(certificate.getNotBefore()),
					df.format(certificate.getNotAfter())));
		}

		addSignatureProperty(issuer, SignPropertyType.certIssuer,
				NamePiece.FormattedName);

		addSignatureProperty(SignPropertyType.reason, params.getReason());
	}

	private void addSignatureProperty(CertNameParser name,
			SignPropertyType type, NamePiece piece) {
		addSignatureProperty(type, (String) name.getParsed().get(piece));
	}

	private void addSignatureProperty(SignPropertyType type, String value) {
		final int bits = params.getSignPropertyBits();
		// The line is the type's localized name followed directly by the value; a null value, such
		// as a piece missing from the parsed name, adds nothing.
		if ((bits & type.getBit()) != 0 && value != null) {
			signatureProperties.add(type.localizedName() + value);
		}
	}

	@Override
	protected void fillSignature(PDSignatureWrapper signatureWrap) {
		PDSignature sign = signatureWrap.getSignature();
		sign.setLocation("");
	}
}
