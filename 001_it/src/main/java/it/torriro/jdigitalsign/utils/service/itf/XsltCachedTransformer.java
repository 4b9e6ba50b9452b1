/*
 * Holds the compiled Templates for one stylesheet, together with reinitializeTemplates and a
 * transform from a Source to a Result with parameters.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import java.io.IOException;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;

public interface XsltCachedTransformer {

	public Templates getTemplates() throws TransformerException, IOException;
	
	void reinitializeTemplates();

	void transform(Source source, Result result, XsltParam... params) throws TransformerException, IOException;
}
