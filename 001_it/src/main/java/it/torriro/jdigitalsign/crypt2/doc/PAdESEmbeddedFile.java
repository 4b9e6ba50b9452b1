package it.torriro.jdigitalsign.crypt2.doc;

/**
 * A file embedded in a PDF document.
 */
public class PAdESEmbeddedFile {

	private final String name;
	private final byte[] bytes;

	public PAdESEmbeddedFile(String name, byte[] bytes) {
		this.name = name;
		this.bytes = bytes;
	}

	public String getName() {
		return name;
	}

	public byte[] getBytes() {
		return bytes;
	}

}
