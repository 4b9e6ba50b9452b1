/*
 * Tabbed dialog of CertStoreManagerPanel tabs that loads a tab's table only when it is shown and
 * asks to save before closing.
 */
package it.torriro.jdigitalsign.main2.cert;

import it.torriro.jdigitalsign.main2.BaseMultipanelDialog;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

import javax.swing.JTabbedPane;

public class CertStoreManagerDialog extends BaseMultipanelDialog {
    protected CertStoreManagerPanel cnipaStore;
    protected CertStoreManagerPanel userCertDb;
    protected JTabbedPane tabs;

    public CertStoreManagerDialog(Window owner, ServiceFactory sf) {
        super(owner);
        create(sf);
    }

    /**
     * Runs the same lazy load as a tab switch, so the tab selected when the window opens gets its
     * table filled.
     */
    protected void windowOpened() {
        paneChanged();
    }

    public void removePanel(CertStoreManagerPanel panel) {
        tabs.remove(panel);
    }

    /**
     * Returns early while tabs is still null; a panel's initializeTable loads at most once until
     * its flag is reset, so switching back to a tab does not reparse.
     */
    protected void paneChanged() {
        if (tabs == null) {
            return;
        }
        CertStoreManagerPanel panel = (CertStoreManagerPanel) tabs.getSelectedComponent();
        if (panel != null) {
            panel.initializeTable();
        }
    }

    @Override
    public void close() {
        // When save() returns false the dialog stays open.
        if (!save()) {
            return;
        }
        super.close();
    }
}
