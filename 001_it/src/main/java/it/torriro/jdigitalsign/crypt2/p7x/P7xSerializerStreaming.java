package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Carica e salva un p7x tramite stream.
 * 
 */
public interface P7xSerializerStreaming extends P7xSerializer {
	/**
	 * Stream form of loadFile. In TsdP7xSerializer, the file methods open and close the stream and
	 * delegate here.
	 */
	public P7xObject loadStream(InputStream is) throws IOException, LocalizedException;
	
	/**
	 * Salva dati e riferimenti temporali in un file P7x.
	 */
	public void saveStream(OutputStream os, P7xObject p7x) throws IOException, LocalizedException;
}
