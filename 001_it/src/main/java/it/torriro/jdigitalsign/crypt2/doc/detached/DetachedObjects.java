/*
 * Groups the detached content pieces of one document in the order they are added, with its own
 * property map created on first use.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.crypt2.doc.detached.prop.DataProperties;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertiesHolder;

import java.util.ArrayList;
import java.util.List;

public class DetachedObjects implements PropertiesHolder {
   private final List<DetachedObject> content = new ArrayList<>(1);
   private DataProperties properties;

   @Override
   public Object getProperty(final String name) {
      return properties == null ? null : properties.get(name);
   }

   @Override
   public void setProperty(final String name, final Object value) {
      if (properties == null)
         properties = new DataProperties();
      properties.put(name, value);
   }

   @Override
   public DataProperties getProperties() {
      // Null until setProperty has run once.
      return properties;
   }

   public void addContentPiece(final DetachedObject piece) {
      content.add(piece);
   }

   public List<DetachedObject> getContent() {
      // Returns the live list, so changes made through it alter this object.
      return content;
   }
}
