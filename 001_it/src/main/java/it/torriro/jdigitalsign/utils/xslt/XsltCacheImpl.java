/*
 * Maps stylesheet names to classpath resources under a base path and keeps one lazily compiled
 * transformer entry per resolved URL for the life of the instance. getTemplates turns a name into
 * a URL and returns the shared entry, and transform runs that entry, wrapping any failure in
 * UnexpectedException. Compilation happens later, in the base class, with a resolver that loads
 * imported and included stylesheets from the same base path.
 */
package it.torriro.jdigitalsign.utils.xslt;

import it.torriro.jdigitalsign.utils.UnexpectedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.XsltCache;
import it.torriro.jdigitalsign.utils.service.itf.XsltCachedTransformer;
import it.torriro.jdigitalsign.utils.service.itf.XsltParam;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * XsltCache basic implementation. Stores all transformers in local memory.
 */
public class XsltCacheImpl implements XsltCache {
	
	private final String base;

	/**
	 * Keyed by resolved URL, so names resolving to the same resource share one entry; entries are
	 * never removed.
	 */
	private final Map<URL, XsltCacheEntry> cache = new HashMap<URL, XsltCacheEntry>();

	/**
	 * Constructs a XsltCacheImpl object.
	 * 
	 * @param base
	 *            the base path of included xslt stylesheet
	 */
	public XsltCacheImpl(String base) {
		this.base = base;
	}

	/**
	 * Constructs a XsltCacheImpl object with default base path
	 * /it/torriro/res/xslt/
	 */
	public XsltCacheImpl() {
		this("/it/torriro/res/xslt/");
	}

	/**
	 * Set a ServiceFactory. Compatibility method. Does nothing.
	 */
	public void setServiceFactory(ServiceFactory sf) {
	}

	/**
	 * Simple URIResolver improvement that handles xslt imports from base path
	 * for included xslt.
	 */
	private class ClassLoaderURIResolver implements URIResolver {
		/**
		 * Streams opened while compiling stay open because the compiler reads the returned
		 * StreamSource later; closeAll releases them.
		 */
		private List<InputStream> toClose = new LinkedList<InputStream>();
		private final URIResolver chain;

		public ClassLoaderURIResolver(URIResolver chain) {
			this.chain = chain;
		}

		public Source resolve(String href, String base) throws TransformerException {
			try {
				// Looks up href under the cache's base path; the base argument is passed on only
				// to the chained resolver.
				URL resource = resolveResource(href);
				if (resource != null) {
					InputStream is = resource.openStream();
					toClose.add(is);
					return new StreamSource(is, resource.toString());
				} else {
					if (chain == null) {
						return null;
					} else {
						return chain.resolve(href, base);
					}
				}
			} catch (IOException e) {
				throw new TransformerException(e);
			}
		}

		public void closeAll() {
			for (InputStream is : toClose) {
				try {
					is.close();
				} catch (Exception e) {
					// close failures are ignored
				}
			}
		}
	}

	private class XsltCacheEntry extends XsltCachedTransformerBase {
		private final URL resource;

		public XsltCacheEntry(URL resource) {
			this.resource = resource;
		}

		protected Templates newTemplates(TransformerFactory factory) throws TransformerException, IOException {
			// Wraps the factory's existing resolver so hrefs not found under the base still reach
			// it; the base class creates a new factory for each compile, so replacing its resolver
			// affects only this compile.
			ClassLoaderURIResolver resolver = new ClassLoaderURIResolver(factory.getURIResolver());
			factory.setURIResolver(resolver);
			
			InputStream is = resource.openStream();
			try {
				return factory.newTemplates(new StreamSource(is, resource.toString()));
			} finally {
				// Runs in finally, so the streams for imported stylesheets and for the main one
				// are closed whether or not compilation fails.
				resolver.closeAll();
				is.close();
			}
		}
	}

	private XsltCachedTransformer getTemplates(URL resource) {
		XsltCacheEntry cacheEntry = null;
		if (resource != null) {
			// Holding the map's lock makes lookup and insert atomic, so concurrent callers for one
			// URL get the same entry; the costly compile is left to the entry's own synchronized
			// getTemplates.
			synchronized (cache) {
				cacheEntry = cache.get(resource);
				if (cacheEntry == null) {
					cacheEntry = new XsltCacheEntry(resource);
					cache.put(resource, cacheEntry);
				}
			}
		}

		// Reached only when the name did not resolve to a classpath resource.
		if (cacheEntry == null) {
			throw UnexpectedException.makeUnexpectedException(null);
		}
		return cacheEntry;
	}

	public XsltCachedTransformer getTemplates(String name) {
		return getTemplates(resolveResource(name));
	}

	public Node transform(String name, Node originalNode, XsltParam... params) {
		DOMResult result = new DOMResult();
		transform(name, new DOMSource(originalNode), result, params);
		// DOMResult was given no node, so the transformer creates a new document node, which is
		// returned.
		return result.getNode();
	}

	public void transform(String name, Source source, Result result, XsltParam... params) {
		try {
			XsltCachedTransformer entry = getTemplates(name);
			entry.transform(source, result, params);
		} catch (Throwable t) {
			throw UnexpectedException.makeUnexpectedException(t);
		}
	}

	private URL resolveResource(String name) {
		// For example the default base plus "sign.xsl" gives "/it/torriro/res/xslt/sign.xsl"; the
		// leading slash makes Class.getResource search from the classpath root, and a missing
		// resource yields null.
		String location = base + name;
		return getClass().getResource(location);
	}
}
