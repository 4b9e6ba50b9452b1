/*
 * Parses trusted-store data from a file or a byte array, tagged with a creation timestamp, then
 * exposes the result through `getStore`.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;

public interface TrustedStoreLoader {
	void load(File file, long createDate) throws LocalizedException;
	void load(byte[] data, long createDate) throws LocalizedException;
	TrustedStoreDescriptor getStore();
}
