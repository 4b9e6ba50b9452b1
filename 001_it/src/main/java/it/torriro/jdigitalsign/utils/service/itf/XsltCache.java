/*
 * Runs named XSLT transforms with optional parameters, either from a DOM Node to a Node or from a
 * Source into a Result. It also exposes the cached transformer for a given name.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.w3c.dom.Node;

public interface XsltCache extends Service {

	Node transform(String name, Node sourceNode, XsltParam... params) throws LocalizedException;

	void transform(String name, Source sourceNode, Result target, XsltParam... params) throws LocalizedException;

	XsltCachedTransformer getTemplates(String name);

}
