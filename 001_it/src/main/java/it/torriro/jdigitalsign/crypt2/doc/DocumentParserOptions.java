/*
 * Mutable set of five boolean parse flags, all false by default, read by parsers through plain
 * getters and setters.
 */
package it.torriro.jdigitalsign.crypt2.doc;

public class DocumentParserOptions {

	/**
	 * Passed by DataDocumentParser to each ContentDataHolder it creates.
	 */
	private boolean cacheUnfinishedDigests;
	private boolean keepContentAttached;
	private boolean parseForRendering;
	private boolean parseContentDocuent;
	private boolean parseUniwizard;

	/**
	 * Copies every flag onto the target, overwriting its values; a new flag must be added here too
	 * or copies will silently keep the target's old value.
	 */
	public void copyTo(DocumentParserOptions options) {
		options.cacheUnfinishedDigests = cacheUnfinishedDigests;
		options.keepContentAttached = keepContentAttached;
		options.parseForRendering = parseForRendering;
		options.parseContentDocuent = parseContentDocuent;
		options.parseUniwizard = parseUniwizard;
	}

	public boolean isCacheUnfinishedDigests() {
		return cacheUnfinishedDigests;
	}

	public void setCacheUnfinishedDigests(boolean cacheUnfinishedDigests) {
		this.cacheUnfinishedDigests = cacheUnfinishedDigests;
	}

	public boolean isKeepContentAttached() {
		return keepContentAttached;
	}

	public void setKeepContentAttached(boolean keepContentAttached) {
		this.keepContentAttached = keepContentAttached;
	}

	public boolean isParseForRendering() {
		return parseForRendering;
	}

	public void setParseForRendering(boolean parseForRendering) {
		this.parseForRendering = parseForRendering;
	}

	public boolean isParseContentDocuent() {
		return parseContentDocuent;
	}

	public void setParseContentDocuent(boolean parseContentDocuent) {
		this.parseContentDocuent = parseContentDocuent;
	}

	public boolean isParseUniwizard() {
		return parseUniwizard;
	}

	public void setParseUniwizard(boolean parseUniwizard) {
		this.parseUniwizard = parseUniwizard;
	}

}
