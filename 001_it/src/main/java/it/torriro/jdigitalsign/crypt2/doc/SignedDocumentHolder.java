/*
 * Base for holders whose signed state is kept as the IS_SIGNED property of the document info, so
 * the parser and the holder read and write the same flag.
 */
package it.torriro.jdigitalsign.crypt2.doc;

import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.prop.PropertyType;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public abstract class SignedDocumentHolder extends ModifableDocumentHolder {

	public SignedDocumentHolder(ServiceFactory sf, DocumentInfo info) {
		super(sf, info);
	}
	
	@Override
	public boolean isSigned() {
		// A missing property counts as unsigned.
		Boolean isSigned = (Boolean)info.getProperty(PropertyType.IS_SIGNED);
		return (isSigned != null) && isSigned.booleanValue();
	}

	public void setSigned(boolean signed) {
		info.setProperty(PropertyType.IS_SIGNED, signed);		
	}

}
