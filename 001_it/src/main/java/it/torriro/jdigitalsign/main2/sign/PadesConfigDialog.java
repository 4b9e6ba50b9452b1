/*
 * Shows PAdES (PDF) signature options in a dialog around a PadesConfigPanel and applies them to a
 * Signer only when the user confirms. configure loads the page count before display, then either
 * throws CancelException or configures the signer. close always calls finish.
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

/** Dialog di configurazione avanzate per firma pades (PDF). */
public class PadesConfigDialog extends BaseDialog implements SignerConfigurator {
  protected PadesConfigPanel padesOptionsPanel = new PadesConfigPanel();

  public PadesConfigDialog(Window owner, ServiceFactory sf) {
    super(owner);
    padesOptionsPanel.create(sf, this);
    create(sf);
  }

  // proceedi al salvataggio
  protected void ok() {
    // Validation precedes saving; a failure is reported and the dialog stays open.
    try {
      padesOptionsPanel.validateData();
      padesOptionsPanel.save();
      setModalResult(JOptionPane.OK_OPTION);
      close();
    } catch (Throwable t) {
      GuiUtils.reportException(t, null);
    }
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException {
    // Runs before display so the position panel knows the page count.
    padesOptionsPanel.preConfigure(signer);
    setVisible(true);
    // Any result other than OK aborts signing.
    if (getModalResult() != JOptionPane.OK_OPTION) {
      throw new CancelException();
    }
    // configura firmatario
    padesOptionsPanel.configure(signer, confParams);
  }

  @Override
  public void close() {
    finish();
    super.close();
  }

  public void finish() {
    padesOptionsPanel.finish();
  }
}
