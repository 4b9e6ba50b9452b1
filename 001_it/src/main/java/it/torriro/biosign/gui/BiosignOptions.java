/*
 * Options panel for signature capture settings. The device combo always holds one fixed device
 * type, followed by each pen device reported by the JPen pen manager except the keyboard and
 * emulation entries. Named controls are loaded from settings and saved back by name, and the
 * remote signature checkbox enables or disables the whole remote signature group. save writes the
 * controls and the chosen device type, then notifies settings listeners.
 */
package it.torriro.biosign.gui;

import it.torriro.biosign.acquisition.DeviceType;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JFontChooser;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import jpen.PenDevice;
import jpen.PenManager;
import jpen.owner.multiAwt.AwtPenToolkit;

@SuppressWarnings("serial")
public class BiosignOptions extends BasePanel {

	/**
	 * Combo entry that shows name but compares and hashes only by type, so a probe item with an
	 * empty name can select the matching entry.
	 */
	private static class DeviceTypeItem {
		public final String type;
		public final String name;
	
		public DeviceTypeItem(String type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public int hashCode() {
			return type.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof DeviceTypeItem)) {
				return false;
			}
			return type.equals(((DeviceTypeItem)obj).type);
		}
	}

	/**
	 * General controls that settings loads and saves by these names.
	 */
	private static final String[] OPTION_CONTROL_NAMES = {
		"txtCaptureAreaWidth",
		"txtCaptureAreaHeight",
		"txtSignaturePadDisplayFont",
		"txtSignaturePadDisplayFontSize",
		"useRemoteSignature"
	};

	/**
	 * Remote signature controls, loaded and saved with the others and enabled or disabled together
	 * by useRemoteSignature.
	 */
	private static final String[] COSIGN_CONTROL_NAMES = {
		"txtRemoteSignatureWsBaseUrl",
		"txtRemoteSignatureAdminUserId",
		"pwdRemoteSignatureAdminPassword",
		"txtRemoteSignatureProfileUserId",
		"pwdRemoteSignatureProfileActivationCode",
		"pwdRemoteSignatureProfilePassword"
	};

	protected JComboBox deviceType;
	protected JTextField txtSignaturePadDisplayFont;
	protected JTextField txtSignaturePadDisplayFontSize;
	protected JCheckBox useRemoteSignature;

	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		super.create(sf, parent);

		deviceType.addItem(new DeviceTypeItem(DeviceType.WACOM_STU, DeviceType.WACOM_STU));
		PenManager penManager = AwtPenToolkit.getPenManager();
		for (PenDevice device : penManager.getDevices()) {
			// Keyboard and emulation devices are skipped. Each remaining device's type key is the
			// J_PEN prefix followed by its name.
			if (!"Keyboard".equals(device.getName()) && !"Emulation".equals(device.getName())) {
				deviceType.addItem(new DeviceTypeItem(DeviceType.J_PEN + device.getName(), device.getName()));
			}
		}
		// The selection matches on type only. If the stored type is not in the list, an uneditable
		// JComboBox keeps its current selection.
		deviceType.setSelectedItem(new DeviceTypeItem(settings.getProperty2(this, "deviceType"), ""));
		settings.loadControls(this, buildResult, OPTION_CONTROL_NAMES);
		settings.loadControls(this, buildResult, COSIGN_CONTROL_NAMES);

		// Brings the enabled state of the remote signature controls into line with the checkbox
		// value just loaded.
		useRemoteSignature();
	}

	@Override
	public void validateData() throws ValidateException {
		if (!buildResult.validate()) {
			throw new ValidateException();
		}
	}

	@Override
	public void save() {
		settings.saveControls(this, buildResult, OPTION_CONTROL_NAMES);
		settings.saveControls(this, buildResult, COSIGN_CONTROL_NAMES);
		// The type key is stored, not the display name, so create can match it on the next load.
		settings.setProperty2(this, "deviceType", ((DeviceTypeItem) deviceType.getSelectedItem()).type);
		// Listeners are notified only after every value has been written, so they read the new
		// settings.
		settings.fireSettingChanged(SettingsListener.Topic.biosignOptions);
	}

	protected void chooseSignaturePadDisplayFont() {
		JFontChooser dlg = new JFontChooser(false);
		dlg.setSelectedFontFamily(txtSignaturePadDisplayFont.getText());
		try {
			// A size that is not a number is ignored, and the chooser keeps its own size.
			dlg.setSelectedFontSize(Integer.parseInt(txtSignaturePadDisplayFontSize.getText()));
		} catch (NumberFormatException e) {
		}
		if (dlg.showDialog(this) == JFontChooser.OK_OPTION) {
			txtSignaturePadDisplayFont.setText(dlg.getSelectedFontFamily());
			txtSignaturePadDisplayFontSize.setText(Integer.toString(dlg.getSelectedFontSize()));
		}
	}

	/**
	 * Controls are enabled or disabled by name. The checkbox's action calls this, and create calls
	 * it once after loading.
	 */
	protected void useRemoteSignature() {
		GuiUtils.enableControls(buildResult, useRemoteSignature.isSelected(), COSIGN_CONTROL_NAMES);
	}

}
