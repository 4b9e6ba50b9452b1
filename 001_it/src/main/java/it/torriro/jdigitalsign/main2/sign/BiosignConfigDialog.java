/*
 * Wraps a BiosignConfigPanel in a dialog that shows Biosign signature options and writes them into
 * a Signer only when the user confirms. configure first loads document data into the panel, shows
 * the dialog, and then either throws CancelException or hands the signer to the panel. Closing
 * always releases the panel's resources through finish.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Window;

import javax.swing.JOptionPane;

/** Dialog di configurazione avanzate per firma Biosign. */
public class BiosignConfigDialog extends BaseDialog implements SignerConfigurator {
  protected BiosignConfigPanel biosignOptionsPanel = new BiosignConfigPanel();

  public BiosignConfigDialog(Window owner, ServiceFactory sf) {
    super(owner);
    // The panel is created before the dialog's own create call and receives this dialog as its
    // owner.
    biosignOptionsPanel.create(sf, this);
    create(sf);
  }

  // proceedi al salvataggio
  protected void ok() {
    // Validation runs before saving, so invalid input is never persisted; any failure is reported
    // and the dialog stays open because close is skipped.
    try {
      biosignOptionsPanel.validateData();
      biosignOptionsPanel.save();
      setModalResult(JOptionPane.OK_OPTION);
      close();
    } catch (Throwable t) {
      GuiUtils.reportException(t, null);
    }
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException {
    biosignOptionsPanel.preConfigure(signer);
    setVisible(true);
    // The result is read as soon as setVisible returns; any result other than OK, such as closing
    // the window, aborts signing.
    if (getModalResult() != JOptionPane.OK_OPTION) {
      throw new CancelException();
    }
    // configura firmatario
    biosignOptionsPanel.configure(signer, confParams);
  }

  @Override
  public void close() {
    finish();
    super.close();
  }

  public void finish() {
    biosignOptionsPanel.finish();
  }
}
