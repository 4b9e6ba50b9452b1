/*
 * Each constant carries a flag bit, a suffix for the "pades." resource key used by localizedName,
 * and a control name; the bits are distinct powers of two so they can be combined in one int, and
 * reason has no control.
 */
package it.torriro.jdigitalsign.crypt2.sign.pades;

import it.torriro.jdigitalsign.utils.LocalizationRes;

public enum SignPropertyType {

	commonName(1, "signer", "commonName"),
	email(2, "email", "email"),
	fiscalCode(4, "fiscal", "fiscalCode"),
	role(8, "role", "role"),
	validity(32, "validity", "validity"),
	certIssuer(64, "issuer", "certIssuer"),
	reason(128, "reason", null);

	private final int bit;
	private final String res;
	private final String control;

	private SignPropertyType(int bit, String res, String control) {
		this.bit = bit;
		this.res = res;
		this.control = control;
	}

	public int getBit() {
		return bit;
	}

	public String localizedName() {
		return LocalizationRes.getString("pades."+res);
	}

	public String getControl() {
		return control;
	}

}
