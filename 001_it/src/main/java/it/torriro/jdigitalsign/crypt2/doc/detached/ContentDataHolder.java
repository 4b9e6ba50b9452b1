/*
 * Digest holder that also keeps the content it was built from, so a lookup that misses can compute
 * the digest from the kept chunks.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import java.util.Collection;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ContentDataHolder extends ContentDigestsHolder {
   /**
    * Has no initializer and must not get one: the super constructor calls the overridden setData,
    * which assigns this field, and an initializer would run afterwards and reset it to null.
    */
   private ContentDataChunks data;

   public ContentDataHolder() {
      super();
   }

   public ContentDataHolder(final boolean cacheUnfinishedState) {
      super(cacheUnfinishedState);
   }

   public ContentDataHolder(final ContentDataChunks data, final boolean cacheUnfinishedState) {
      super(data, cacheUnfinishedState);
   }

   public ContentDataHolder(ContentDataChunks data, Collection<ASN1ObjectIdentifier> digestalgs, boolean cacheUnfinishedState) {
      super(data, digestalgs, cacheUnfinishedState);
   }

   public ContentDataHolder(final ContentDataChunks data, Collection<ASN1ObjectIdentifier> digestalgs) {
      super(data, digestalgs);
   }


   public ContentDataHolder(ContentDataChunks data) {
      super(data);
   }

   @Override
   public ContentDataChunks getDataNoCheck() {
      return data;
   }

   @Override
   public void setData(final ContentDataChunks data, final Collection<ASN1ObjectIdentifier> digestalgs) {
      super.setData(data, digestalgs);
      this.data = data;
   }
}
