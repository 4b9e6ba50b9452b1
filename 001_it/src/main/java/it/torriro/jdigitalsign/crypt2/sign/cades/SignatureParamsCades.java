package it.torriro.jdigitalsign.crypt2.sign.cades;

import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureParams;
import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Parameters of a CAdES signature.
 */
public class SignatureParamsCades extends SignatureParams {

	private final SignaturePath signaturePath;
	private String fileName;
	private String description;

	public SignatureParamsCades(CAdESDocumentHolder doc) throws LocalizedException {
		super(doc);
		this.signaturePath = new SignaturePath(doc.getCms());
	}

	/**
	 * @return the path to the signature to countersign; empty for a new top-level signature
	 */
	public SignaturePath getSignaturePath() {
		return signaturePath;
	}

	/**
	 * @return the file name written into the signature, null for none
	 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the description written into the signature, null for none
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description an empty description means none
	 */
	public void setDescription(String description) {
		this.description = "".equals(description) ? null : description;
	}

}
