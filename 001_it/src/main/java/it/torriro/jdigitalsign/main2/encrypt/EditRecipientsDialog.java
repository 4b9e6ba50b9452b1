/*
 * Lets the user edit the recipient list of a CAdES encryption. The left table lists candidate
 * certificates from the source picked in the combo (local store, smartcard, or certificates
 * attached to the parsed data), and the right table holds the current recipients. Add and delete
 * move certificates between the two. Each source's list is cached until refreshStore drops it. On
 * confirmation ok() may warn about unknown recipients or a missing smartcard certificate, then
 * writes the edited set back into the ParsedRecipients taken from the params; configure() turns
 * any other close into a CancelException.
 */
package it.torriro.jdigitalsign.main2.encrypt;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.sign.cades.EncryptParamsCades;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipient;
import it.torriro.jdigitalsign.crypt2.sign.cades.ParsedRecipients;
import it.torriro.jdigitalsign.crypt2.signers.DecryptionHandler;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResult;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.main2.cert.CertStoreGuiUtils;
import it.torriro.jdigitalsign.main2.cert.CertStoreTableModel;
import it.torriro.jdigitalsign.main2.cert.ParsedCertificate;
import it.torriro.jdigitalsign.main2.cert.ViewCertDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.KeyUsage;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;
import it.torriro.jdigitalsign.utils.service.itf.DecryptionHandlerService;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class EditRecipientsDialog extends BaseDialog implements EncryptorConfigurator {
	/**
	 * Filter passed when parsing candidate certificates; the existing recipients are parsed with
	 * null instead of this list.
	 */
	private static final KeyUsage[] ALLOWED_KEY_USAGES = new KeyUsage[] {
		KeyUsage.digitalSignature, KeyUsage.dataEncipherment, KeyUsage.keyEncipherment
	};
	
	private final ParsedRecipients parsedRecipients;
	private final List<ParsedCertificate> recipientsList;
	private final boolean hasUnknownRecipients;
	/**
	 * Filled lazily by getCertificates, one entry per source, and cleared for one source by
	 * refreshStore. ok() also reuses the smartcard entry.
	 */
	private final Map<CertStoreType, List<ParsedCertificate>> cachedCertificates = new HashMap<CertStoreType, List<ParsedCertificate>>();

	protected JComboBox certsType;
	protected JTable certsTable;
	protected CertStoreTableModel certsTableModel;
	protected JTable recipientsTable;
	protected CertStoreTableModel recipientsTableModel;
	
	public static class CertsTypeItem {
		private final CertStoreType type;

		public CertsTypeItem(CertStoreType type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type.localizedName();
		}

		public CertStoreType getType() {
			return type;
		}
	}
	
	public EditRecipientsDialog(Window owner, ServiceFactory sf, EncryptParamsCades params) throws LocalizedException {
		super(owner);

		parsedRecipients = params.getParsedRecipients();
		// Comes first because the combo and tables used below are only touched after it.
		create(sf, SettingsForGui.PERSIST_FORM_ALL);
		initTable(certsTable, certsTableModel);
		initTable(recipientsTable, recipientsTableModel);

		certsType.addItem(new CertsTypeItem(CertStoreType.TYPE_LOCAL));
		certsType.addItem(new CertsTypeItem(CertStoreType.TYPE_SMARTCARD));
		certsType.addItem(new CertsTypeItem(CertStoreType.TYPE_ATTACHED));
		certsType.setSelectedIndex(0);
		
		// Recipients with no certificate cannot appear in the table. They are only counted, so
		// ok() can warn that saving will change them.
		boolean hasUnknown = false;
		List<CertificateEx> recipientCerts = new ArrayList<CertificateEx>(parsedRecipients.getParsedRecipients().size());
		for (ParsedRecipient recipient : parsedRecipients.getParsedRecipients()) {
			if (recipient.getCert() == null) {
				hasUnknown = true;
				continue;
			}
			recipientCerts.add(recipient.getCert());
		}
		recipientsList = CertStoreGuiUtils.parseCertificates(sf, recipientCerts, null);
		hasUnknownRecipients = hasUnknown;
		recipientsTableModel.init(recipientsList);
		recipientsTableModel.setPreferredTableColumnWidths(recipientsTable);
	}

	private static void initTable(JTable table, CertStoreTableModel tableModel) {
		table.setRowSorter(tableModel.createRowSorter());
		table.getTableHeader().setReorderingAllowed(false);
	}

	protected void windowOpened() {
		certsTypeChanged();
		recipientsTableSelected();
	}

	/**
	 * Returns the cached list, or loads it from the source. Attached certificates come from the
	 * originator certificates, smartcard ones from the decryption handler, and all other types
	 * from the cert store manager. The result is stored before it is returned.
	 */
	private List<ParsedCertificate> getCertificates(CertStoreType type) throws LocalizedException {
		List<ParsedCertificate> certificates = cachedCertificates.get(type);
		if (certificates == null) {
			if (type.equals(CertStoreType.TYPE_ATTACHED)) {
				certificates = CertStoreGuiUtils.parseCertificates(sf, parsedRecipients.getOriginatorCerts(), ALLOWED_KEY_USAGES);
			} else if (type.equals(CertStoreType.TYPE_SMARTCARD)) {
				DecryptionHandlerService decryptorService = (DecryptionHandlerService) sf.getService(ServiceName.DecryptionHandler);
				DecryptionHandler decryptor = decryptorService.getDecryptionHandler();
				certificates = CertStoreGuiUtils.parseCertificates(sf, decryptor.listCertificates(false), ALLOWED_KEY_USAGES);
			} else {
				CertStoreManagerBase manager = (CertStoreManagerBase) sf.getService(ServiceName.CertStoreManager);
				StoreEx store = manager.getStore(type);
				certificates = CertStoreGuiUtils.parseCertificates(sf, store, ALLOWED_KEY_USAGES);
			}
			cachedCertificates.put(type, certificates);
		}
		return certificates;
	}

	protected void certsTypeChanged() {
		try {
			CertsTypeItem certsTypeItem = (CertsTypeItem) certsType.getSelectedItem();
			List<ParsedCertificate> certificates = getCertificates(certsTypeItem.getType());
			certsTableModel.init(certificates);
			certsTableModel.setPreferredTableColumnWidths(certsTable);
			certsTableSelected();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.manageRecipients");
		}
	}

	protected void refreshStore() {
		try {
	    	CertsTypeItem certsTypeItem = (CertsTypeItem) certsType.getSelectedItem();
	    	// Dropping the entry makes the certsTypeChanged call below load that source again.
	    	cachedCertificates.remove(certsTypeItem.getType());
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.manageRecipients");
		}
	    // This call is outside the try, so the list is reloaded even if the removal failed.
	    certsTypeChanged();
	}	

	protected void viewCert() {
		try {
			ParsedCertificate cert = certsTableModel.getSelectedCertificates(certsTable)[0];
			CertStoreManagerBase store = (CertStoreManagerBase)sf.getService(ServiceName.CertStoreManager);
		    CertificateResult verifiedCert = VerifyUtils.verifyCerttificateToXml(sf, store, cert.getCert());
			ViewCertDialog dlg = new ViewCertDialog(this, sf, verifiedCert);
			dlg.setVisible(true);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.showCert");
		}
	}

	protected void addRecipient() {
		try {
			ParsedCertificate[] certs = certsTableModel.getSelectedCertificates(certsTable);
			// The first new row index. For example, with 4 recipients and 2 new certificates, rows
			// 4 to 5 are reported as inserted.
			int index = recipientsList.size();
			// Selected certificates that are already recipients are skipped. Matching uses
			// CertificateEx equality.
			Set<CertificateEx> added = new HashSet<CertificateEx>();
			for (ParsedCertificate recipient : recipientsList) {
				added.add(recipient.getCert());
			}
			int count = 0;
			for (ParsedCertificate cert : certs) {
				if (!added.contains(cert.getCert())) {
					recipientsList.add(cert);
					count++;
				}
			}
			if (count > 0) {
				recipientsTableModel.fireTableRowsInserted(index, index + count - 1);
			}
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.manageRecipients");
		}
	}

	protected void deleteRecipient() {
		try {
			int[] rows = recipientsTableModel.getSelectedIndexes(recipientsTable);
			Arrays.sort(rows);
			// Rows are removed from the highest down, so each removal leaves the lower indexes
			// valid. With rows {1,3}, row 3 goes first; going upward, removing 1 would shift the
			// old row 3 to index 2.
			for (int i = rows.length-1;  0 <=i; i--) {
				int row = rows[i];
				recipientsList.remove(row);
				recipientsTableModel.fireTableRowsDeleted(row,  row);
			}
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.manageRecipients");
		}
	}
	
	protected void certsTableSelected() {
		int count = certsTable.getSelectedRowCount();
		// Viewing needs exactly one row because viewCert reads only element 0.
		GuiUtils.enableControls(buildResult, count > 0, "addRecipient");
		GuiUtils.enableControls(buildResult, count == 1, "viewCert");
	}

	protected void recipientsTableSelected() {
		int count = recipientsTable.getSelectedRowCount();
		GuiUtils.enableControls(buildResult, count > 0, "deleteRecipient");
	}
	
	protected void ok() {
		try {
			// Unknown recipients are not in recipientsList, so confirming drops them. Anything but
			// Yes keeps the dialog open.
			if (hasUnknownRecipients) {
				int response = JOptionPane.showConfirmDialog(this, LocalizationRes.getString("msg.unknownRecipients"),
					DefinesConst.getProductName(sf), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// A set, so a certificate listed twice is saved once.
			Set<CertificateEx> modifiedRecipients = new HashSet<CertificateEx>();
			for (ParsedCertificate cert : recipientsList) {
				modifiedRecipients.add(cert.getCert());
			}
			try {
				List<ParsedCertificate> myCertificates = getCertificates(CertStoreType.TYPE_SMARTCARD);
				boolean hasMyCertificate = false;
				for (ParsedCertificate cert : myCertificates) {
					if (modifiedRecipients.contains(cert.getCert())) {
						hasMyCertificate = true;
						break;
					}
				}
				// Asks only when there are recipients and the smartcard has certificates, but none
				// of them is a recipient. For example, 2 recipients and 1 smartcard certificate
				// that is not among them gives the prompt.
				if (modifiedRecipients.size() > 0 && myCertificates.size() > 0 && !hasMyCertificate) {
					int response = JOptionPane.showConfirmDialog(this, LocalizationRes.getString("msg.noSmartcardRecipient"),
							DefinesConst.getProductName(sf), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
					// Cancel or closing the prompt keeps the dialog open. Yes adds every smartcard
					// certificate, and No saves the list as edited.
					if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) {
						return;
					} else if (response == JOptionPane.YES_OPTION) {
						for (ParsedCertificate cert : myCertificates) {
							modifiedRecipients.add(cert.getCert());
						}
					}
				}
			} catch (Exception e) {
				// smartcard certificates unavailable: keep the recipients as edited
			}
			// Reached only after both prompts passed. The dialog then closes with OK, which
			// configure() checks.
			parsedRecipients.applyNewRecipients(sf, modifiedRecipients);
			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.manageRecipients");
		}
	}

	/**
	 * Relies on setVisible returning once the dialog has closed. Any result other than OK, set
	 * only by ok(), becomes a CancelException.
	 */
	public void configure() throws LocalizedException {
		setVisible(true);
		if (getModalResult() != JOptionPane.OK_OPTION) {
			throw new CancelException();
		}
	}
}
