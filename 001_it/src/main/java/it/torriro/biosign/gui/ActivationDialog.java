/*
 * Swing dialog that takes a license ID split over four fields, a workstation name and description,
 * and an online or offline mode, then runs activation through an Activator. Online mode sends the
 * request and stores the returned profile, license ID and activation code at once. Offline mode
 * writes the request to an XML file and stores only the license ID; a later loadOfflineProfile
 * reads the response file and completes the same finishing steps. Any failure is reported and
 * leaves the dialog open, and the dialog closes only on success.
 */
package it.torriro.biosign.gui;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.activation.ActivationProfileData;
import it.torriro.biosign.activation.Activator;
import it.torriro.biosign.schema.webreg.Activate;
import it.torriro.biosign.schema.webreg.ActivateResponse;
import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JOverwritePromptFileChooser;
import it.torriro.jdigitalsign.gui2.TransferHandlerWrapper;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;

import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBException;

public class ActivationDialog extends BaseDialog {

	protected JTextField txtLicenseID1;
	protected JTextField txtLicenseID2;
	protected JTextField txtLicenseID3;
	protected JTextField txtLicenseID4;
	protected JTextField txtWorkstationName;
	protected JTextField txtWorkstationDescription;
	protected JRadioButton modeOnline;
	private final Activator activator;

	public ActivationDialog(Window owner, ServiceFactory sf) throws JAXBException {
		super(owner);
		// create must run before the field access below, because the text fields it uses are
		// expected to be set by then.
		create(sf, 0);
		activator = new Activator(sf);
		// The wrapper keeps the field's normal paste and drop handling and, only when an import
		// succeeds, spreads a full pasted license ID over the four fields.
		txtLicenseID1.setTransferHandler(new TransferHandlerWrapper(txtLicenseID1.getTransferHandler()) {
			@Override
			public boolean importData(JComponent comp, Transferable t) {
				boolean ret = super.importData(comp, t);
				if (ret) {
					splitLicenseId();
				}
				return ret;
			}

			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				boolean ret = super.importData(support);
				if (ret) {
					splitLicenseId();
				}
				return ret;
			}

		});
	}

	/**
	 * Validation failure returns silently and the dialog stays open. Any Throwable, including the
	 * CancelException from a cancelled save chooser, skips close() and is reported.
	 */
	protected void ok() {
		try {
			if (!buildResult.validate()) {
				return;
			}

			// The four parts are joined with no separators, e.g. "ABCDE", "FGHIJ", "KLMNO" and
			// "PQRST" give a 20-character ID.
			String licenseID = txtLicenseID1.getText() + txtLicenseID2.getText() + txtLicenseID3.getText()+ txtLicenseID4.getText();
			// The channel value sent is "online" or "offline" according to the radio button.
			Activate activate = activator.buildActivationRequest(licenseID, txtWorkstationName.getText(), txtWorkstationDescription.getText(), modeOnline.isSelected() ? "online" : "offline");
			if (modeOnline.isSelected()) {
				activateOnline(activate);
			} else {
				activateOffline(activate);

			}
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.biosignActivate");
		}
	}

	private void activateOnline(Activate activate) throws Exception {
		ActivateResponse activateResponse = activator.sendActivationRequest(activate);
		finishActivation(activate.getLICENSEID(), activateResponse);
	}

	private void activateOffline(Activate activate) throws Exception {
		JFileChooser fc = new JOverwritePromptFileChooser();
		fc.addChoosableFileFilter(new FileNameExtensionFilter(LocalizationRes.getString("filter.activationFile"), "xml"));
		// Cancelling throws rather than returning, so ok() does not close the dialog.
		if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			throw new CancelException();
		}
		// The stream is closed in the finally block even if marshalling fails. In that case the
		// exception skips the license ID storage that follows.
		OutputStream os = new FileOutputStream(fc.getSelectedFile());
		try {
			activator.saveActivationRequest(activate, os);
		} finally {
			os.close();
		}
		// Only the license ID is kept at this point; the activation code arrives later through
		// loadOfflineProfile.
		activator.storeLicenseID(activate.getLICENSEID());		
		saveSettings();
		JOptionPane.showMessageDialog(this, LocalizationRes.getString("msg.offlineRegistration"), DefinesConst.getProductName(sf), JOptionPane.INFORMATION_MESSAGE);
	}

		/**
		 * The profile is checked first, and nothing is stored unless that check succeeds. A null
		 * licenseId, as on the file path, leaves the license ID stored during the offline step
		 * untouched.
		 */
		private void finishActivation(String licenseId, ActivateResponse activateResponse)	throws Exception {
		ActivationProfileData data = activator.checkLoadActivationProfile(licenseId, activateResponse);
		ActivationProfile profile = (ActivationProfile) sf.getService("biosign.ActivationProfile");

		profile.store(activateResponse.getACTIVATIONPROFILE(), data);
		if ( licenseId != null ) {
			activator.storeLicenseID(licenseId);
		}
		// The activation code is stored on both the online and the file path, and saveSettings
		// then saves the settings.
		activator.storeActivationCode(activateResponse.getACTIVATIONCODE());
		saveSettings();
		JOptionPane.showMessageDialog(this, LocalizationRes.getString("msg.activationSuccess"), DefinesConst.getProductName(sf), JOptionPane.INFORMATION_MESSAGE);
	}

	private void saveSettings() {
		SettingsModifable settings = (SettingsModifable) sf.getService(ServiceName.Settings);
		settings.saveSettings();
	}

	/**
	 * Cancelling the open chooser simply returns. Unlike the offline save path, this is not an
	 * error.
	 */
	protected void loadOfflineProfile() {
		try {
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter(new FileNameExtensionFilter(LocalizationRes.getString("filter.activationFile"), "xml"));
			if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// The input stream is closed in the finally block whether or not loading and finishing
			// succeed; close() runs only if both succeed.
			InputStream is = new FileInputStream(fc.getSelectedFile());
			try {
				ActivateResponse activateResponse = activator.loadActivateResponse(is);
				finishActivation(null, activateResponse);
			} finally {
				is.close();
			}
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.biosignActivate");
		}
	}

	/**
	 * Non-alphanumeric characters are stripped from the first field. Only a result of exactly 4 ×
	 * 5 = 20 characters is split: "ABCDE-FGHIJ-KLMNO-PQRST" becomes "ABCDE", "FGHIJ", "KLMNO",
	 * "PQRST". Any other length leaves the text as imported.
	 */
	private void splitLicenseId() {
		String text = txtLicenseID1.getText().replaceAll("[^A-Za-z0-9]", "");
		int PartCharsCount = 5;
		int PartsCount = 4;
		if ( text.length() == PartsCount * PartCharsCount) {
			txtLicenseID1.setText(text.substring(0, PartCharsCount));
			txtLicenseID2.setText(text.substring(PartCharsCount, PartCharsCount * 2));
			txtLicenseID3.setText(text.substring(PartCharsCount * 2, PartCharsCount * 3));
			txtLicenseID4.setText(text.substring(PartCharsCount * 3, PartsCount * PartCharsCount));
		}
	}

}
