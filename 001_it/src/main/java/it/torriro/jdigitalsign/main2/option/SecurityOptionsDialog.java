/*
 * Dialog for trust-list, certificate store, revocation, timestamp and verification-profile
 * settings. The constructor loads the plain controls from settings, fills the profile combo from
 * the current VerifyProfile service, and then sets which controls are enabled. The browse handlers
 * pick paths or load another profile list. ok saves the controls plus the selected profile's id
 * and fires the securityOptions topic.
 */
package it.torriro.jdigitalsign.main2.option;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.store.impl.file.XmlStore;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileServiceImpl;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.transform.stream.StreamSource;

public class SecurityOptionsDialog extends BaseDialog {
	/**
	 * The profile combo is not listed here because ok saves it separately, as the selected
	 * profile's id.
	 */
	private static final String[] OPTION_CONTROL_NAMES = new String[] {
		"cnipaTslLocalDir",
		"trustedDbUrl",
		"checkNewCnipa",
		"txtCheckNewCnipaInterval",
		"userCertDbLocalPath",
		"checkRevocation",
		"enableOcsp",
		"forceCrlRefresh",
		"txtForceCrlRefreshHours",
		"securityProfilesFile",
		"txtExtendTimestampValidityBeforeDec2009Years",
		"txtExtendTimestampValidityAfterDec2009Years",
	};

	protected JCheckBox checkNewCnipa;
	protected JCheckBox checkRevocation;
	protected JCheckBox enableOcsp;
	protected JCheckBox forceCrlRefresh;
	protected JLabel cnipaDbCaption;
	protected JLabel userCertDbCaption;
	protected JTextField securityProfilesFile;
	protected JComboBox securityProfile;
	protected JTextField trustedDbUrl;
	protected JTextField trustedLocalPath;

	public SecurityOptionsDialog(Window owner, ServiceFactory sf) {
		super(owner);
		create(sf, SettingsForGui.PERSIST_FORM_NONE);

		settings.loadControls(this, buildResult, OPTION_CONTROL_NAMES);
		try {
			// A failure here is only reported, so the dialog still opens, possibly with an empty
			// profile combo.
			VerifyProfileService currentProfile = (VerifyProfileService)sf.getService(ServiceName.VerifyProfile);
			fillProfiles(currentProfile);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.securityProfile");
		}

		cnipaDbCaption.setFont(cnipaDbCaption.getFont().deriveFont(Font.BOLD));
		userCertDbCaption.setFont(userCertDbCaption.getFont().deriveFont(Font.BOLD));
		// Brings the enabled state of the dependent fields into line with the loaded checkboxes.
		cnipaDbCheckNew();
		checkRevocation();
		pack();
	}

	/**
	 * Lets browseDb vet an existing chosen file; if it throws, the path field is left unchanged.
	 */
	private interface DbChecker {
		void check(File file) throws LocalizedException;
	}

	/**
	 * Combo entry that shows a profile's localized title and gives back its id.
	 */
	private static class SecurityProfileItem {
		private final VerifyProfileService profile;
		private final String title;

		public SecurityProfileItem(VerifyProfileService profile) {
			super();
			this.profile = profile;
			String name = getString(profile.getName());
			String description = getString(profile.getDescription());
			// Example: name "Basic" with no description gives "Basic"; with description "Strict"
			// it gives "Basic - Strict".
			if (description == null) this.title = name;
			else this.title = name + " - " + description;
		}

		/**
		 * Null or empty text becomes null; a leading '#' marks a localization key, which is looked
		 * up without the '#'.
		 */
		private String getString(String name) {
			if (name == null || "".equals(name)) return null;
			if ('#' == name.charAt(0)) return LocalizationRes.getString(name.substring(1));
			return name;
		}

		public String getId() {
			return profile.getId();
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Rebuilds the combo. A service that is not a list gives one selected entry; a list adds each
	 * named profile and selects the one matching its selected profile, or the first entry
	 * otherwise.
	 */
	private void fillProfiles(VerifyProfileService profile) throws LocalizedException {
		securityProfile.removeAllItems();
		if (!(profile instanceof VerifyProfileListService)) {
			securityProfile.addItem(new SecurityProfileItem(profile));
			securityProfile.setSelectedIndex(0);
			return;
		}

		VerifyProfileListService list = (VerifyProfileListService)profile;
		String selectedProfile = list.getSelectedProfile();
		Iterator<String> namesIter = list.getNames().iterator();
		int selectedIndex = 0, i = 0;
		while (namesIter.hasNext()) {
			String name = namesIter.next();
			VerifyProfileService service = list.getProfile(name);
			// Unnamed profiles are skipped without advancing i, so i always equals the combo
			// position. Example: names a, b, c, where b's profile has no name and c is selected,
			// give two items and index 1.
			if (service.getName() == null || "".equals(service.getName())) continue;

			securityProfile.addItem(new SecurityProfileItem(service));
			if (selectedProfile != null && name.equals(selectedProfile)) selectedIndex = i;
			i++;
		}
		securityProfile.setSelectedIndex(selectedIndex);
	}

	protected void ok() {
		try {
			settings.saveControls(this, buildResult, OPTION_CONTROL_NAMES);
			SecurityProfileItem selectedItem = (SecurityProfileItem) securityProfile.getSelectedItem();
			// With nothing selected, an empty id is stored.
			final String selectedProfile = selectedItem == null ? "" : selectedItem.getId();
			settings.setProperty2(this, "securityProfile", selectedProfile);
			settings.fireSettingChanged(SettingsListener.Topic.securityOptions);

			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.saveOptions");
		}
	}

	/**
	 * Picks the trust-list directory, starting from the current field text, and writes back its
	 * canonical path; if that path cannot be resolved, the error is reported and the field keeps
	 * its old value.
	 */
	protected void cnipaDbBrowse() {
		JFileChooser fc = new JFileChooser();
		JTextField pathField = (JTextField)buildResult.get("cnipaTslLocalDir");
		String path = pathField.getText();
		if (path != null && !"".equals(path)) {
			fc.setSelectedFile(new File(path));
		}
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			try {
				path = file.getCanonicalPath();
				pathField.setText(path);
			} catch (Throwable t) {
				GuiUtils.reportException(t, "errordesc.openCertstore", file.getPath());
			}
		}
	}

	/**
	 * The interval field is editable only while the periodic check is on.
	 */
	protected void cnipaDbCheckNew() {
		GuiUtils.enableControls(buildResult, checkNewCnipa.isSelected(), "txtCheckNewCnipaInterval");
	}

	/**
	 * For an existing file, validates it as an XML store and asks what to do: keep it (offered
	 * only when valid), delete it, or cancel, which throws CancelException. A missing file passes
	 * through untouched.
	 */
	private void checkXmlCertstore(File file) throws LocalizedException {
		if (file.exists()) {
			boolean valid = true;
			try {
				XmlStore.validate(file);
			} catch (Exception e) {
				valid = false;
			}
			int action;
			if (valid) {
				Object[] options = new Object[] {
						LocalizationRes.getString("button.open"),
						LocalizationRes.getString("button.delete"),
						LocalizationRes.getString("button.cancel")
				};
				// The button indexes line up with the option codes: Open 0 is YES_OPTION, Delete 1
				// is NO_OPTION and Cancel 2 is CANCEL_OPTION. Closing the dialog returns
				// CLOSED_OPTION and so ends in cancellation.
				action = JOptionPane.showOptionDialog(
						GuiUtils.getActiveWindow(),
						LocalizationRes.getString("msg.xmlStoreValidExists"),
						DefinesConst.getProductName(sf),
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[0]
				);
			} else {
				Object[] options = new Object[] {
						LocalizationRes.getString("button.delete"),
						LocalizationRes.getString("button.cancel")
				};
				action = JOptionPane.showOptionDialog(
						GuiUtils.getActiveWindow(),
						LocalizationRes.getString("msg.xmlStoreInvalidExists"),
						DefinesConst.getProductName(sf),
						3,
						JOptionPane.QUESTION_MESSAGE,
						null,
						options,
						options[1]
				);
				// With only two buttons, index 0 (Delete) maps to NO_OPTION and every other
				// result, including closing, maps to CANCEL_OPTION, so YES_OPTION cannot occur for
				// an invalid store.
				action = action == 0 ? JOptionPane.NO_OPTION : JOptionPane.CANCEL_OPTION;
			}
			if (action == JOptionPane.YES_OPTION) return;
			if (action == JOptionPane.NO_OPTION) {
				// Deletion happens at once, whether or not the dialog is later confirmed.
				file.delete();
				return;
			}
			throw new CancelException();
		}
	}

	protected void userCertDbBrowse() {
		browseDb("userCertDbLocalPath", new FileNameExtensionFilter(buildResult.getResource("filter.certdb"), "xml"),
				new DbChecker() {
			public void check(File file) throws LocalizedException {
				checkXmlCertstore(file);
			}
		});
	}

	/**
	 * Also re-evaluates the refresh-hours field, which depends on both checkboxes.
	 */
	protected void checkRevocation() {
		GuiUtils.enableControls(buildResult, checkRevocation.isSelected(), "enableOcsp", "forceCrlRefresh");
		forceCrlRefresh();
	}

	protected void forceCrlRefresh() {
		// The hours field is editable only when revocation checking and forced refresh are both
		// on.
		GuiUtils.enableControls(buildResult, checkRevocation.isSelected() && forceCrlRefresh.isSelected(), "txtForceCrlRefreshHours");
	}

	/**
	 * Uses a save dialog so that a file which does not exist yet can be chosen. The checker runs
	 * only for existing files, and the canonical path is written only if the checker returns
	 * normally.
	 */
	private void browseDb(String control, FileNameExtensionFilter filter, DbChecker checker) {
		JFileChooser fc = new JFileChooser();
		JTextField pathField = (JTextField)buildResult.get(control);
		String path = pathField.getText();
		if (path != null && !"".equals(path)) {
			fc.setSelectedFile(new File(path));
		}
		fc.addChoosableFileFilter(filter);
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			try {
				if (file.exists()) checker.check(file);

				path = file.getCanonicalPath();
				pathField.setText(path);
			} catch (Throwable t) {
				GuiUtils.reportException(t, "errordesc.openCertstore", file.getPath());
			}
		}
	}

	/**
	 * Loads profiles from the chosen XML into a new profile service, setting its service factory
	 * before loading. The path field is updated only after the profiles have loaded and filled the
	 * combo, so a failure keeps the old path.
	 */
	protected void securityProfilesFileBrowse() {
		JFileChooser fc = new JFileChooser();
		String path = securityProfilesFile.getText();
		if (path != null && !"".equals(path)) {
			fc.setSelectedFile(new File(path));
		}
		fc.addChoosableFileFilter(new FileNameExtensionFilter(buildResult.getResource("filter.xml"), "xml"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			try {
		    VerifyProfileListService profile = new VerifyProfileServiceImpl();
		    profile.setServiceFactory(sf);
		    profile.loadProfiles(new StreamSource(file));
		    fillProfiles(profile);
		    securityProfilesFile.setText(file.getPath());
			} catch (Throwable t) {
				GuiUtils.reportException(t, "errordesc.securityProfile");
			}
		}
	}

	/**
	 * Switches back to the internal profile service and empties the file field.
	 */
	protected void securityProfilesFileDefault() {
		try {
			VerifyProfileListService profile = (VerifyProfileListService)sf.getService(ServiceName.VerifyProfileInternal);
			fillProfiles(profile);
			securityProfilesFile.setText("");
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.securityProfile");
		}
	}
}
