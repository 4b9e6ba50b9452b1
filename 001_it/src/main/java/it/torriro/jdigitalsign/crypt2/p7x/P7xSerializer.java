package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.io.IOException;

/**
 * Carica e salva un file p7x.
 * 
 */
public interface P7xSerializer {
	/**
	 * Reads a P7x file into its content and timestamps.
	 */
	public P7xObject loadFile(File file) throws IOException, LocalizedException;
	
	/**
	 * Salva dati e riferimenti temporali in un file P7x.
	 */
	public void saveFile(File file, P7xObject p7x) throws IOException, LocalizedException;
}
