/*
 * Pairs the digests of one detached content with a map of named properties that is created on the
 * first setProperty.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.crypt2.doc.detached.prop.DataProperties;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertiesHolder;

public class DetachedObject implements PropertiesHolder {
   private final ContentDigestsHolder detachedData;
   private DataProperties properties;

   public DetachedObject(final ContentDigestsHolder detachedData) {
      this.detachedData = detachedData;
   }

   public ContentDigestsHolder getDetachedData() {
      return detachedData;
   }

   @Override
   public Object getProperty(final String name) {
      // Reading before any setProperty returns null instead of creating the map.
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
      // Null until a property has been set.
      return properties;
   }
}
