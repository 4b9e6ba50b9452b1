/*
 * Holds the headers of a MIME entity keyed by field name lowercased with Locale.US, so a repeated
 * name keeps only the last header added.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.james.mime4j.stream.Field;

public class MimeHeaders {
  private final Map<String, MimeHeader> headers;
  
  public MimeHeaders() {
    this.headers = new HashMap<String, MimeHeader>();
  }
  
  public void addHeader(final Field field) {
    addHeader(new MimeHeader(field));
  }
  
  public void addHeader(final MimeHeader header) {
    headers.put(header.getField().getName().toLowerCase(Locale.US), header);
  }
  
  /**
   * The name is used exactly as given, so callers must pass it in lowercase to match the stored
   * keys.
   */
  public MimeHeader get(final String name) {
    return headers.get(name);
  }
  
  @Override
  public String toString() {
    return headers.toString();
  }
}
