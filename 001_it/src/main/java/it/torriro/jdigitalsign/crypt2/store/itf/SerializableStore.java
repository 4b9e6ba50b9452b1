/*
 * Contract for stores kept in a file: load from a path, save to the current path or to another
 * one, a default path, and a modified flag.
 */
package it.torriro.jdigitalsign.crypt2.store.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;

public interface SerializableStore {
	File getPath();
	
	File getDefaultPath();
	void setDefaultPath(File path);
	
	void load(File path) throws LocalizedException;
	void save() throws LocalizedException;
	void saveAs(File path) throws LocalizedException;
	boolean isModified();
}
