package it.torriro.jdigitalsign.crypt2.p7x;

import org.apache.james.mime4j.stream.Field;

/**
 * A body part of a P7x MIME envelope: its headers and its raw (not decoded) body.
 */
public class MimeP7xPart {
  private final MimeHeaders headers = new MimeHeaders();
  private byte[] body;
  
  public void addHeader(final Field field) {
    headers.addHeader(field);
  }
  
  /**
   * @param name the header name in lower case
   */
  public MimeHeader getHeader(final String name) {
    return headers.get(name);
  }
  
  public byte[] getBody() {
    return body;
  }
  
  public void setBody(final byte[] body) {
    this.body = body;
  }
}
