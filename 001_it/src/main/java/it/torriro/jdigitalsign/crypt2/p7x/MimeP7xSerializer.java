/*
 * Reads and writes signed content plus its timestamps as one multipart/mixed MIME file in the DS,
 * DIKE or SISS layout. loadStream parses with MimeP7xData and checks the top-level type and
 * boundary. It takes part 0 as the content and each later part as a timestamp, and picks the
 * format from the creator tag and the boundary name. Saving dispatches on the object's format to a
 * writer pair that sends header text through a UTF-8 Writer and payload bytes straight to the same
 * OutputStream, so the Writer is flushed before each direct write.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.crypt2.Id;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.apache.james.mime4j.codec.Base64OutputStream;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.encoders.Base64;

public class MimeP7xSerializer implements P7xSerializerStreaming {
  /**
   * Header names are lowercase because MimeHeaders.get matches its lowercased keys exactly.
   */
  private static String _CONTENT_TYPE = "content-type";
  private static String _APPLICATION_OCTET_STREAM = "application/octet-stream";
  private static String _APPLICATION_PKCS7_MIME = "application/pkcs7-mime";
  private static String _APPLICATION_TIMESTAMP_REPLY = "application/timestamp-reply";
  private static String _MULTIPART_MIXED = "multipart/mixed";
  private static String _NAME = "name";
  private static String _BOUNDARY = "boundary";
  private static String _DSBOUNDARY = "__DS_P7X_BODY_PART_BOUNDARY__";
  private static String _DIKEBOUNDARY = "Dike";
  private static String _SISSBOUNDARY = "Siss";
  private static String _TIMESTAMP = "TimeStamp";
  private static String _X_CREATOR_TAG = "x-creator-tag";
  /**
   * The leading colon matches the double colon in the X-Creator-Tag line that saveDigitalSign
   * writes.
   */
  private static String _DIGITALSIGN_20 = ": digitalsign 2.0";
  private static String _CONTENT_TRANSFER_ENCODING = "content-transfer-encoding";
  private static String _BASE64 = "base64";
  private static String _BINARY = "binary";
  
  @Override
  public P7xObject loadFile(File file) throws IOException, LocalizedException {
    InputStream fis = new FileInputStream(file);
    try {
      // The file stream is closed here even when loadStream throws.
      return loadStream(fis);
    } finally {
      fis.close();
    }
  }

  @Override
  public P7xObject loadStream(InputStream is) throws IOException, LocalizedException {
    MimeP7xData data = new MimeP7xData(is);
    
    MimeHeader ct = data.getHeader(_CONTENT_TYPE);
    // A missing content type, a type other than multipart/mixed, or a missing boundary parameter
    // all reject the input.
    if (ct == null || !_MULTIPART_MIXED.equalsIgnoreCase(ct.getValue())) throw new LocalizedException("error.p7xInvalid");
    String boundary = ct.getParam(_BOUNDARY);
    if (boundary == null) throw new LocalizedException("error.p7xInvalid");
    
    // DIKE is the default; the creator tag switches it to DS, and a "Siss" boundary later switches
    // it to SISS, which wins because it is checked last.
    P7xFormat format = P7xFormat.DIKE;
    MimeHeader creator = data.getHeader(_X_CREATOR_TAG);
    String originalFile = null;
    if (creator != null && _DIGITALSIGN_20.equalsIgnoreCase(creator.getValue())) {
      format = P7xFormat.DS;
      //get OriginalFile from preamble
      try {
        // The original name is the trimmed text after the first colon of the preamble's first
        // line, e.g. "This is time stamped: doc.pdf" gives "doc.pdf"; a null preamble, a line with
        // no colon, a leading colon, or only blanks after it leaves it null.
        Scanner scanner = new Scanner(data.getPreamble());
        String line = scanner.nextLine();
        int q = line.indexOf(':');
        if (q > 0 && q + 1 < line.length()) {
          originalFile = line.substring(q + 1).trim();
          if ("".equals(originalFile)) originalFile = null;
        }
      } catch (Exception ex) { } //ignore
    }
    
    if (data.getPartsCount() < 1) throw new LocalizedException("error.p7xInvalid");
    
    // Part 0 is the signed content; the count check above guarantees it exists.
    P7xBuffer body = parsePart(data.getPart(0));
    // Stays null when the file has only the content part.
    List<P7xTimestamp> timestamps = null;
    if (data.getPartsCount() > 1) {
      int len = data.getPartsCount();
      timestamps = new ArrayList<P7xTimestamp>(len - 1);
      for (int i = 1; i < len; i++) {
        timestamps.add(new P7xTimestamp(parsePart(data.getPart(i))));
      }
    }
    
    if (_SISSBOUNDARY.equalsIgnoreCase(boundary)) {
      //Siss format support
      format = P7xFormat.SISS;
      // For SISS, timestamps already embedded in the signature are removed from the detached list.
      fixSissTimestamps(body, timestamps);
    }
    
    return new P7xObject(format, originalFile, body, timestamps);
  }
  
  /**
   * Accepts only octet-stream, pkcs7-mime or timestamp-reply parts with base64 or binary transfer
   * encoding, and uses the Content-Type name parameter, possibly null, as the file name. Bodies
   * come undecoded from MimeP7xData, so base64 bodies are decoded here.
   */
  private P7xBuffer parsePart(final MimeP7xPart part) throws LocalizedException {
    MimeHeader ct = part.getHeader(_CONTENT_TYPE);
    if (ct == null) throw new LocalizedException("error.p7xInvalid");
    if (!_APPLICATION_OCTET_STREAM.equalsIgnoreCase(ct.getValue()) &&
        !_APPLICATION_PKCS7_MIME.equalsIgnoreCase(ct.getValue()) &&
        !_APPLICATION_TIMESTAMP_REPLY.equalsIgnoreCase(ct.getValue())) throw new LocalizedException("error.p7xInvalid");
    String fileName = ct.getParam(_NAME);
    MimeHeader encoding = part.getHeader(_CONTENT_TRANSFER_ENCODING);
    if (encoding == null) throw new LocalizedException("error.p7xInvalid");
    boolean base64;
    if (_BASE64.equalsIgnoreCase(encoding.getValue())) base64 = true;
    else if (_BINARY.equalsIgnoreCase(encoding.getValue())) base64 = false;
    else throw new LocalizedException("error.p7xInvalid");
    
    byte[] data;
    if (base64) data = Base64.decode(part.getBody());
    else data = part.getBody();
    
    return new P7xBuffer(fileName, data);
  }
  
  /**
   * Collects Id.calcId of the DER encoding of each signer's embedded signature timestamp, then
   * drops every detached timestamp whose bytes give an id in that set, so a timestamp both inside
   * the CMS and in a MIME part is kept only once. Any exception, such as content that is not CMS,
   * leaves the list as it stands.
   */
  private void fixSissTimestamps(P7xBuffer body, List<P7xTimestamp> timestamps) {
    try {
      CMSSignedDataEx cms = new CMSSignedDataEx(body.getBuffer());
      SignerInformationStore signers = cms.getSignerInfos();
      // With no signers there is nothing to compare against.
      if (signers == null || signers.size() == 0) return;
      
      Set<String> timestampIds = new HashSet<String>();
      for (Object signerObj: signers.getSigners()) {
        SignerInformation signer = (SignerInformation)signerObj;
        ASN1Encodable timestamp = CMSSignedDataEx.getSignatureTimestamp(signer);
        if (timestamp == null) continue;
        timestampIds.add(Id.calcId(timestamp.toASN1Primitive().getEncoded("DER")));
      }
      for (Iterator<P7xTimestamp> it = timestamps.iterator(); it.hasNext(); ) {
        P7xTimestamp timestamp = it.next();
        String timestampId = Id.calcId(timestamp.getBuffer());
        if (timestampIds.contains(timestampId)) it.remove();
      }
    } catch (Exception ex) { } //not a CadES file 
  }

  @Override
  public void saveFile(File file, P7xObject p7x) throws IOException, LocalizedException {
    // The file is closed even if writing fails.
    OutputStream os = new FileOutputStream(file);
    try {
      saveStream(os, p7x);
    } finally { os.close(); }
  }
  
  @Override
  public void saveStream(OutputStream os, P7xObject p7x) throws IOException, LocalizedException {
    // The Writer is flushed but never closed, so the caller's stream stays open.
    Writer w = new OutputStreamWriter(os, "UTF-8");
    if (P7xFormat.DS.equals(p7x.getFormat())) {
      saveDigitalSign(os, w, p7x);
    } else if (P7xFormat.DIKE.equals(p7x.getFormat())) {
      saveDike(os, w, p7x);
    } else if (P7xFormat.SISS.equals(p7x.getFormat())) {
      saveSiss(os, w, p7x);
    } else throw UnexpectedException.makeUnexpectedException(null);
    // Pushes the closing boundary, still buffered in the Writer, out to os.
    w.flush();
  }

  /**
   * Writes the headers, a preamble line naming the original file (empty when null), the "Document
   * body" part, parts TimeStamp1, TimeStamp2 and so on, and the closing boundary; loadStream reads
   * the preamble line back as the original file name.
   */
  private static void saveDigitalSign(OutputStream os, Writer w, P7xObject p7x) throws IOException {
    w.write("MIME-Version: 1.0 (Generated by Acme DigitalSign 2.0)\r\n");
	String originalFileName;
	if (p7x.getOriginalFile() != null) {
      // Only the last path element is written, e.g. "/tmp/doc.pdf" becomes "doc.pdf".
      File originalFile = new File(p7x.getOriginalFile());
      originalFileName = originalFile.getName();
	  }
	  else {
	    originalFileName="";
	  }
    w.write("Content-Description: Time stamped " + originalFileName + " file\r\n");
    w.write("Content-Type: " + _MULTIPART_MIXED +";\r\n\tboundary=" + _DSBOUNDARY + "\r\n");
    w.write("X-Creator-Tag:: DigitalSign 2.0\r\n\r\n");
    w.write("This is time stamped: " + originalFileName + "\r\n\r\n");
    
    saveDigitalSignPart(os, w, "Document body", p7x.getContent());
    // Timestamp part numbering starts at 1.
    int n = 1;
    for (P7xTimestamp timestamp: p7x.getTimestamps()) {
      saveDigitalSignPart(os, w, _TIMESTAMP + Integer.toString(n++), timestamp);
    }
    
    w.write("--" + _DSBOUNDARY + "--\r\n");
  }
  
  /**
   * Writes one base64 part with 64-character CRLF lines; a file name containing a space is quoted,
   * others are written bare, and a null name gives an empty name parameter.
   */
  private static void saveDigitalSignPart(OutputStream os, Writer w, String description, P7xBufferBase part) throws IOException {
    w.write("--" + _DSBOUNDARY + "\r\n");
    w.write("Content-Description: " + description + "\r\n");
    
	String partFileName = "";
    if (part.getFileName() != null) {
      File partFile = new File(part.getFileName());
      partFileName = partFile.getName();
      if (partFileName.indexOf(' ') >= 0) partFileName = "\"" + partFileName + "\""; 
    }
	
    w.write("Content-Transfer-Encoding: base64\r\n");
    w.write("Content-Type: " + _APPLICATION_OCTET_STREAM + ";\r\n\tname=" + partFileName + "\r\n\r\n");
    // The header text must reach os before the Base64 bytes written straight to os; without this
    // flush the Writer's buffer would land after the payload.
    w.flush();
    
    //nonClosableOS and base64os needed to prevent closing internal os (our underlying stream)
    OutputStream nonClosableOS = new FilterOutputStream(os) {
      @Override
      public void close() throws IOException { /* do nothing here */ }
    };
    Base64OutputStream b64os = new Base64OutputStream(nonClosableOS, 64, new byte[] { 0x0D, 0x0A });
    b64os.write(part.getBuffer());
    // Closing the encoder writes out its last pending block, while the filter keeps os open.
    b64os.close();
    
    /* final CRLF is considered part of boundary */
    w.write("\r\n\r\n");
  }
  
  /**
   * Writes the content part, one part per timestamp, then the closing "--Dike--" boundary.
   */
  private static void saveDike(OutputStream os, Writer w, P7xObject p7x) throws IOException {
    w.write("Mime-Version: 1.0\r\n");
    w.write("Content-Type: " + _MULTIPART_MIXED + "; boundary=\"" + _DIKEBOUNDARY + "\"\r\n\r\n");
    
    saveDikePart(os, w, true, p7x.getContent());
    for (P7xTimestamp timestamp: p7x.getTimestamps()) {
      saveDikePart(os, w, false, timestamp);
    }
    
    w.write("--" + _DIKEBOUNDARY + "--\r\n");
  }
  
  /**
   * A content part is pkcs7-mime written as raw binary; a timestamp part is timestamp-reply in
   * base64 from the timestamp's header-variant buffer. The name is written quoted as given, with
   * an empty string for null.
   */
  private static void saveDikePart(OutputStream os, Writer w, boolean content, P7xBufferBase part) throws IOException {
    w.write("--" + _DIKEBOUNDARY + "\r\n");
    w.write("Content-Type: " + (content ? _APPLICATION_PKCS7_MIME : _APPLICATION_TIMESTAMP_REPLY) + "; ");
    if (content) w.write("smime-type=signed-data; ");
    String partFileName = part.getFileName() == null ? "" : part.getFileName();
    w.write("name=\"" + partFileName + "\"\r\n"); 
    w.write("Content-Transfer-Encoding: " + (content ? _BINARY : _BASE64) + "\r\n");
    w.write("Content-Disposition: attachment; filename=\"" + partFileName + "\"\r\n"); 
    w.write("Content-Description: " + (content ? "Signed envelope" : "time-stamp response") + "\r\n\r\n");
    w.flush();
    
    if (content) {
      os.write(part.getBuffer());
    } else {
      //nonClosableOS and base64os needed to prevent closing internal os (our underlying stream)
      OutputStream nonClosableOS = new FilterOutputStream(os) {
        @Override
        public void close() throws IOException { /* do nothing here */ }
      };
      Base64OutputStream b64os = new Base64OutputStream(nonClosableOS, 64, new byte[] { 0x0D, 0x0A });
      // The cast holds because saveDike passes content=false only for timestamps.
      b64os.write(((P7xTimestamp)part).getBufferWithInfocamereHeader());
      b64os.close();
    }
    
    // One CRLF separates the payload from the next boundary line.
    w.write("\r\n");
  }
  
  /**
   * Mirrors saveDike with the "Siss" boundary, which loadStream uses to recognise SISS.
   */
  private static void saveSiss(OutputStream os, Writer w, P7xObject p7x) throws IOException {
    w.write("Mime-Version: 1.0\r\n");
    w.write("Content-Type: " + _MULTIPART_MIXED + "; boundary=\"" + _SISSBOUNDARY + "\"\r\n\r\n");
    
    saveSissPart(os, w, true, p7x.getContent());
    for (P7xTimestamp timestamp: p7x.getTimestamps()) {
      saveSissPart(os, w, false, timestamp);
    }
    
    w.write("--" + _SISSBOUNDARY + "--\r\n");
  }
  
  /**
   * Unlike saveDikePart, the content is base64 too, and lines are 76 characters rather than 64.
   */
  private static void saveSissPart(OutputStream os, Writer w, boolean content, P7xBufferBase part) throws IOException {
    w.write("--" + _SISSBOUNDARY + "\r\n");
    w.write("Content-Type: " + (content ? _APPLICATION_PKCS7_MIME : _APPLICATION_TIMESTAMP_REPLY) + "; ");
    if (content) w.write("smime-type=signed-data; ");
    String partFileName = part.getFileName() == null ? "" : part.getFileName();
    w.write("name=\"" + partFileName + "\"\r\n"); 
    w.write("Content-Transfer-Encoding: " + _BASE64 + "\r\n");
    w.write("Content-Disposition: attachment; filename=\"" + partFileName + "\"\r\n"); 
    w.write("Content-Description: " + (content ? "CAdES Signed envelope" : "time-stamp response") + "\r\n\r\n");
    w.flush();
    
    //nonClosableOS and base64os needed to prevent closing internal os (our underlying stream)
    OutputStream nonClosableOS = new FilterOutputStream(os) {
      @Override
      public void close() throws IOException { /* do nothing here */ }
    };
    Base64OutputStream b64os = new Base64OutputStream(nonClosableOS, 76, new byte[] { 0x0D, 0x0A });
    if (content) b64os.write(part.getBuffer());
    else b64os.write(((P7xTimestamp)part).getBufferWithInfocamereHeader());
    b64os.close();
    
    w.write("\r\n");
  }
}
