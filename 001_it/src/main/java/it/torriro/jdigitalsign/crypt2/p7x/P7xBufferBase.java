/*
 * Shared view of content and timestamp payloads: a possibly null file name and the bytes.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

public interface P7xBufferBase {
  public String getFileName();
  public byte[] getBuffer();
}
