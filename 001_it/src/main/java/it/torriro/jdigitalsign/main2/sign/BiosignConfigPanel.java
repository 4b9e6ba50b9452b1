/*
 * Collects Biosign (PDF) signature options (signer name, location, reason, signing-time flag and
 * optional cosigner details) and copies them into a SignatureParamsBiosign. It embeds a
 * TimerefPanel and a PadesSignaturePositionPanel and forwards preConfigure, configure,
 * validateData, save and finish to them, so they share this panel's lifecycle. Control values are
 * loaded and saved under the "padesOptionsDialog." settings prefix, which PadesConfigPanel also
 * uses, so a control with the same name, such as reason, shares one stored value between the two.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.biosign.signature.SignatureParamsBiosign;
import it.torriro.biosign.signature.cosign.SignerInfo;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** pannello attributi di config per firme Biosign (PDF). */
public class BiosignConfigPanel extends BasePanel implements SignerConfigurator {
  /**
   * Controls persisted on save and restored on create; each name must match a control in
   * buildResult.
   */
  private static final String[] OPTION_CONTROL_NAMES = {
    "name",
    "location",
    "reason",
    "includeSigningTime",
    "useRemoteSignature"
  };
  /**
   * Cosigner fields, persisted like the options and enabled or disabled together by the
   * remote-signature checkbox.
   */
  private static final String[] COSIGN_CONTROL_NAMES = {
    "cosignFirstName",
    "cosignLastName",
    "cosignFiscalCode",
    "cosignEmail",
    "cosignCountry",
    "cosignPhone",
    "cosignOrganization"
  };
  /**
   * Read once in create from settings; when false the cosigner group is hidden and configure never
   * attaches cosigner data, whatever the checkbox says.
   */
  private boolean cosignEnabled;

  @Override
  public void create(ServiceFactory sf, BaseOwner parent) {
    // The sub-panels are built ahead of super.create; settings and buildResult are used only after
    // it.
    timeRefPanel = new TimerefPanel();
    timeRefPanel.create(sf, parent);
    signPosPanel = new PadesSignaturePositionPanel();
    signPosPanel.create(sf, parent);
    super.create(sf, parent);

    // Only the exact string "true" enables cosigning; a missing or different value disables it.
    cosignEnabled = "true".equals(settings.getProperty2("biosignOptions.", "useRemoteSignature"));
    cosignGroup.setVisible(cosignEnabled);

    // The localized reasons arrive as one string split on "|", and each part becomes a combo
    // entry.
    String[] reasons = LocalizationRes.getString("sign.reasons").split("\\|");
    for (String reason : reasons) {
      this.reason.addItem(reason);
    }
    this.reason.setSelectedItem(""); // il reason di default deve essere  blank!
    // Saved values are applied after the blank default, so a stored reason replaces it.
    settings.loadControls("padesOptionsDialog.", buildResult, OPTION_CONTROL_NAMES);
    settings.loadControls("padesOptionsDialog.", buildResult, COSIGN_CONTROL_NAMES);
    // Syncs the cosigner fields' enabled state with the checkbox value just loaded.
    useRemoteSignature();
  }

  protected JTextField name;
  protected JTextField location;
  protected JComboBox reason;
  protected JCheckBox includeSigningTime;
  protected TimerefPanel timeRefPanel;
  protected PadesSignaturePositionPanel signPosPanel;
  protected JPanel cosignGroup;
  protected JCheckBox useRemoteSignature;
  protected JTextField cosignFirstName;
  protected JTextField cosignLastName;
  protected JTextField cosignFiscalCode;
  protected JTextField cosignEmail;
  protected JTextField cosignCountry;
  protected JTextField cosignPhone;
  protected JTextField cosignOrganization;

  /** carica i dati del documento necessari alla scelta della posizione della firma. */
  public void preConfigure(Signer signer) throws LocalizedException {
    signPosPanel.preConfigure(signer);
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams)
      throws LocalizedException {
    timeRefPanel.configure(signer, confParams);
    signPosPanel.configure(signer, confParams);

    // The cast fails if the signer does not carry Biosign parameters.
    SignatureParamsBiosign params = (SignatureParamsBiosign) signer.getParams();
    params.setLocation(location.getText());
    params.setSignerName(name.getText());
    String reasonStr = reason.getSelectedItem().toString();
    // A blank reason leaves the parameter untouched instead of setting an empty string.
    if (reasonStr != null && !"".equals(reasonStr)) {
      params.setReason(reasonStr);
    }
    params.setMustIncludeCurrentDateInSignatureImage(includeSigningTime.isSelected());
    // Both the settings flag and the checkbox must be on; otherwise no cosigner info is attached.
    if (cosignEnabled && useRemoteSignature.isSelected()) {
      SignerInfo cosignInfo = new SignerInfo();
      cosignInfo.setFirstName(cosignFirstName.getText());
      cosignInfo.setLastName(cosignLastName.getText());
      cosignInfo.setFiscalCode(cosignFiscalCode.getText());
      cosignInfo.setEmail(cosignEmail.getText());
      cosignInfo.setCountry(cosignCountry.getText());
      cosignInfo.setMobilePhone(cosignPhone.getText());
      cosignInfo.setOrganization(cosignOrganization.getText());
      params.setCosignSignerInfo(cosignInfo);
    }
  }

  /** valida i dati */
  public void validateData() throws ValidateException, LocalizedException {
    timeRefPanel.validateData();
    signPosPanel.validateData();
  }

  /** salva i dati */
  public void save() {
    timeRefPanel.save();
    signPosPanel.save();
    settings.saveControls("padesOptionsDialog.", buildResult, OPTION_CONTROL_NAMES);
    settings.saveControls("padesOptionsDialog.", buildResult, COSIGN_CONTROL_NAMES);
  }

  /** rilascia eventuali risorse */
  public void finish() {
    timeRefPanel.finish();
    signPosPanel.finish();
  }

  protected void useRemoteSignature() {
    // Enables the cosigner controls when the checkbox is ticked and disables them otherwise.
    GuiUtils.enableControls(
        buildResult, useRemoteSignature.isSelected(), COSIGN_CONTROL_NAMES);
  }
}
