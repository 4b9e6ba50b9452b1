/*
 * Selects the interactive configurator that matches the concrete type of the encryption
 * parameters.
 */
package it.torriro.jdigitalsign.main2.encrypt;

import it.torriro.jdigitalsign.crypt2.sign.EncryptParams;
import it.torriro.jdigitalsign.crypt2.sign.cades.EncryptParamsCades;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

public class EncryptorConfiguratorFactory {
	
	public static EncryptorConfigurator createConfigurator(EncryptParams params, 
			Window owner, ServiceFactory sf
			) throws LocalizedException {
		// Only CAdES parameters get a configurator, the recipient editor. Any other type returns
		// null, so callers must check for null before calling configure.
		if (params instanceof EncryptParamsCades) {
			return new EditRecipientsDialog(owner, sf, (EncryptParamsCades)params);
		}
		return null;
	}
}
