/*
 * Lets the user browse, import, export, view and delete the certificates of one certificate store
 * in a sortable table. create() resolves the store for storeType through the CertStoreManager
 * service, works out read-only mode and which buttons apply, and fills the sub-store combo when
 * the store is a collection. The table itself is parsed lazily by initializeTable(), which the
 * dialog calls when the tab is shown. The tableInitialized flag gates the actions and is reset
 * when the sub-store changes. Imports and deletes update the store and the model's live list
 * together, and save() writes serializable stores to their default path.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.store.CertStoreCookies;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.DownloadableStore;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreCollectionEx;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResult;
import it.torriro.jdigitalsign.crypt2.verify.cert.VerifyUtils;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StreamUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;

public class CertStoreManagerPanel extends BasePanel {
    /**
     * Must be set through setStoreType before create(), which looks the store up by it.
     */
    private CertStoreType storeType;
    protected JComboBox certStoreSubType;
    protected JTable certsTable;
    protected CertStoreTableModel certStoreTableModel;
    private StoreEx store;
    /**
     * True once the table holds data or the empty fallback; show, export, import and delete do
     * nothing while it is false.
     */
    private boolean tableInitialized;
    /**
     * Set when the store is not a SerializableStore; import and delete are then disabled and save
     * writes nothing.
     */
    private boolean readOnly;

    @Override
    public void create(ServiceFactory sf, BaseOwner parent) {
        super.create(sf, parent);
        certsTable.setRowSorter(certStoreTableModel.createRowSorter());
        certsTable.getTableHeader().setReorderingAllowed(false);

        // This local store shadows the field, which is assigned only at the end of create().
        CertStoreManagerBase manager = (CertStoreManagerBase) sf.getService(ServiceName.CertStoreManager);
        StoreEx store = manager.getStore(storeType);
        // With no store for storeType the panel removes itself from the dialog and the field stays
        // null, so initializeTable returns at once.
        if (store == null) {
            ((CertStoreManagerDialog) parent).removePanel(this);
            return;
        }

        readOnly = !(store instanceof SerializableStore);
        if (readOnly) {
            GuiUtils.enableControls(buildResult, false, "importCertificate", "deleteCertificate");
        }
        // Load failures are reported but do not stop setup, so the sub-store combo is still filled
        // and the field still assigned.
        try {
            if (store instanceof DownloadableStore) {
                ((DownloadableStore) store).checkLoadStore(false);
            } else {
                // The update button applies only to downloadable stores, the only kind dbUpdate
                // acts on.
                GuiUtils.enableControls(buildResult, false, "dbUpdate");
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showCertstoreManager");
        }

        // Collections get a sub-store combo; for other stores the label and combo are hidden and
        // the whole store is shown.
        if (store instanceof StoreCollectionEx) {
            initStoreSubTypes((StoreCollectionEx) store);
        } else {
            GuiUtils.showControls(buildResult, false, "storeSubTypeLabel", "certStoreSubType");
        }
        this.store = store;
    }

    /**
     * Combo entry wrapping a sub-store; the combo renders it through toString, so the list shows
     * each store's description.
     */
    private static class StoreSubTypeItem {
        private final StoreEx store;

        public StoreSubTypeItem(StoreEx store) {
            this.store = store;
        }

        public StoreEx getStore() {
            return store;
        }

        @Override
        public String toString() {
            return store.getDescription();
        }
    }

    /**
     * Sorts the sub-stores by description in place, on the list getStores returned, then adds them
     * to the combo. It selects the one whose description matches the saved tslSelectedCountry
     * setting. Example: sorted descriptions A, B, C with B saved selects index 1; with nothing
     * saved or no match, index 0 is selected.
     */
    private void initStoreSubTypes(StoreCollectionEx store) {
        List<StoreEx> stores = store.getStores();
        Collections.sort(stores, new Comparator<StoreEx>() {
            @Override
            public int compare(StoreEx o1, StoreEx o2) {
                return o1.getDescription().compareTo(o2.getDescription());
            }
        });
        String selectedCountry = settings.getProperty2(this, "tslSelectedCountry");
        int selectedIndex = 0;
        int index = 0;
        for (StoreEx subStore : stores) {
            certStoreSubType.addItem(new StoreSubTypeItem(subStore));
            // If several sub-stores share the saved description, the last one wins.
            if (selectedCountry != null && selectedCountry.equals(subStore.getDescription())) {
                selectedIndex = index;
            }
            index++;
        }
        certStoreSubType.setSelectedIndex(selectedIndex);
    }

    public void initializeTable() {
        try {
            // Loads the table once; returns immediately when already loaded or when create() found
            // no store.
            if (tableInitialized || store == null) {
                return;
            }
            StoreEx showStore = store;
            // For a collection the selected sub-store is shown instead of the collection. Its
            // description is saved so the same one is preselected next time.
            if (store instanceof StoreCollectionEx && certStoreSubType.getItemCount() != 0) {
                StoreSubTypeItem item = (StoreSubTypeItem) certStoreSubType.getSelectedItem();
                showStore = item.getStore();
                settings.setProperty2(this, "tslSelectedCountry", showStore.getDescription());
                if (showStore instanceof DownloadableStore) {
                    ((DownloadableStore) showStore).checkLoadStore(false);
                }
            }
            _initializeTable(showStore);
        } catch (Throwable t) {
            // On any failure the error is reported and the table is reset to empty. This still
            // marks it initialized, so it is not retried until the sub-store changes.
            GuiUtils.reportException(t, "errordesc.showCertstoreManager");
            try {
                _initializeTable(null);
            } catch (Exception ex) {
                // error already reported; leave the table as is
            }
        }
    }

    /**
     * Parses with null key usages, passed on to KeyCertificates.isCertificateAllowed, then
     * replaces the model's list, resizes columns, marks the table loaded and refreshes button
     * states. A null store gives an empty list.
     */
    private void _initializeTable(StoreEx showStore) throws LocalizedException {
        List<ParsedCertificate> certs = Collections.emptyList();
        if (showStore != null) {
            certs = CertStoreGuiUtils.parseCertificates(sf, showStore, null);
        }
        certStoreTableModel.init(certs);
        certStoreTableModel.setPreferredTableColumnWidths(certsTable);
        tableInitialized = true;

        // Must come after tableInitialized is set, since the enable rules check it.
        tableSelected();
    }

    @Override
    public void validateData() throws ValidateException {
    }

    @Override
    public void save() {
        // Read-only stores are never written. The target is the store's own default path; failures
        // are reported with that path and not rethrown.
        if (!readOnly) {
            SerializableStore saver = (SerializableStore) store;
            File path = saver.getDefaultPath();
            try {
                saver.saveAs(path);
            } catch (Throwable t) {
                GuiUtils.reportException(t, "errordesc.saveCertstore", path.getPath());
            }
        }
    }

    protected void close() {
        parent.close();
    }

    /**
     * Show and export need exactly one selected row; delete needs at least one and a writable
     * store; import needs only a writable store. Example: two rows selected in a writable store
     * enables delete and import but not show or export.
     */
    protected void tableSelected() {
        int count = certsTable.getSelectedRowCount();
        GuiUtils.enableControls(buildResult, tableInitialized && count == 1, "showCertificate", "exportCertificate");
        GuiUtils.enableControls(buildResult, tableInitialized && !readOnly && count > 0, "deleteCertificate");
        GuiUtils.enableControls(buildResult, tableInitialized && !readOnly, "importCertificate");
    }

    protected void showCertificate() {
        try {
            if (!tableInitialized) {
                return;
            }
            // Only the first selected row is used; the enable rules keep the selection to exactly
            // one row.
            ParsedCertificate cert = certStoreTableModel.getSelectedCertificates(certsTable)[0];
            CertStoreManagerBase store = (CertStoreManagerBase) sf.getService(ServiceName.CertStoreManager);
            // The certificate is verified against the CertStoreManager service, and that result is
            // what the dialog displays.
            CertificateResult verifiedCert = VerifyUtils.verifyCerttificateToXml(sf, store, cert.getCert());
            ViewCertDialog dlg = new ViewCertDialog((Window) parent, sf, verifiedCert);
            dlg.setVisible(true);
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showCert");
        }
    }

    /**
     * Reads the chosen file fully and parses it as a certificate. It rejects a certificate whose
     * id the store already holds, adds the rest, and appends the parsed row to the model.
     */
    protected void importCertificate() {
        try {
            if (!tableInitialized || readOnly) {
                return;
            }
            JFileChooser fc = new JFileChooser();
            // The filter only narrows the chooser's list; any file can still be picked and fails
            // with error.parseCertificate if it does not parse.
            fc.addChoosableFileFilter(new FileNameExtensionFilter(buildResult.getResource("filter.cert"), "cer", "der", "crt"));
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                FileInputStream fis = new FileInputStream(fc.getSelectedFile());
                CertificateEx cert;
                try {
                    byte[] certBytes = StreamUtils.readStream(fis, -1);
                    try {
                        cert = new CertificateEx(certBytes);
                    } catch (Exception e) {
                        // Parse errors are rewrapped so the report uses the error.parseCertificate
                        // key.
                        throw new LocalizedException("error.parseCertificate", e);
                    }
                } finally {
                    // The stream is closed even when reading or parsing throws.
                    fis.close();
                }

                if (store.getCert(cert.getId(), new CertStoreCookies()) != null) {
                    throw new LocalizedException("error.certExists");
                }

                // The certificate returned by add is the one parsed and shown.
                CertificateEx addedCert = store.add(ObjectTypes.cert, cert);
                ParsedCertificate parsedCert = CertStoreGuiUtils.parseCertificate(sf, addedCert);
                List<ParsedCertificate> modelCertificates = certStoreTableModel.getParsedCertificates();
                // The new row goes at the old size; with 5 rows it is index 5 and the insert event
                // covers only row 5.
                int index = modelCertificates.size();
                modelCertificates.add(parsedCert);
                certStoreTableModel.fireTableRowsInserted(index, index);
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.exportCert");
        }
    }

    protected void exportCertificate() {
        try {
            if (!tableInitialized) {
                return;
            }
            ParsedCertificate cert = certStoreTableModel.getSelectedCertificates(certsTable)[0];
            ViewCertDialog.exportCert(this, cert);
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.exportCert");
        }
    }

    protected void deleteCertificate() {
        try {
            if (!tableInitialized || readOnly) {
                return;
            }
            int response = JOptionPane.showConfirmDialog(this, LocalizationRes.getString("msg.removeCert"),
                    DefinesConst.getProductName(sf), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (response != JOptionPane.YES_OPTION) {
                return;
            }

            // Indexes are sorted and then deleted from the highest down, so removing a row never
            // shifts one still to be removed. Example: rows 3 and 1 become [1, 3]; row 3 goes
            // first, then row 1.
            int[] rows = certStoreTableModel.getSelectedIndexes(certsTable);
            Arrays.sort(rows);
            List<ParsedCertificate> modelCertificates = certStoreTableModel.getParsedCertificates();
            for (int i = rows.length - 1; i >= 0; i--) {
                int row = rows[i];
                CertificateEx cert = modelCertificates.get(row).getCert();
                // Each certificate is deleted from the store before its row is removed. If a store
                // delete throws, that row and the lower ones stay listed and the error is
                // reported.
                store.delete(ObjectTypes.cert, cert.getId());
                modelCertificates.remove(row);
                certStoreTableModel.fireTableRowsDeleted(row, row);
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.deleteCert");
        }
    }

    /**
     * Clearing the flag makes initializeTable reload for the newly selected sub-store.
     */
    protected void certStoreSubTypeChanged() {
        tableInitialized = false;
        initializeTable();
    }

    protected void dbUpdate() {
        try {
            // Acts only on a collection with a selected DownloadableStore sub-store. It calls
            // checkLoadStore(true), where the other paths pass false, and rebuilds the table from
            // that sub-store. Failures are reported and leave an empty table.
            if (!(store instanceof StoreCollectionEx) || certStoreSubType.getItemCount() == 0) {
                return;
            }
            StoreSubTypeItem item = (StoreSubTypeItem) certStoreSubType.getSelectedItem();
            if (item == null) {
                return;
            }
            StoreEx showStore = item.getStore();
            if (!(showStore instanceof DownloadableStore)) {
                return;
            }
            ((DownloadableStore) showStore).checkLoadStore(true);
            _initializeTable(showStore);
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.updateTrustedCertstore");
            try {
                _initializeTable(null);
            } catch (Exception ex) {
                // error already reported; leave the table as is
            }
        }
    }

    public CertStoreType getStoreType() {
        return storeType;
    }

    /**
     * Takes effect only if called before create(); later changes do not reload the store.
     */
    public void setStoreType(CertStoreType storeType) {
        this.storeType = storeType;
    }
}
