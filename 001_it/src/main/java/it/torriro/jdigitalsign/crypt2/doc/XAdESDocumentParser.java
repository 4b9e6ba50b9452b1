/*
 * Recognizes XML content, parses it into a namespace-aware DOM and records in the document info
 * the DOM, a subtype, root name data, the XML-DSig signatures and a signed flag. A quick SAX probe
 * on the leading bytes rejects non-XML input first. The full content is then attached as the
 * info's data and parsed with external entities and DTD loading turned off. Every element carrying
 * an Id attribute is registered as a DOM ID. A null result from the parse methods means the input
 * is not recognized as XML.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import com.google.gson.JsonObject;

import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataChunks;
import it.torriro.jdigitalsign.crypt2.doc.detached.ContentDataHolder;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XAdESDocumentParser extends DocumentParserBase {
	/**
	 * JAXP factories are not guaranteed thread-safe, so each is locked while a parser or builder
	 * is created from it.
	 */
	private static final SAXParserFactory spf = SAXParserFactory.newInstance();
	private static final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	static {
		dbf.setExpandEntityReferences(false);
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(false);
		dbf.setIgnoringComments(false);
		// не загружаем внешние сущности и DTD
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch(ParserConfigurationException e) {
			// парсер не поддерживает эти настройки
		}
		dbf.setXIncludeAware(false);
	}
	
	private static final String NOTIFICA_NS_1_0 = "http://www.fatturapa.gov.it/sdi/messaggi/v1.0";
	
	/**
	 * Maps each known root element to the subtype string stored in the document info.
	 */
	private enum EnumXmlType {
		FactureV1_0("fatturapa_1.0"), // определяем по корневому элементу fatturapa v1.0
		FactureV1_1("fatturapa_1.1"); // определяем по корневому элементу fatturapa v1.1
		
		private String type;
		
		EnumXmlType(String type) {
			this.type = type;
		}
		
		public String getType() { return type; }
	}
	
	/**
	 * Keyed by namespace plus local name, so a FatturaElettronica root in any other namespace does
	 * not match.
	 */
	private static final Map<QName, EnumXmlType> KNOWN_XML_TYPES = new HashMap<>();
	static {
		KNOWN_XML_TYPES.put(new QName("http://www.fatturapa.gov.it/sdi/fatturapa/v1.0", "FatturaElettronica"), EnumXmlType.FactureV1_0);
		KNOWN_XML_TYPES.put(new QName("http://www.fatturapa.gov.it/sdi/fatturapa/v1.1", "FatturaElettronica"), EnumXmlType.FactureV1_1);
	}
	
	/**
	 * Records whether the parser got as far as the document start, then aborts with an exception
	 * so nothing beyond that point is read.
	 */
	private static class HeaderHandler extends DefaultHandler {
		private boolean headerValid;
		
		@Override
		public void startDocument() throws SAXException {
			headerValid = true;
			
			// перестаем парсить
			throw new SAXException();
		}
		
		public boolean isHeaderValid() { return headerValid; }
	}
	
	/**
	 * Returns true only when parsing reached startDocument; a parse that fails earlier, or one
	 * that ends without reaching it, gives false.
	 */
	private static boolean checkHeader(byte[] header, int offset, int length) {
		HeaderHandler handler = new HeaderHandler();
		try {
			SAXParser parser;
			synchronized(spf) {
				parser = spf.newSAXParser();
			}
			
			parser.parse(new ByteArrayInputStream(header, offset, length), handler);
			return false;
		} catch(Exception e) {
			// парсинг прерывается исключением; заголовок годен, если начало документа было найдено
			return handler.isHeaderValid();
		}
	}
	
	public XAdESDocumentParser(ServiceFactory sf) {
		super(sf);
	}

	@Override
	public DocumentInfo parseFromFile(File file, byte[] header) throws LocalizedException, IOException {
		// The header holds the file's leading bytes; null is returned when the probe rejects them.
		if(!checkHeader(header, 0, header.length)) return null;

		DocumentInfo info = new DocumentInfo("type.xml", file);
		
		int length = info.getSize();
		byte[] data;
		
		// When the header already holds the whole file it is reused. Otherwise, for example with a
		// 4096-byte header of a 10000-byte file, the full file is read again.
		if(header.length == length) {
			data = header;
		} else {
			InputStream is = new FileInputStream(file);
			try {
				data = StreamUtils.readStream(is, -1);
			} finally {
				is.close();
			}
		}
		
		return parseCommon(data, 0, data.length, info);
	}

	@Override
	public DocumentInfo parseFromBuffer(byte[] buffer, int offset, int length) throws LocalizedException, IOException {
		if(!checkHeader(buffer, offset, length)) return null;
		
		DocumentInfo info = new DocumentInfo("type.xml", buffer.length);
		return parseCommon(buffer, offset, length, info);
	}

	private DocumentInfo parseCommon(byte[] buffer, int offset, int length, DocumentInfo info) throws LocalizedException {
		// The raw bytes are attached to the info before the DOM parse, with digest caching taken
		// from the parser options.
		ContentDataHolder dataHolder = new ContentDataHolder(new ContentDataChunks(buffer, offset, length), options.isCacheUnfinishedDigests());
		info.setData(dataHolder);
		
		Document document;
		try {
			DocumentBuilder builder;

			synchronized(dbf) {
				builder = dbf.newDocumentBuilder();
			}

			document = builder.parse(new ByteArrayInputStream(buffer, offset, length));
		} catch(Exception e) {
			// не смогли распарсить, то не можем опознать
			return null;
		}
		
		return parseFromDocument(info, document);
	}
	
	/**
	 * Walks the subtree depth-first through element children only; recursion depth equals the
	 * element nesting depth.
	 */
	private static void initSignIds(Element element) {
		if(element.hasAttribute("Id")) element.setIdAttribute("Id", true);

		for(Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if(child.getNodeType() == Node.ELEMENT_NODE) initSignIds((Element)child);
		}
	}
	
	/**
	 * A known fatturapa root yields its version string, so FatturaElettronica in the v1.1
	 * namespace gives fatturapa_1.1. Any root in the notification namespace yields its own local
	 * name, and everything else yields null.
	 */
	private static String parseForXmlSubtype(Element root) {
		String localName = root.getLocalName();
		String ns = root.getNamespaceURI();
		
		EnumXmlType type = KNOWN_XML_TYPES.get(new QName(ns, localName));
		if(type != null) return type.getType();

		if(NOTIFICA_NS_1_0.equals(ns)) return localName;
		
		return null;
	}

	/**
	 * Public so the holder can refresh an edited DOM; it overwrites the DOM, subtype, root data
	 * and signed flag already in the info.
	 */
	public DocumentInfo parseFromDocument(DocumentInfo info, Document document) throws LocalizedException {
		Element root = document.getDocumentElement();

		info.setDocument(document);
		initSignIds(root); // атрибуты Id регистрируются как ID для ссылок XML подписей
		info.setSubType(parseForXmlSubtype(root));
		
		JsonObject exDataObject = new JsonObject();
		exDataObject.addProperty("localName", root.getLocalName());
		exDataObject.addProperty("namespaceURI", root.getNamespaceURI());
		info.setProperty(PropertyType.DOC_EXDATA, exDataObject);
		
		// Collects ds:Signature elements at any depth, in document order, not only those directly
		// under the root.
		NodeList signaturesnl = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");
		boolean signed = false;
		
		if(signaturesnl.getLength() > 0) {
			List<Element> signatures = new ArrayList<>();
			signed = true;
			
			for(int i = 0; i < signaturesnl.getLength(); i++) {
				signatures.add((Element)signaturesnl.item(i));
			}
			
			// The list property is set only when signatures exist, while IS_SIGNED is written in
			// every case and is false when none are found.
			info.setProperty(PropertyType.XML_SIGNATURES, signatures);
		}
		
		info.setProperty(PropertyType.IS_SIGNED, signed);

		return info;
	}
}
