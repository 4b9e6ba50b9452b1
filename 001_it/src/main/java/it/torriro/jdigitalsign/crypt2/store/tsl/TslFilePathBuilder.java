/*
 * Supplies the local file that CnipaTslStoreProvider reports as the store path.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

import java.io.File;

public interface TslFilePathBuilder {

	File buildFilePath();

}
