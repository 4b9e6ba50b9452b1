/*
 * Describes a document through a property map that holds its type, file name and size, and once
 * set its subtype, document object and renderer. It also links to its digests, its detached
 * objects and an inner content description. Every constructor runs through the four-argument one,
 * which creates the property map and stores type, file name and size. The map is therefore never
 * null afterwards.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.crypt2.doc.detached.prop.DataProperties;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertiesHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.io.IOException;

public class DocumentInfo implements PropertiesHolder {
   private ContentDigestsHolder data;
   private DataProperties properties;
   private DetachedObjects objects;
   private DocumentInfo content;

   public DocumentInfo(final String type, final int size) {
      this(type, (String) null, size);
   }

   public DocumentInfo(String type) {
      this(type, (String) null, -1);
   }

   public DocumentInfo(final String type, final File file) throws IOException {
      this(type, file.getCanonicalPath(), (int) file.length());
   }

   /**
    * A null type or file name is not stored, because setProperty removes the key for null values.
    */
   public DocumentInfo(final String type, final String fileName, int size) {
      setProperty(PropertyType.TYPE, type);
      setFileName(fileName);
      setSize(size);
   }

   public String getType() {
      return (String) getProperty(PropertyType.TYPE);
   }

   public String getFileName() {
      return (String) getProperty(PropertyType.FILE_NAME);
   }

   public void setFileName(String fileName) {
      setProperty(PropertyType.FILE_NAME, fileName);
   }

   public String getSubType() {
      return (String) getProperty(PropertyType.SUBTYPE);
   }

   public void setSubType(String subType) {
      setProperty(PropertyType.SUBTYPE, subType);
   }

   /**
    * Unboxes the stored Integer; SIZE is always present because every constructor calls setSize.
    */
   public int getSize() {
      return (int) getProperty(PropertyType.SIZE);
   }

   public void setSize(int size) {
      setProperty(PropertyType.SIZE, size);
   }

   public ContentDigestsHolder getData() {
      return data;
   }

   public void setData(ContentDigestsHolder data) {
      this.data = data;
   }

   @Override
   public Object getProperty(final String name) {
      return properties == null ? null : properties.get(name);
   }

   @Override
   public void setProperty(String name, Object value) {
      if (properties == null)
         properties = new DataProperties();
      if (value == null)
         properties.remove(name);
      else
         properties.put(name, value);
   }

   @Override
   public DataProperties getProperties() {
      return properties;
   }

   public Object getDocument() throws LocalizedException {
      // Relies on the map created by the constructor; a null value is reported as content not
      // available.
      final Object document = properties.get(PropertyType.DOCUMENT);
      if (document == null)
         throw new LocalizedException("error.contentNotAvail");
      return document;
   }

   public void setDocument(Object document) {
      properties.put(PropertyType.DOCUMENT, document);
   }

   public Object getRenderer() {
      return properties.get(PropertyType.RENDERER);
   }

   public void setRenderer(Object renderer) {
      properties.put(PropertyType.RENDERER, renderer);
   }

   public DetachedObjects getObjects() {
      return objects;
   }

   public void setObjects(DetachedObjects objects) {
      this.objects = objects;
   }

   /**
    * Throws when no inner content was set; getContentNoCheck returns null instead.
    */
   public DocumentInfo getContent() throws LocalizedException {
      if (content == null)
         throw new LocalizedException("error.contentNotAvail");
      return content;
   }

   public DocumentInfo getContentNoCheck() {
      return content;
   }

   public void setContent(DocumentInfo content) {
      this.content = content;
   }
}
