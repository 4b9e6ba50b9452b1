/*
 * Save flags with chainable setters; getInstance substitutes one shared default instance when null
 * is passed.
 */
package it.torriro.jdigitalsign.crypt2.doc;

public class DocumentSaveOptions {

	/**
	 * Shared by every caller that passes null, so setting flags on the instance returned for null
	 * changes the defaults for all of them.
	 */
	private static DocumentSaveOptions DEFAULT_INSTANCE = new DocumentSaveOptions();

	public static DocumentSaveOptions getInstance(DocumentSaveOptions instance) {
		if(instance == null)
			return DEFAULT_INSTANCE;
		return instance;
	}

	private boolean detachContent;
	private boolean forceSaveIgnoreCache;

	public boolean isDetachContent() {
		return detachContent;
	}

	public DocumentSaveOptions setDetachContent(boolean detachContent) {
		this.detachContent = detachContent;
		return this;
	}

	public boolean isForceSaveIgnoreCache() {
		return forceSaveIgnoreCache;
	}

	public DocumentSaveOptions setForceSaveIgnoreCache(boolean forceSaveIgnoreCache) {
		this.forceSaveIgnoreCache = forceSaveIgnoreCache;
		return this;
	}

}
