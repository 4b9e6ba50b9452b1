/*
 * Builds the nested property tree of a verification report. The list methods return a child
 * builder that appends into the new property's own nested list, so a tree is built by chaining
 * builders. Values and messages are stripped of characters not allowed in XML before storing, and
 * the non-raw methods also set a display name looked up by the property id.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import com.google.gson.JsonObject;

import it.torriro.jdigitalsign.schema.verify.Properties;
import it.torriro.jdigitalsign.schema.verify.Property;
import it.torriro.jdigitalsign.utils.JsonUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.util.List;

public class PropertiesBuilder
{
    private final Properties properties;
    private final List<Property> propertiesList;
    public PropertiesBuilder() {
        properties = Verifier.of.createProperties();
        propertiesList = properties.getProperty();
    }
    /**
     * Child builders have no root object, so build() on them returns null; only the root builder
     * yields the tree.
     */
    private PropertiesBuilder(List<Property> propertiesList) {
        this.properties = null;
        this.propertiesList = propertiesList;
    }
    /**
     * A null value leaves the property value unset; anything else is stored through its
     * toString().
     */
    public Property addRawSimpleProperty(String name, Object value) {
        Property property = Verifier.of.createProperty();
        property.setId(name);
        if(value != null) {
            property.setValue(clearInvalidXmlCharacters(value.toString()));
        }
        propertiesList.add(property);
        return property;
    }
    public Property addSimpleProperty(String name, Object value) {
        Property property = addRawSimpleProperty(name, value);
        property.setName(LocalizationRes.getString(name));
        return property;
    }
    public Property addRawComplexProperty(String name, String value, String message) {
        Property property = Verifier.of.createProperty();
        property.setId(name);
        property.setValue(clearInvalidXmlCharacters(value));
        property.setMessage(clearInvalidXmlCharacters(message));
        propertiesList.add(property);
        return property;
    }
    public Property addComplexProperty(String name, String value, String message) {
        Property property = addRawComplexProperty(name, value, message);
        property.setName(LocalizationRes.getString(name));
        return property;
    }
    public PropertiesBuilder addRawPropertyList(String name, Object value) {
        Property property = addRawSimpleProperty(name, value);
        return new PropertiesBuilder(property.getProperty());
    }
    public PropertiesBuilder addPropertyList(String name, Object value) {
        Property property = addSimpleProperty(name, value);
        return new PropertiesBuilder(property.getProperty());
    }
    private static String clearInvalidXmlCharacters(String value) {
        if(value == null)
            return value;
        boolean allvalid = true;
        final StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0;i < value.length();i++) {
            char c = value.charAt(i);
            boolean isvalid = (c == 0x9) ||
                    (c == 0xa) ||
                    (c == 0xd) ||
                    (c >= 0x20 && c <= 0xd7ff) ||
                    (c >= 0xe000 && c <= 0xfffd);
            if(isvalid) {
                sb.append(c);
            } else {
                // A high surrogate followed by a low one gives a supplementary code point such as
                // 0x1F600, copied whole with the low half skipped by i++; a lone high surrogate
                // comes back from codePointAt as itself, fails the range test and is dropped, like
                // any lone low surrogate.
                if(Character.isHighSurrogate(c)) {
                    int cp = value.codePointAt(i);
                    if((cp >= 0x10000 && cp <= 0x10ffff)) {
                        sb.appendCodePoint(cp);
                        isvalid = true;
                        i++;
                    }
                }
            }
            if(!isvalid)
                allvalid = false;
        }
        // Nothing was dropped, so the input is returned without building a new string.
        if(allvalid)
            return value;
        return sb.toString();
    }
    public Properties build() {
        return properties;
    }
    /**
     * Page, position and size each become a localized property; a member for which
     * JsonUtils.optPrimitive returns null gets no value.
     */
    public void addDimProperties(JsonObject dim) {
        addSimpleProperty("dim.page", JsonUtils.optPrimitive(dim.get("page")));
        addSimpleProperty("dim.x", JsonUtils.optPrimitive(dim.get("x")));
        addSimpleProperty("dim.y", JsonUtils.optPrimitive(dim.get("y")));
        addSimpleProperty("dim.width", JsonUtils.optPrimitive(dim.get("width")));
        addSimpleProperty("dim.height", JsonUtils.optPrimitive(dim.get("height")));
    }
}
