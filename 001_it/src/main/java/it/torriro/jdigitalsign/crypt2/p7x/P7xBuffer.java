/*
 * Holds an optional file name with a byte array, both stored as given, so later changes to the
 * caller's array show through getBuffer.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

public class P7xBuffer implements P7xBufferBase {
  private final String fileName;
  private final byte[] buffer;
  public P7xBuffer(final String fileName, final byte[] buffer) {
    this.fileName = fileName;
    this.buffer = buffer; 
  }
  @Override
  public String getFileName() {
    return fileName;
  }
  @Override
  public byte[] getBuffer() {
    return buffer;
  }
}
