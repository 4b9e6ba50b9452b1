/*
 * Creates the DocumentHolder subclass matching a DocumentInfo's type string by reflection, from a
 * fixed table filled once in a static initializer. Each registered class must have a public
 * constructor taking (ServiceFactory, DocumentInfo).
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public abstract class DocumentHolderFactory {

	private static final Map<String, Class<? extends DocumentHolder>> documents = new HashMap<String, Class<? extends DocumentHolder>>();
	static {
		documents.put("type.cms", CAdESDocumentHolder.class);
		documents.put("type.any", DataDocumentHolder.class);
		documents.put("type.p7x", P7xDocumentHolder.class);
		documents.put("type.pdf", PAdESDocumentHolder.class);
		documents.put("type.xml", XAdESDocumentHolder.class);
	}

	public static DocumentHolder create(ServiceFactory sf, DocumentInfo info) throws LocalizedException {
		// For example, "type.pdf" selects PAdESDocumentHolder; an unregistered or null type finds
		// no class and gives error.unknownDocType.
		Class<? extends DocumentHolder> clazz = documents.get(info.getType());
		if(clazz == null)
			throw new LocalizedException("error.unknownDocType", info.getType());

		try {
			Constructor<? extends DocumentHolder> c = clazz.getConstructor(ServiceFactory.class, DocumentInfo.class);
			return c.newInstance(sf, info);
		} catch(InvocationTargetException e) {
			if(e.getCause() instanceof LocalizedException)
				throw (LocalizedException)e.getCause();
			throw UnexpectedException.makeUnexpectedException(e);
		} catch(Exception e) {
			throw UnexpectedException.makeUnexpectedException(e);
		}
	}

}
