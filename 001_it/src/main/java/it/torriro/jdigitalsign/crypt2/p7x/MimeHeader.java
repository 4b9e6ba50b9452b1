package it.torriro.jdigitalsign.crypt2.p7x;

import java.util.Locale;

import org.apache.james.mime4j.stream.Field;

/**
 * A MIME header field of a P7x envelope: its value is the part before the first ';', followed by
 * "name=value" parameters.
 */
public class MimeHeader {
  private final Field field;
  
  public MimeHeader(final Field field) {
    this.field = field;
  }
  
  public Field getField() {
    return field;
  }
  
  /**
   * @return the value before the first ';', trimmed
   */
  public String getValue() {
    String body = field.getBody();
    int q = body.indexOf(';');
    return (q < 0 ? body : body.substring(0, q)).trim();
  }
  
  /**
   * @param name the parameter name, matched ignoring case
   * @return the parameter value without quotes, null if absent
   */
  public String getParam(final String name) {
    String[] params = field.getBody().split(";");
    for (int i = 1; i < params.length; i++) {
      int q = params[i].indexOf('=');
      if (q < 0 || !params[i].substring(0, q).trim().equalsIgnoreCase(name)) continue;
      String value = params[i].substring(q + 1).trim();
      if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
      return value;
    }
    return null;
  }
  
  @Override
  public String toString() {
    return field.getName().toLowerCase(Locale.US) + ": " + field.getBody();
  }
}
