/*
 * Holds only a territory. It is used alone for a loaded list's own territory and extended by
 * TslPointer.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

public class TslPointerBase {
	private final String territory;

	public TslPointerBase(String territory) {
		this.territory = territory;
	}

	public String getTerritory() {
		return territory;
	}

	@Override
	public String toString() {
		return "TslBasePointer [territory=" + territory + "]";
	}

}
