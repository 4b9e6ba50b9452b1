/*
 * Service that gives out the SignatureHandler and a KeySelector, which callers can read and
 * replace through the setter.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.utils.service.Service;

public interface SigantureHandlerService extends Service {
	
	SignatureHandler getSignatureHandler();

	KeySelector getKeySelector();

	void setKeySelector(KeySelector keySelector);

}
