package it.torriro.jdigitalsign.utils.service.itf;

/**
 * A named parameter passed to an XSLT transformation (the value is usually a
 * DOM node).
 */
public class XsltParam {

	private final String name;
	private final Object value;

	public XsltParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
