/*
 * Hosts a CadesConfigPanel in a dialog that writes CAdES options into a Signer only when the user
 * confirms. Unlike the PAdES and Biosign dialogs, it has no step that loads document data before
 * display. The window is held at its initial height, so the user can change only its width.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JOptionPane;

/** Dialog di configurazione avanzate per firma Cades */
public class CadesConfigDialog extends BaseDialog implements SignerConfigurator {
  protected CadesConfigPanel cadesOptionsPanel = new CadesConfigPanel();

  public CadesConfigDialog(Window owner, ServiceFactory sf) {
    super(owner);
    cadesOptionsPanel.create(sf, this);
    // PERSIST_FORM_X is passed to the settings-aware create.
    create(sf, SettingsForGui.PERSIST_FORM_X);
    // Impedisci il ridimensionamento verticale della finestra
    Dimension pref = getSize();
    // Maximum height is pinned to the height measured after create; minimum height is set 20
    // pixels above it.
    Dimension dim = getMaximumSize(); dim.height=pref.height; setMaximumSize(dim);
    dim = getMinimumSize(); dim.height=pref.height+20; setMinimumSize(dim);
  }

  // proceedi al salvataggio
  protected void ok() {
    try {
      // Validation precedes saving; a failure is reported and the dialog stays open because close
      // is not reached.
      cadesOptionsPanel.validateData();
      cadesOptionsPanel.save();
      setModalResult(JOptionPane.OK_OPTION);
      close();
    } catch (Throwable t) {
      GuiUtils.reportException(t, null);
    }
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams)
      throws LocalizedException {
    setVisible(true);
    // Any result other than OK throws CancelException and leaves the signer unconfigured.
    if (getModalResult() != JOptionPane.OK_OPTION) {
      throw new CancelException();
    }
    // configura firmatario
    cadesOptionsPanel.configure(signer, confParams);
  }

  @Override
  public void close() {
    // Releases the panel's resources before the base close runs.
    finish();
    super.close();
  }

  public void finish() {
    cadesOptionsPanel.finish();
  }
}
