/*
 * Persists a certificate store as an XML document bound with JAXB. `load` parses and
 * schema-validates a file, rebuilds the in-memory certificates from each entry's encoded bytes,
 * and clears the modified flag. `saveAs` walks the store's certificates, writes each encoding with
 * issuer name, serial number and subject name, and marshals the result. The schema is compiled
 * once and shared by all instances; if it cannot be compiled, unmarshalling runs without
 * validation. The current path is set by `load` and reused by `save`.
 */
package it.torriro.jdigitalsign.crypt2.store.impl.file;

import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStore;
import it.torriro.jdigitalsign.crypt2.store.itf.BaseStoreEx;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.schema.store.cert.ObjectFactory;
import it.torriro.jdigitalsign.schema.store.cert.X509Certificates;
import it.torriro.jdigitalsign.schema.store.cert.X509Certificates.X509Data;
import it.torriro.jdigitalsign.schema.store.cert.X509IssuerSerial;
import it.torriro.jdigitalsign.utils.LocalizedException;

import java.io.File;
import java.net.URL;
import java.security.cert.CertificateParsingException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlStore extends CertStore implements SerializableStore {
	private static final Logger logger = LoggerFactory.getLogger(XmlStore.class);
	/**
	 * Shared factory for the JAXB element objects written by `saveAs`.
	 */
	public static final ObjectFactory of = new ObjectFactory();
	/**
	 * Null when schema compilation failed; `setSchema(null)` then turns validation off.
	 */
	private static final Schema SCHEMA;
	/**
	 * File last loaded; `saveAs` replaces it only when writing to `defaultPath`.
	 */
	private File path;
	private File defaultPath;
	
	static {
		Schema schema = null;
		try {
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			URL schemaUrl = XmlStore.class.getResource("/it/torriro/jdigitalsign/schema/store/cert/store.xsd");
			schema = schemaFactory.newSchema(schemaUrl);
		} catch(SAXException e) {
			// without a schema the store is unmarshalled without validation
		}
		SCHEMA = schema;
	}
	
	public XmlStore(CertStoreType type) {
		super(type);
	}
	
	@Override
	public File getPath() {
		return path;
	}

	@Override
	public void load(File path) throws LocalizedException {
		// Validation runs before any state changes, so an invalid file throws and leaves the
		// current path and certificates untouched.
		X509Certificates serializedStore = validate(path);
		this.path = path;
		
		// Clearing first makes `load` replace the contents rather than merge into them.
		clear();
		for (X509Data data : serializedStore.getX509Data()) {
			CertificateEx cert = null;
			// Entries without a certificate, or whose bytes fail to parse, are skipped with a
			// warning, and loading continues.
			if (data.getX509Certificate() != null) {
				try {
					cert = new CertificateEx(data.getX509Certificate());
				} catch (CertificateParsingException e) {
					logger.warn("failed to parse certificate from store", e);
				}
			}
			if (cert != null) {
				add(ObjectTypes.cert, cert);
			}
		}
		
		// The `add` calls above mark the store modified, but it now matches the file, so the flag
		// is reset.
		setModified(false);
	}

	@Override
	public void save() throws LocalizedException {
		// Writes to the path from the last `load`; the flag is cleared only if `saveAs` returned
		// without throwing.
		saveAs(path);
		setModified(false);
	}

	@Override
	public void saveAs(File path) throws LocalizedException {
		final X509Certificates serializedStore = of.createX509Certificates();
		// Collects only `ObjectTypes.cert` objects, passing the no-refresh cookie set to TRUE.
		iterateDatabase(ObjectTypes.cert, new BaseStoreEx.DbIterator() {
			@Override
			public void iterate(ObjectTypes type, Object value) {
				X509Data data = of.createX509CertificatesX509Data();
				// The entry is appended only after every field is filled; any failure drops just
				// this certificate and the export goes on.
				try {
					CertificateEx cert = (CertificateEx) value;
					data.setX509Certificate(cert.getEncoded());
					X509IssuerSerial ias = of.createX509IssuerSerial();
					ias.setX509IssuerName(cert.getCertStructure().getIssuer().toString());
					ias.setX509SerialNumber(cert.getSerialNumber().toString());
					data.setX509IssuerSerial(ias);
					data.setX509SubjectName(cert.getCertStructure().getSubject().toString());
				} catch (Exception e) {
					logger.warn("failed to save certificate from store", e);
					return;
				}
				serializedStore.getX509Data().add(data);
			}
		}, new CertStoreCookies().setCookie(BaseStoreEx.COOKIE_NO_REFRESH, Boolean.TRUE));
		try {
			// A new context is built from the generated classes' package on each call.
			JAXBContext jaxbContext = JAXBContext.newInstance(X509Certificates.class.getPackage().getName());
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.marshal(serializedStore, path);
			// Saving to another file leaves `path` unchanged, so a later `save` still writes to
			// the loaded file; only the default path is adopted.
			if (path.equals(defaultPath)) {
				this.path = defaultPath;
			}
		} catch (JAXBException e) {
			throw new LocalizedException("error.saveFailed", e);
		}
	}
	
	/**
	 * Static, so a file can be checked without an instance; every parse, binding and validation
	 * failure becomes `error.invalidXmlStore`.
	 */
	public static X509Certificates validate(File path) throws LocalizedException {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(X509Certificates.class.getPackage().getName());
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			unmarshaller.setSchema(SCHEMA);
			// parser that rejects DOCTYPE declarations, so no external entities are resolved
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			// A document containing a DOCTYPE fails here with a `SAXException`, reported as an
			// invalid store.
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			XMLReader reader = parserFactory.newSAXParser().getXMLReader();
			Object ret = unmarshaller.unmarshal(new SAXSource(reader, new InputSource(path.toURI().toString())));
			// The root must bind to `X509Certificates`; any other schema element is rejected.
			if (!(ret instanceof X509Certificates)) {
				throw new LocalizedException("error.invalidXmlStore");
			}
			return (X509Certificates) ret;
		} catch (JAXBException e) {
			throw new LocalizedException("error.invalidXmlStore", e);
		} catch (ParserConfigurationException e) {
			throw new LocalizedException("error.invalidXmlStore", e);
		} catch (SAXException e) {
			throw new LocalizedException("error.invalidXmlStore", e);
		}
	}

	@Override
	public File getDefaultPath() {
		return defaultPath;
	}

	@Override
	public void setDefaultPath(File defaultPath) {
		// Used by `saveAs` to decide whether the written file becomes the current path.
		this.defaultPath = defaultPath;
	}
	
}
