/*
 * Refers to a slice of a byte array by offset and length without copying it.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ContentDataChunk {
   private final byte[] data;
   private final int off;
   private final int len;

   public ContentDataChunk(final byte[] data) {
      this(data, 0, data.length);
   }

   public ContentDataChunk(final byte[] data, final int off, final int len) {
      this.data = data;
      this.off = off;
      this.len = len;
   }

   public byte[] getData() {
      return data;
   }

   /**
    * Returns the backing array itself, not a copy, when the slice covers all of it; otherwise off
    * 2 and len 3 yield a new array holding elements 2 to 4.
    */
   public byte[] getChunkData() {
      if (off == 0 && len == data.length)
         return data;
      else
         return Arrays.copyOfRange(data, off, off + len);
   }

   public void write(final OutputStream os) throws IOException {
      os.write(data, off, len);
   }

   public int getOff() {
      return off;
   }

   public int getLen() {
      return len;
   }
}
