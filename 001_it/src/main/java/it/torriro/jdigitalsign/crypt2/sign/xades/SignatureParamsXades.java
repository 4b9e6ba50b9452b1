/*
 * Binds the generic signature parameters to an XAdES document by handing it to the base
 * constructor.
 */
package it.torriro.jdigitalsign.crypt2.sign.xades;

import it.torriro.jdigitalsign.crypt2.doc.XAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.SignatureParams;

public class SignatureParamsXades extends SignatureParams {

	public SignatureParamsXades(XAdESDocumentHolder doc) {
		super(doc);
	}

}
