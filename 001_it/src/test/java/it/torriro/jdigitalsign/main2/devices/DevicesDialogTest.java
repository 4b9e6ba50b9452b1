package it.torriro.jdigitalsign.main2.devices;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.whenShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.signers.sunp11.DeviceSelector;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.SoftHsm;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * The smartcard devices as MainForm.smartcardConfig opens them: modules added, modified, disabled and removed in
 * DevicesDialog/DeviceDialog, a slot chosen from those the SoftHSM2 module reports, and the choice saved where
 * the signer's DeviceSelector looks for it.
 */
class DevicesDialogTest {

	@Test
	void modulesAreEditedAndTheChosenSlotOfTheTokenIsWhereSigningLooks() throws Exception {
		CertificateEx signer = new CertificateEx(SoftHsm.signer().cert.getEncoded());
		ProgramServices services = ProgramServices.assemble();
		EventQueue.invokeLater(() -> {
			try {
				new DevicesDialog(null, services.sf).setVisible(true);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		DevicesDialog dlg = it.torriro.testsupport.SwingTestSupport.waitForWindow(DevicesDialog.class);
		JTable table = onEdt(() -> {
			dlg.tabs.setSelectedIndex(1);
			return dlg.devicesTable;
		});
		// the modules shipped in devices.xml
		int shipped = onEdt(() -> table.getRowCount());
		assertTrue(shipped >= 1);

		module(dlg, -1, "Token", SoftHsm.LIBRARY);
		assertEquals(shipped + 1, (int)onEdt(() -> table.getRowCount()));
		module(dlg, shipped, "HSM", null);
		assertEquals("HSM", onEdt(() -> table.getValueAt(shipped, 0)));

		// a spare one, disabled: the button turns to "enable", the module leaves the choice
		module(dlg, -1, "Spare", SoftHsm.LIBRARY);
		onEdt(() -> {
			table.setRowSelectionInterval(shipped + 1, shipped + 1);
			click(dlg, "disableDevice");
			assertEquals(LocalizationRes.getString("devices.enableDev"), dlg.disableDevice.getText());
			return null;
		});
		// the first shipped one removed, after the confirmation
		CompletableFuture<Void> confirmed = whenShown(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			click(dlg, "removeDevice");
			return null;
		});
		confirmed.join();
		assertEquals(shipped + 1, (int)onEdt(() -> table.getRowCount()));

		// the choice: the enabled modules, and the slots of the chosen one from the token
		List<String> slots = new ArrayList<String>();
		PKCS11 p11 = PKCS11.getInstance(SoftHsm.LIBRARY, "C_GetFunctionList", null, false);
		for (long slot : p11.C_GetSlotList(false)) {
			CK_SLOT_INFO info = p11.C_GetSlotInfo(slot);
			slots.add(new String(info.slotDescription).trim());
		}
		String tokenSlot = null;
		for (long slot : p11.C_GetSlotList(true)) {
			if ("test".equals(new String(p11.C_GetTokenInfo(slot).label).trim())) {
				tokenSlot = new String(p11.C_GetSlotInfo(slot).slotDescription).trim();
			}
		}
		String chosen = tokenSlot;
		onEdt(() -> {
			dlg.tabs.setSelectedIndex(0);
			JComboBox names = dlg.deviceName;
			List<String> offered = new ArrayList<String>();
			for (int i = 1; i < names.getItemCount(); i++) {
				offered.add(names.getItemAt(i).toString());
			}
			assertFalse(offered.contains("Spare"), "a disabled module is not offered");
			names.setSelectedIndex(offered.indexOf("HSM") + 1);
			assertEquals(SoftHsm.LIBRARY, dlg.libraryPath.getText());
			List<String> listed = new ArrayList<String>();
			for (int i = 0; i < dlg.deviceSlot.getItemCount(); i++) {
				listed.add((String)dlg.deviceSlot.getItemAt(i));
			}
			assertEquals(slots, listed);
			dlg.deviceSlot.setSelectedItem(chosen);
			click(dlg, "okButton");
			return null;
		});

		// saved in the settings the signer reads, and the signer finds the token's certificate there
		Settings settings = services.sf.getService(ServiceName.Settings);
		SettingsDevices devices = (SettingsDevices)settings.getChildSettings("SettingsDevices");
		devices.reloadSettings();
		assertEquals("HSM", devices.getModules().getModulesel());
		assertEquals(tokenSlot, devices.getModules().getSlotsel());
		List<Module> modules = devices.getModules().getModule();
		assertEquals(shipped + 1, modules.size());
		assertEquals("Spare", modules.get(shipped).getName());
		assertTrue(modules.get(shipped).isDisabled());
		DeviceSelector selector = new DeviceSelector(settings, devices);
		assertEquals("HSM", selector.getSelectedModule().getModule().getName());
		assertTrue(selector.getSelectedModule().getCertificates().contains(signer));
	}

	/** Adds (row -1) or modifies a module through DeviceDialog */
	private static void module(DevicesDialog dlg, int row, String name, String library) throws Exception {
		CompletableFuture<Void> answered = whenShown(DeviceDialog.class, dev -> {
			find(dev, "name", JTextField.class).setText(name);
			if (library != null) {
				find(dev, "library", JTextField.class).setText(library);
			}
			click(dev, "okButton");
		});
		onEdt(() -> {
			if (row >= 0) {
				dlg.devicesTable.setRowSelectionInterval(row, row);
			}
			click(dlg, row < 0 ? "newDevice" : "modifyDevice");
			return null;
		});
		answered.join();
	}

	private static void click(java.awt.Component root, String name) {
		find(root, name, JButton.class).doClick();
	}
}
