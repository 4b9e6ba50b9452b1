/*
 * Contract for turning a file or bytes into a DocumentInfo under settable parse options. In
 * parseFromFile the header may carry bytes already read from the file; the ranged parseFromBuffer
 * reads length bytes starting at offset.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.io.IOException;

public interface DocumentParser {

	public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException;
	public DocumentInfo parseFromBuffer(byte[] buffer) throws LocalizedException, IOException;
	public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException;

	public DocumentParserOptions getOptions();
	public void setOptions(DocumentParserOptions options);

}
