/*
 * Breaks an X.500 name into labeled pieces (name, fiscal code, role, organization and so on) and
 * builds one display string for it. The constructor indexes the first value of each attribute
 * type. parse() fills the piece map in a fixed order: first the older CN layout with "/"-separated
 * fields, then the standard attributes, then the given-name, surname, pseudonym, serial and title
 * attributes when the old layout did not match. It then picks the display string. getParsed() has
 * content only after parse() has run.
 */
package it.torriro.jdigitalsign.crypt2.verify.certparse;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;

public class CertNameParser {

	/**
	 * Attribute type that parseStandartEntries stores as NamePiece.TelephoneNumber; the two
	 * literals join into one dotted identifier.
	 */
	public static final ASN1ObjectIdentifier TELEPHONE_NUMBER = new ASN1ObjectIdentifier("1.3.6.1.4.1.1466.115" +
			".121.1.50");

	private final X500Name xname;
	private final Extensions extensions;
	private final boolean isIssuer;

	/**
	 * Output of parse(); stays empty until parse() is called, and later calls overwrite the same
	 * keys.
	 */
	private final Map<NamePiece, String> parsed = new HashMap<>();
	/**
	 * Maps each attribute type to its first string value, filled once by the constructor; every
	 * lookup in the parse steps reads this map.
	 */
	private final Map<ASN1ObjectIdentifier, String> names = new HashMap<>();

	public enum NamePiece {
		Name, FiscalCode, Role, Email, FirstName, SecondName, Pseudonym, Organization, Country, OrganizationalUnit,
		StateOrProvince, Locality, FormattedName, DnQualifier, TelephoneNumber,
	}

	public CertNameParser(X500Name name, Extensions extensions, boolean isIssuer) {
		this.xname = name;
		for (RDN rdn : name.getRDNs()) {
			for (AttributeTypeAndValue value : rdn.getTypesAndValues()) {
				// only the first value of each attribute type is kept
				if (!names.containsKey(value.getType())) {
					names.put(value.getType(), value.getValue().toString());
				}
			}
		}
		this.extensions = CertificateEx.getExtensions(extensions);
		this.isIssuer = isIssuer;
	}

	public String parse() {
		Extension kuExt = this.extensions.getExtension(Extension.keyUsage);
		// A local copy lets the key-usage check switch a subject name to issuer treatment without
		// changing the field, so the subject parser formats a CA certificate's own name like an
		// issuer.
		boolean isIssuer = this.isIssuer;
		if (kuExt != null) {
			// Only the first key-usage byte is read, which holds both the keyCertSign and cRLSign
			// bits tested below.
			int ku = KeyUsage.getInstance(kuExt.getParsedValue()).getBytes()[0] & 0xff;
			// a certificate that can sign certificates or CRLs is treated as an issuer
			if ((ku & (KeyUsage.cRLSign | KeyUsage.keyCertSign)) != 0) {
				isIssuer = true;
			}
		}

		boolean isOldAipa = tryParseOldAipa();
		parseStandartEntries();

		// A matched old layout wins: serial number and title are then not read, and the fiscal
		// code stays the one taken from the CN.
		if (!isOldAipa) {
			parseNewCnipa(isIssuer);
		}

		String cn = this.names.get(BCStyle.CN);

		if (!parsed.containsKey(NamePiece.Name) && cn != null) {
			this.parsed.put(NamePiece.Name, cn);
		}

		// Example: an issuer with CN "CA1", O "Org" and C "IT" gives "CA1, Org, IT". An issuer
		// with a CN but no O falls through to the full DN string, since pseudonyms are collected
		// only for non-issuers.
		String formattedName = null;
		if (!isIssuer && this.parsed.containsKey(NamePiece.Name)) {
			formattedName = this.parsed.get(NamePiece.Name);
		} else if (cn != null && parsed.containsKey(NamePiece.Organization)) {
			formattedName = cn + ", " + parsed.get(NamePiece.Organization);
			if (parsed.containsKey(NamePiece.Country)) {
				formattedName = formattedName + ", " + parsed.get(NamePiece.Country);
			}
		} else if (this.parsed.containsKey(NamePiece.Pseudonym)) {
			formattedName = MessageFormat.format(LocalizationRes.getString("cert.pseydonym"),
					this.parsed.get(NamePiece.Pseudonym));
		} else {
			formattedName = this.xname.toString();
		}

		this.parsed.put(NamePiece.FormattedName, formattedName);
		return formattedName;
	}

	private boolean tryParseOldAipa() {
		String cn = names.get(BCStyle.CN);
		if (cn == null) {
			return false;
		}

		// CN made of four "/"-separated parts: surname, first name, fiscal code, rest
		final String[] cnPieces = cn.split("/", 4);
		// Example: CN "A/B/C:K/D/E" splits into "A", "B", "C:K" and "D/E", giving SecondName "A",
		// FirstName "B", FiscalCode "K" and Name "A B". A CN with fewer than three slashes yields
		// fewer pieces and is left to the other steps.
		if (cnPieces != null && cnPieces.length == 4) {
			this.parsed.put(NamePiece.SecondName, cnPieces[0]);
			this.parsed.put(NamePiece.FirstName, cnPieces[1]);
			this.parsed.put(NamePiece.FiscalCode, correctFiscalCode(cnPieces[2]));
			this.parsed.put(NamePiece.Name, cnPieces[0] + " " + cnPieces[1]);
			return true;
		}
		return false;
	}

	private void parseStandartEntries() {
		class Entry {
			public final ASN1ObjectIdentifier oid;
			public final NamePiece piece;

			public Entry(ASN1ObjectIdentifier oid, NamePiece piece) {
				this.oid = oid;
				this.piece = piece;
			}
		}

		Entry[] parts = new Entry[]{
				new Entry(BCStyle.O, NamePiece.Organization),
				new Entry(BCStyle.OU, NamePiece.OrganizationalUnit),
				new Entry(BCStyle.C, NamePiece.Country),
				new Entry(BCStyle.L, NamePiece.Locality),
				new Entry(BCStyle.ST, NamePiece.StateOrProvince),
				new Entry(BCStyle.EmailAddress, NamePiece.Email),
				new Entry(BCStyle.DN_QUALIFIER, NamePiece.DnQualifier),
				new Entry(TELEPHONE_NUMBER, NamePiece.TelephoneNumber),
		};

		// Attributes absent from the name are skipped, so the map gets keys only for what is
		// present.
		for (Entry part : parts) {
			final String name = this.names.get(part.oid);
			if (name != null) {
				this.parsed.put(part.piece, name);
			}
		}
	}

	private boolean parseNewCnipa(boolean isIssuer) {
		// For issuers only the serial number and title are read here; their Name comes from the CN
		// fallback in parse().
		if (!isIssuer) {
			final String givenName = names.get(BCStyle.GIVENNAME);
			final String surName = names.get(BCStyle.SURNAME);

			// Both given name and surname are needed. With either missing the pseudonym is tried,
			// and without a pseudonym the method returns before reading serial and title.
			if (givenName != null && surName != null) {
				this.parsed.put(NamePiece.FirstName, givenName);
				this.parsed.put(NamePiece.SecondName, surName);
				this.parsed.put(NamePiece.Name, givenName + " " + surName);
			} else {
				String pseudonym = names.get(BCStyle.PSEUDONYM);
				if (pseudonym == null) {
					return false;
				}
				this.parsed.put(NamePiece.Pseudonym, pseudonym);
			}
		}

		final String serial = this.names.get(BCStyle.SERIALNUMBER);
		if (serial != null) {
			this.parsed.put(NamePiece.FiscalCode, correctFiscalCode(serial));
		}

		String title = this.names.get(BCStyle.T);
		if (title != null) {
			this.parsed.put(NamePiece.Role, title);
		}
		return true;
	}

	/**
	 * Strips a "prefix:" from the fiscal code, if there is one followed by text.
	 */
	public static String correctFiscalCode(String fk) {
		// fk must not be null. Example: "P:ABC" gives "ABC", while "ABC" and "P:" (colon as last
		// character) come back unchanged; only the text after the first colon is kept.
		int colon = fk.indexOf(":");
		if (colon >= 0 && colon < fk.length() - 1) {
			return fk.substring(colon + 1);
		}
		return fk;
	}

	public X500Name getXname() {
		return xname;
	}

	public Map<NamePiece, String> getParsed() {
		// A read-only view backed by the live map, so it reflects any later parse() call.
		return Collections.unmodifiableMap(this.parsed);
	}
}
