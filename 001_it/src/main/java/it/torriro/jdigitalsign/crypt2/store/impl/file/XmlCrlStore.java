/*
 * Reads and writes a CRL store as an XML file through the JAXB X509CRLs types. load parses the
 * file, records its path and replaces the contents with each CRL that decodes. It copies reason
 * flags, update date and URL from the optional info element, then marks the store unmodified.
 * saveAs rebuilds the document from the stored CRLs and writes it, and save writes to the current
 * path. A save to the default path makes that path the current one.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.file;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CrlEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreSynchronized;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.schema.store.crl.ObjectFactory;
import it.torriro.jdigitalsign.schema.store.crl.X509CRLs;
import it.torriro.jdigitalsign.schema.store.crl.X509Info;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlCrlStore extends CertStoreSynchronized implements SerializableStore {
  public static final ObjectFactory of = new ObjectFactory();
  private static final Logger logger = LoggerFactory.getLogger(XmlCrlStore.class);

  /**
   * Set by a successful load, or by saveAs when the target equals defaultPath; save writes here.
   */
  private File path;
  private File defaultPath;

  public XmlCrlStore(CertStoreType type) {
    super(type);
  }

  @Override
  public File getPath() {
    return path;
  }

  @Override
  public void load(File path) throws LocalizedException {
    // Unmarshalling comes before assigning path or clearing, so an unreadable file throws with the
    // old contents and path intact.
    X509CRLs serializedStore = unmarshal(path);
    this.path = path;

    clear();
    for(X509CRLs.X509Data data : serializedStore.getX509Data()) {
      CrlEx crl = null;
      if(data.getX509CRL() != null) {
        try {
          crl = new CrlEx(data.getX509CRL());
          X509Info crlinfo = data.getX509Info();
          if(crlinfo != null) {
            crl.setDpReasonFlags(crlinfo.getDpReasonFlags());
            // The update date is copied only when present; otherwise this code leaves it unset.
            if(crlinfo.getUpdateDate() != null) {
              crl.setUpdateDate(crlinfo.getUpdateDate());
            }
            crl.setUrl(crlinfo.getURL());
          }
        }
        catch(CRLException e) {
          // A CRL that fails to parse is logged and skipped; the rest of the file still loads.
          logger.warn("failed to parse CRL from store", e);
        }
      }

      if(crl != null) {
        add(ObjectTypes.crl, crl);
      }
    }

    // Loading marks the store unmodified.
    setModified(false);
  }

  @Override
  public void save() throws LocalizedException {
    saveAs(path);
    // The modified flag is cleared only after saveAs returns without throwing; saveAs alone does
    // not clear it.
    setModified(false);
  }

  @Override
  public void saveAs(File path) throws LocalizedException {
    final X509CRLs serializedStore = of.createX509CRLs();
    // Each CRL whose encoding or info fails is logged and left out of the file instead of aborting
    // the save.
    iterateDatabase(ObjectTypes.crl, new BaseStoreEx.DbIterator() {
      @Override
      public void iterate(ObjectTypes type, Object value) {
        X509CRLs.X509Data data = of.createX509CRLsX509Data();
        try {
          CrlEx crl = (CrlEx)value;
          data.setX509CRL(crl.getEncoded());
          X509Info info = of.createX509Info();
          info.setDpReasonFlags(crl.getDpReasonFlags());
          info.setUpdateDate(crl.getUpdateDate());
          info.setURL(crl.getUrl());
          data.setX509Info(info);
        }
        catch(Exception e) {
          logger.warn("failed to save CRL from store", e);
          return;
        }
        serializedStore.getX509Data().add(data);
      }

    }, new CertStoreCookies().setCookie("NoRefreshCookie", Boolean.TRUE));

    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(X509CRLs.class.getPackage().getName());
      Marshaller marshaller = jaxbContext.createMarshaller();
      marshaller.marshal(serializedStore, path);
      // The path is adopted only when saving to the default location; a save elsewhere leaves the
      // current path unchanged.
      if(path.equals(defaultPath)) {
        this.path = defaultPath;
      }
    }
    catch(JAXBException e) {
      throw new LocalizedException("error.saveFailed", e);
    }
  }

  /**
   * Every JAXB, stream or I/O failure becomes a LocalizedException with error.invalidXmlStore.
   */
  public static X509CRLs unmarshal(File path) throws LocalizedException {
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(X509CRLs.class.getPackage().getName());
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      // parse without DTDs or external entities
      XMLInputFactory xif = XMLInputFactory.newInstance();
      xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      InputStream in = new FileInputStream(path);
      Object ret;
      try {
        XMLStreamReader reader = xif.createXMLStreamReader(in);
        ret = unmarshaller.unmarshal(reader);
      }
      finally {
        // The stream is closed before the root type check, even when parsing throws.
        in.close();
      }
      // A well-formed document whose root maps to another type is rejected with the same error
      // key.
      if(!(ret instanceof X509CRLs)) {
        throw new LocalizedException("error.invalidXmlStore"); 
      }
      return (X509CRLs)ret;
    }
    catch(JAXBException e) {
      throw new LocalizedException("error.invalidXmlStore", e);
    }
    catch(XMLStreamException e) {
      throw new LocalizedException("error.invalidXmlStore", e);
    }
    catch(IOException e) {
      throw new LocalizedException("error.invalidXmlStore", e);
    }
  }

  @Override
  public File getDefaultPath() {
    return defaultPath;
  }

  @Override
  public void setDefaultPath(File defaultPath) {
    this.defaultPath = defaultPath;
  }
  
}
