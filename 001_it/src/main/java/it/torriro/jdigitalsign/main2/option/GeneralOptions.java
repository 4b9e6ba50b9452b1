/*
 * Options panel that loads its named controls from settings, fills the encryption combo with every
 * EncryptionAlgorithm and preselects the stored one. On save it writes the controls and the chosen
 * algorithm's OID back to settings, then notifies listeners of the generalOptions topic.
 */
package it.torriro.jdigitalsign.main2.option;

import it.torriro.jdigitalsign.crypt2.sign.cades.EncryptionAlgorithm;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import javax.swing.JComboBox;

public class GeneralOptions extends BasePanel {
	private static final String[] OPTION_CONTROL_NAMES = new String[] {
		"useEncryptionForModified",
		"addOriginatorCerts",
	};

	protected JComboBox encryptionType;

	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		super.create(sf, parent);

		settings.loadControls(this, buildResult, OPTION_CONTROL_NAMES);

		String selectedAlgorOid = settings.getProperty2(this, "encryptionType");
		// Stays 0, the first algorithm, when the stored OID is null or matches no algorithm; if
		// several matched, the index of the last match would be kept.
		int selectedAlgorIndex = 0;
		for (EncryptionAlgorithm algor : EncryptionAlgorithm.values()) {
			encryptionType.addItem(algor);
			if (algor.getOid().getId().equals(selectedAlgorOid)) {
				selectedAlgorIndex = encryptionType.getItemCount() - 1;
			}
		}
		encryptionType.setSelectedIndex(selectedAlgorIndex);
	}

	@Override
	public void validateData() throws ValidateException {
		if (!buildResult.validate()) throw new ValidateException();
	}

	@Override
	public void save() {
		settings.saveControls(this, buildResult, OPTION_CONTROL_NAMES);
		// Stores the OID string rather than the combo index, so the saved choice does not depend
		// on the order of the enum constants.
		settings.setProperty2(this, "encryptionType", ((EncryptionAlgorithm)encryptionType.getSelectedItem()).getOid().getId());
		settings.fireSettingChanged(SettingsListener.Topic.generalOptions);
	}
}
