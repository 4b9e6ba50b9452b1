package it.torriro.jdigitalsign.crypt2.sign.pades;

/**
 * A range of bytes of a PDF file covered by a signature.
 */
public class ByteRange {

	private int offset;
	private int length;

	public ByteRange(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
