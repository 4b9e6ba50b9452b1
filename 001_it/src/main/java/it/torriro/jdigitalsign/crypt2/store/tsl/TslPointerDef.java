/*
 * Pairs a TslPointer with the database store name and the builder of the local file path, which
 * together give CnipaTslStoreProvider everything it reports for one list. Territory, location and
 * identities are not stored here but read through the pointer on each call.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;

import java.util.List;

public class TslPointerDef {
	private final TslPointer pointer;
	private final String dbName;
	private final TslFilePathBuilder filePathBuilder;

	public TslPointerDef(TslPointer pointer, String dbName, TslFilePathBuilder filePathBuilder) {
		this.pointer = pointer;
		this.dbName = dbName;
		this.filePathBuilder = filePathBuilder;
	}

	public String getTerritory() {
		return pointer.getTerritory();
	}

	public String getLocation() {
		return pointer.getLocation();
	}

	public List<CertificateEx> getIdentities() {
		return pointer.getIdentities();
	}

	public TslPointer getPointer() {
		return pointer;
	}

	public String getDbName() {
		return dbName;
	}

	public TslFilePathBuilder getFilePathBuilder() {
		return filePathBuilder;
	}

	@Override
	public String toString() {
		return "TslDef [pointer=" + pointer + "]";
	}

}
