/*
 * Service that hands out a DecryptionHandler through one accessor and has no other members.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.crypt2.signers.DecryptionHandler;
import it.torriro.jdigitalsign.utils.service.Service;

public interface DecryptionHandlerService extends Service {
	
	DecryptionHandler getDecryptionHandler();
	
}
