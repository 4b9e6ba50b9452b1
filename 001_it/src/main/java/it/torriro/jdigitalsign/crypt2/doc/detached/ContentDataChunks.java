/*
 * Keeps an ordered list of byte-array slices that together form one content, so it can be
 * digested, written or flattened without first joining the pieces. The order in which slices are
 * added is the order of the bytes.
 */
package it.torriro.jdigitalsign.crypt2.doc.detached;

import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContentDataChunks {
   private final List<ContentDataChunk> chunks = new ArrayList<>(1);

   public ContentDataChunks(final byte[] data) {
      chunks.add(new ContentDataChunk(data));
   }

   public ContentDataChunks(final byte[] data, final int off, final int len) {
      chunks.add(new ContentDataChunk(data, off, len));
   }

   public ContentDataChunks() {

   }

   public void add(final byte[] data) {
      add(data, 0, data.length);
   }

   public void add(final byte[] data, final int off, final int len) {
      chunks.add(new ContentDataChunk(data, off, len));
   }

   public List<ContentDataChunk> getDataChunks() {
      return chunks;
   }

   /**
    * A single chunk goes through getChunkData, which may return the caller's own array; zero or
    * several chunks are joined into a new array, which is empty when there are none.
    */
   public byte[] getChunksData() {
      if (chunks.size() == 1) //some optimization
         return chunks.get(0).getChunkData();
      else {
         try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            write(baos);
            return baos.toByteArray();
         } catch (final IOException e) {
            throw UnexpectedException.makeUnexpectedException(e);
         }
      }
   }

   public void write(OutputStream os) throws IOException {
      for (final ContentDataChunk chunk : chunks)
         chunk.write(os);
   }

   /**
    * Slices of 3 and 5 bytes give 8.
    */
   public int size() {
      int size = 0;
      for (final ContentDataChunk chunk : chunks)
         size += chunk.getLen();
      return size;
   }
}
