/*
 * Holds one compiled stylesheet per instance, compiled lazily on first use by a subclass's
 * newTemplates with a fresh Saxon factory, and makes a new Transformer from it for every transform
 * call. getTemplates and reinitializeTemplates share the cached field under the instance lock, so
 * a reset makes the next call compile again.
 */
package it.torriro.jdigitalsign.utils.xslt;

import it.torriro.jdigitalsign.utils.service.itf.XsltCachedTransformer;
import it.torriro.jdigitalsign.utils.service.itf.XsltParam;

import java.io.IOException;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import net.sf.saxon.TransformerFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base XsltCachedTransformer class
 */
public abstract class XsltCachedTransformerBase implements XsltCachedTransformer {
	private static final Logger logger = LoggerFactory.getLogger(XsltCachedTransformerBase.class);
	private Templates templates;

	protected abstract Templates newTemplates(TransformerFactory factory) throws TransformerException, IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.torriro.jdigitalsign.utils.service.itf.XsltCachedTransformer#getTemplates()
	 */
	public synchronized Templates getTemplates() throws TransformerException, IOException {
		if (templates == null) {
			TransformerFactory factory = new TransformerFactoryImpl();

			// The listener only logs at debug level and rethrows nothing, so compile warnings and
			// errors do not show at normal log levels.
			factory.setErrorListener(new ErrorListener() {
				@Override
				public void warning(TransformerException exception) throws TransformerException {
					logger.debug("xslt compile warning", exception);
				}

				@Override
				public void fatalError(TransformerException exception) throws TransformerException {
					logger.debug("xslt compile fatal error", exception);
				}

				@Override
				public void error(TransformerException exception) throws TransformerException {
					logger.debug("xslt compile error", exception);
				}
			});
			templates = newTemplates(factory);
		}
		return templates;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.torriro.jdigitalsign.utils.service.itf.XsltCachedTransformer#reinitializeTemplates()
	 */
	public synchronized void reinitializeTemplates() {
		templates = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see it.torriro.jdigitalsign.utils.service.itf.XsltCachedTransformer#transform(javax.xml.transform.Source,
	 * javax.xml.transform.Result, it.torriro.jdigitalsign.utils.service.itf.XsltParam[])
	 */
	public void transform(Source source, Result result, XsltParam... params) throws TransformerException, IOException {
		if (source.getSystemId() == null) {
			source.setSystemId("dummy");
		}
		int retryCount = 2;
		// A new Transformer for each call, since Templates can be shared across threads but a
		// Transformer cannot; only the template lookup is synchronized.
		Transformer transformer = getTemplates().newTransformer();
		// Forces UTF-8 output whatever encoding the stylesheet declares.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Parameters are set in array order, so a repeated name keeps its last value.
		for (XsltParam param : params) {
			transformer.setParameter(param.getName(), param.getValue());
		}

		try {
			transformer.transform(source, result);
		} catch (RuntimeException e) {
			// Matched by class name rather than by type; within this call the counter goes from 2
			// to 1, so the compiled templates are dropped and the original exception propagates,
			// leaving the next call to recompile.
			if ("net.sf.saxon.om.NamePool$NamePoolLimitException".equals(e.getClass().getName())) {
				retryCount--;
				if (retryCount == 0) {
					throw new TransformerException(e);
				} else {
					// drop the compiled templates so the next call rebuilds them
					reinitializeTemplates();
					logger.warn("saxon NamePoolLimitException bug occurred", e);
					throw e;
				}
			} else {
				throw e;
			}
		}
	}
}
