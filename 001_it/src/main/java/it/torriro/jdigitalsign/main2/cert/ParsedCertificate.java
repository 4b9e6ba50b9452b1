/*
 * Pairs a stored certificate with its parsed form and indexes the parsed properties by id for
 * table display. Each property becomes a ParsedProperty that sorts by raw value but displays its
 * message.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.verify.Certificate;
import it.torriro.jdigitalsign.schema.verify.Property;

import java.util.HashMap;
import java.util.Map;

public class ParsedCertificate {
    private final CertificateEx cert;
    private final Certificate parsed;
    /**
     * Filled once in the constructor; when two properties share an id, the last one is kept.
     */
    private final Map<String, ParsedProperty> parsedProperties = new HashMap<String, ParsedProperty>();

    public static class ParsedProperty implements Comparable<ParsedProperty> {
        public final String value;
        public final String message;

        private ParsedProperty(Property property) {
            value = property.getValue();
            // A null or empty message falls back to the value; for example, a property with value
            // X and no message displays X.
            message = (property.getMessage() == null || "".equals(property.getMessage()))
                    ? property.getValue() : property.getMessage();
        }

        @Override
        public int compareTo(ParsedProperty o) {
            // Sorting uses the raw value, not the displayed message.
            return value.compareTo(o.value);
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public ParsedCertificate(CertificateEx cert, Certificate parsed) {
        this.cert = cert;
        this.parsed = parsed;
        for (Property property : parsed.getProperties().getProperty()) {
            parsedProperties.put(property.getId(), new ParsedProperty(property));
        }
    }

    public ParsedProperty getProperty(String id) {
        return parsedProperties.get(id);
    }

    public CertificateEx getCert() {
        return cert;
    }

    public Certificate getParsed() {
        return parsed;
    }
}
