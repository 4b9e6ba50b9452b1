/*
 * Describes another trust list by its territory, its download location and the certificates
 * expected to sign it. CnipaTslStoreLoader builds one per usable pointer, and TslPointerDef
 * forwards its getters here.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

import java.util.List;

public class TslPointer extends TslPointerBase {
	private final String location;
	private final List<CertificateEx> identities;

	public TslPointer(String territory, String location, List<CertificateEx> identities) {
		super(territory);
		this.location = location;
		this.identities = identities;
	}

	public String getLocation() {
		return location;
	}

	public List<CertificateEx> getIdentities() {
		return identities;
	}

	@Override
	public String toString() {
		return "TslPointer [territory=" + this.getTerritory() + ", location=" + location + "]";
	}

}
