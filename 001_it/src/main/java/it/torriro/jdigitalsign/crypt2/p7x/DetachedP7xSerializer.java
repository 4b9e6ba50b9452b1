/*
 * Reads and writes a detached timestamp layout, where the content is in its own file and each
 * timestamp is in a sibling file whose name extends the content file's path. loadFile uses
 * checkFile to find which suffix scheme exists. It then walks a chain of names that adds the
 * suffix once more per step, and readTimestamp decodes each file; the first file that decodes
 * fixes the P7xFormat that later files must match. saveFile writes the content and then one file
 * per timestamp along the same naming chain, encoding each one by the object's format.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.UnexpectedException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.codec.Base64OutputStream;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class DetachedP7xSerializer implements P7xSerializer {
  /**
   * Pairs the suffix repeated once per timestamp (extension) with an optional suffix added once at
   * the very end (extension2), which is null when there is none.
   */
  private static class Extension {
    public final String extension;
    public final String extension2;
    public Extension(final String extension) {
      this(extension, null);
    }
    public Extension(final String extension, final String extension2) {
      this.extension = extension;
      this.extension2 = extension2;
    }
  }

  @Override
  public P7xObject loadFile(File file) throws IOException, LocalizedException {
    // ".ts" is probed before ".tsr", and within each the plain suffix comes before the ".b64"
    // variant, so for doc.p7m an existing doc.p7m.ts wins over doc.p7m.tsr.
    Extension ext = checkFile(file, ".ts", ".b64");
    if (ext == null) ext = checkFile(file, ".tsr", ".b64");
    if (ext == null) throw new LocalizedException("error.p7xInvalid");
    
    String tsFileBase = file.getPath();
    List<P7xTimestamp> timestamps = new ArrayList<P7xTimestamp>();
    P7xFormat format = null;
    // Each pass appends extension once more. With ".tsr" and no extension2 the files tried are
    // doc.tsr, doc.tsr.tsr, doc.tsr.tsr.tsr; with ".ts" and ".b64" they are doc.ts.b64,
    // doc.ts.ts.b64 and so on. The loop stops at the first absent file.
    while (true) {
      tsFileBase += ext.extension;
      File tsFile = new File(tsFileBase + (ext.extension2 == null ? "" : ext.extension2));
      if (!tsFile.exists()) break;
      // format stays null until the first file decodes, then it limits readTimestamp to that one
      // format; a later file that fails to decode ends the chain without error.
      P7xFormat f = readTimestamp(tsFile, format, timestamps);
      if (f == null) break;
      format = f;
    }
    
    // At least one timestamp file must decode, otherwise the input is rejected.
    if (timestamps.size() == 0) throw new LocalizedException("error.p7xInvalid");
    
    P7xBuffer content;
    InputStream is = new FileInputStream(file);
    try {
      // Detached content gets no file name here, and the whole file is read into memory.
      content = new P7xBuffer(null, StreamUtils.readStream(is, -1));
    } finally { is.close(); }
    return new P7xObject(format, null, content, timestamps);
  }

  /**
   * Returns the plain extension when file+extension exists, else extension with extension2 when
   * file+extension+extension2 exists, else null; only the first timestamp file of the chain is
   * probed.
   */
  private static Extension checkFile(File file, String extension, String extension2) {
    File tsFile = new File(file.getPath() + extension);
    if (tsFile.exists()) return new Extension(extension); 
    tsFile = new File(tsFile.getPath() + extension2);
    if (tsFile.exists()) return new Extension(extension, extension2);
    return null;
  }
  
  /**
   * Decodes one timestamp file, appends it to timestamps and returns the format that worked. With
   * format null it tries PEM, then Base64, then raw bytes in that order; otherwise it tries only
   * the given format, returning null if that fails.
   */
  private static P7xFormat readTimestamp(File tsFile, P7xFormat format, List<P7xTimestamp> timestamps) throws IOException {
    byte[] data; 
    InputStream is = new FileInputStream(tsFile);
    try {
      data = StreamUtils.readStream(is, -1);
    } finally { is.close(); }
    
    if (format == null || P7xFormat.DS_DETACHED_B64.equals(format)) {
      PemReader reader = new PemReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
      try {  
        PemObject obj = reader.readPemObject();
        // A PEM type other than PKCS7, or data with no PEM block, ends up in the catch and falls
        // through to the next format.
        if (!"PKCS7".equals(obj.getType())) throw new LocalizedException("error.p7xInvalid");
        timestamps.add(new P7xTimestamp(tsFile.getName(), obj.getContent()));
        return P7xFormat.DS_DETACHED_B64;
      } catch (Exception ex) {
        //do nothing, will try other format
      } finally { reader.close(); }
    }
    
    if (format == null || P7xFormat.DIKE_DETACHED.equals(format)) {
        try {
          // Data that the Base64 decoder rejects falls through to the raw-bytes branch when the
          // format is still unknown.
          byte[] decoded = Base64.decode(data);
          timestamps.add(new P7xTimestamp(tsFile.getName(), decoded));
          return P7xFormat.DIKE_DETACHED;
        } catch (Exception ex) {
          //do nothing, will try other format
        }
    }
    
    if (format == null || P7xFormat.DS_DETACHED.equals(format)) {
      try {
        // Raw bytes are taken as they are, so with an unknown format any file reaching this point
        // is accepted and DS_DETACHED acts as the fallback.
        timestamps.add(new P7xTimestamp(tsFile.getName(), data));
        return P7xFormat.DS_DETACHED;
      } catch (Exception ex) {
        return null;
      }
    }
    
    return null;
  }
  
  @Override
  public void saveFile(File file, final P7xObject p7x) throws IOException, LocalizedException {
    // Timestamps are always saved with ".tsr", adding ".b64" once at the end only for
    // DS_DETACHED_B64; the empty extension2 otherwise gives names like doc.tsr, doc.tsr.tsr.
    Extension ext = new Extension(".tsr", P7xFormat.DS_DETACHED_B64.equals(p7x.getFormat()) ? ".b64" : "");
    OutputStream os = new FileOutputStream(file);
    try {
      os.write(p7x.getContent().getBuffer());
    } finally { os.close(); }
    
    String tsFileBase = file.getPath();
    // The name chain matches the one loadFile walks, so the n-th timestamp goes to the file
    // carrying n copies of the suffix.
    for (final P7xTimestamp timestamp: p7x.getTimestamps()) { 
      tsFileBase += ext.extension;
      File tsFile = new File(tsFileBase + (ext.extension2 == null ? "" : ext.extension2));
      os = new FileOutputStream(tsFile);
      try {
        if (P7xFormat.DS_DETACHED_B64.equals(p7x.getFormat())) {
          // Closing the writer flushes the PEM text and closes os beneath it.
          PemWriter writer = new PemWriter(new OutputStreamWriter(os, "UTF-8"));
          writer.writeObject(new PemObjectGenerator() {
            @Override
            public PemObject generate() throws PemGenerationException {
              return new PemObject("PKCS7", timestamp.getBuffer());
            }
          });
          writer.close();
        } else if (P7xFormat.DIKE_DETACHED.equals(p7x.getFormat())) {
          // Lines of 64 Base64 characters separated by CRLF; this format encodes the timestamp's
          // header-variant buffer rather than the plain one.
          Base64OutputStream b64os = new Base64OutputStream(os, 64, new byte[] { 0x0D, 0x0A });
          b64os.write(timestamp.getBufferWithInfocamereHeader());
          b64os.close();
        } else if (P7xFormat.DS_DETACHED.equals(p7x.getFormat())) {
          os.write(timestamp.getBuffer());
        } else throw UnexpectedException.makeUnexpectedException(null);
      } finally { os.close(); }
    }
  }
}
