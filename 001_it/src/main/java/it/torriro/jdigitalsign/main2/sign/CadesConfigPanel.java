/*
 * Gathers CAdES options, a free-text description plus time-reference settings from an embedded
 * TimerefPanel, and applies them to SignatureParamsCades. The description is persisted under the
 * "cadesOptionsDialog." prefix. configure, validateData, save and finish are each forwarded to the
 * time-reference panel.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.cades.SignatureParamsCades;
import it.torriro.jdigitalsign.gui2.JTextAreaFixed;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import javax.swing.JTextField;

/** Pannello di configurazione avanzata per firma CAdES */
public class CadesConfigPanel extends BasePanel implements SignerConfigurator {
  private static final String[] OPTION_CONTROL_NAMES = {"txtDescription"};

  public void create(ServiceFactory sf, BaseOwner parent) {
    // The time-reference panel exists before super.create; settings and buildResult are used only
    // after it.
    timeRef = new TimerefPanel();
    timeRef.create(sf, parent);
    super.create(sf, parent);
    settings.loadControls("cadesOptionsDialog.", buildResult, OPTION_CONTROL_NAMES);
    // The header text comes from localized resources.
    titleText.setText(LocalizationRes.getString("sign.titleText"));
  }

  protected JTextAreaFixed titleText;
  protected JTextField txtDescription;
  protected TimerefPanel timeRef;

  /** imposta i parametri di firma CAdES. */
  public void configure(Signer signer, SignerConfiguratorParams confParams)
      throws LocalizedException {
    // The time reference is applied first with the same confParams, which may be null.
    timeRef.configure(signer, confParams);
    // The cast fails if the signer's params are not CAdES.
    SignatureParamsCades params = (SignatureParamsCades) signer.getParams();
    params.setDescription(txtDescription.getText());
    // Without confParams the file name is not set.
    if (confParams != null) {
      params.setFileName(confParams.getContentFileName());
    }
  }

  /** valida i dati */
  public void validateData() throws ValidateException, LocalizedException {
    timeRef.validateData();
  }

  /** salva i dati */
  public void save() {
    timeRef.save();
    settings.saveControls("cadesOptionsDialog.", buildResult, OPTION_CONTROL_NAMES);
  }

  /** rilascia eventuali risorse */
  public void finish() {
    timeRef.finish();
  }
}
