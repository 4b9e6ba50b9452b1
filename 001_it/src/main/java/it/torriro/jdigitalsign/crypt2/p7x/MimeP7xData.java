/*
 * Parses a MIME stream with mime4j into top-level headers, the preamble text and a list of body
 * parts. The constructor runs the parser to completion, and the inner handler's callbacks fill the
 * outer fields, so all data is in place once the constructor returns. Parser errors surface as
 * LocalizedException.
 */
package it.torriro.jdigitalsign.crypt2.p7x;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.apache.james.mime4j.stream.RecursionMode;

public class MimeP7xData {
  /**
   * Fields arriving before the first endHeader go to the top-level headers, later ones go to
   * currentPart, and fields arriving when neither applies are dropped.
   */
  private class MimeP7xContentHandler extends AbstractContentHandler {
    private boolean lookingForHeaders;
    private MimeP7xPart currentPart;
    
    @Override
    public void startMessage() throws MimeException {
      lookingForHeaders = true;
    }
    @Override
    public void endBodyPart() throws MimeException {
      if (currentPart != null) {
        parts.add(currentPart);
        currentPart = null;
      }
    }
    
    @Override
    public void startBodyPart() throws MimeException {
      currentPart = new MimeP7xPart();
    }
    @Override
    public void body(BodyDescriptor bd, InputStream is) throws MimeException, IOException {
      //read as "binary" stream, to prevent automatic unencoding from mime4j
      if (currentPart != null) currentPart.setBody(StreamUtils.readStreamUndefSize(is));
    }
    
    @Override
    public void endHeader() throws MimeException {
      // Every header block ends here, but only the first matters for top-level headers, because
      // only startMessage sets the flag back to true.
      lookingForHeaders = false;
    }
    @Override
    public void field(Field field) throws MimeException {
      if (lookingForHeaders) {
        headers.addHeader(field);
      } else if (currentPart != null) {
        currentPart.addHeader(field);
      }
    }
    
    @Override
    public void preamble(InputStream is) throws MimeException, IOException {
      // Only the first preamble is kept, decoded as UTF-8.
      if (preamble == null) {
        preamble = new String(StreamUtils.readStreamUndefSize(is), "UTF-8");
      }
    }
  }
  
  private final MimeHeaders headers;
  private String preamble;
  private final List<MimeP7xPart> parts;
  
  public MimeP7xData(final InputStream is) throws IOException, LocalizedException {
    this.headers = new MimeHeaders();
    this.parts = new ArrayList<MimeP7xPart>();
    
    MimeConfig config = MimeConfig.DEFAULT;
    MimeTokenStream tokenizer = new MimeTokenStream(config);
    // M_NO_RECURSE keeps the parser from descending into nested message parts, so each top-level
    // part arrives as one body.
    tokenizer.setRecursionMode(RecursionMode.M_NO_RECURSE);
    MimeStreamParser parser = new MimeStreamParser(tokenizer);
    parser.setContentHandler(new MimeP7xContentHandler());
    try {
      parser.parse(is);
    } catch (MimeException ex) {
      throw new LocalizedException("error.p7xInvalid", ex);
    }
  }
  
  public String getPreamble() {
    return preamble;
  }
  
  public MimeHeader getHeader(String name) {
    return headers.get(name);
  }
  
  /**
   * Throws IndexOutOfBoundsException when at is outside 0 to getPartsCount()-1.
   */
  public MimeP7xPart getPart(int at) {
    return parts.get(at);
  }
  
  public int getPartsCount() {
    return parts.size();
  }
}
