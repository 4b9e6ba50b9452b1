/*
 * XAdES option panel whose only setting is the time reference. configure, validateData, save and
 * finish are all forwarded to an inner TimerefPanel, so that panel's call order and listener
 * lifetime apply here too.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public class XadesConfigPanel extends BasePanel implements SignerConfigurator {
	protected TimerefPanel			timeRef;
	
	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		// The inner panel is created before super.create, so it already exists when the base
		// create runs.
		timeRef = new TimerefPanel();
		timeRef.create(sf, parent);
		
		super.create(sf, parent);
	}
	@Override public void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException {
		timeRef.configure(signer, confParams);
	}

	@Override public void validateData() throws ValidateException, LocalizedException {
		timeRef.validateData();
	}
	@Override
	public void save() {
		timeRef.save();
	}
	
	@Override
	public void finish() {
		timeRef.finish();
	}
}
