/*
 * Collects PAdES options (an optional signature image, a reason and which properties to show) and
 * writes them into SignatureParamsPades. It embeds a TimerefPanel and a
 * PadesSignaturePositionPanel and forwards preConfigure, configure, validateData, save and finish
 * to them. Its controls are persisted under the "padesOptionsDialog." prefix, which
 * BiosignConfigPanel also uses.
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignPropertyType;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignatureParamsPades;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/** pannello attributi di config per firme PAdES (PDF). */
public class PadesConfigPanel extends BasePanel implements SignerConfigurator {
  /**
   * Controls persisted on save and restored on create; each name must match a control in
   * buildResult.
   */
  private static final String[] OPTION_CONTROL_NAMES = {
    "attachImage",
    "imagePath",
    "commonName",
    "email",
    "validity",
    "fiscalCode",
    "role",
    "certIssuer",
    "reason"
  };

  public void create(ServiceFactory sf, BaseOwner parent) {
    // The sub-panels are created before super.create; settings and buildResult are used only after
    // it.
    timeRefPanel = new TimerefPanel();
    timeRefPanel.create(sf, parent);
    signPosPanel = new PadesSignaturePositionPanel();
    signPosPanel.create(sf, parent);
    super.create(sf, parent);
    // The localized list arrives as one string split on "|".
    String[] reasons = LocalizationRes.getString("sign.reasons").split("\\|");
    for (String reason : reasons) {
      this.reason.addItem(reason);
    }
    this.reason.setSelectedItem(""); // il reason di default deve essere  blank!
    // Saved values replace the blank default reason set just above.
    settings.loadControls("padesOptionsDialog.", buildResult, OPTION_CONTROL_NAMES);
    // Syncs the image path field and browse button with the loaded checkbox state.
    attachImage();
  }

  protected JCheckBox attachImage;
  protected JTextField imagePath;
  protected JComboBox reason;
  protected TimerefPanel timeRefPanel;
  protected PadesSignaturePositionPanel signPosPanel;

  protected void attachImage() {
    // The image path field and the browse button are enabled only while the checkbox is ticked.
    GuiUtils.enableControls(buildResult, attachImage.isSelected(), "imagePath", "imageBrowse");
  }

  protected void imageBrowse() {
    JFileChooser fc = new JFileChooser();
    String path = imagePath.getText();
    if (path != null && !"".equals(path)) {
      // Opens the chooser at the current path when one is entered.
      fc.setSelectedFile(new File(path));
    }
    fc.addChoosableFileFilter(
        new FileNameExtensionFilter(
            LocalizationRes.getString("filter.image"),
            "jpg",
            "jpeg",
            "bmp",
            "tiff",
            "tif",
            "png"));
    // On cancel the path text stays as it was.
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      imagePath.setText(file.getPath());
    }
  }

  /** carica i dati del documento necessari alla scelta della posizione della firma. */
  public void preConfigure(Signer signer) throws LocalizedException {
    signPosPanel.preConfigure(signer);
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams)
      throws LocalizedException {
    timeRefPanel.configure(signer, confParams);
    signPosPanel.configure(signer, confParams);

    SignatureParamsPades params = (SignatureParamsPades) signer.getParams();
    String imagePath = null;
    // With the checkbox unticked no image is used, even if a path is stored.
    if (attachImage.isSelected()) {
      imagePath = this.imagePath.getText();
    }
    if (imagePath != null && !"".equals(imagePath)) {
      params.setImagePath(new File(imagePath));
    }
    // Bit mask of the properties to show; each included property ORs in its own bit.
    int propertyBits = 0;
    String reasonStr = reason.getSelectedItem().toString();
    // A non-empty reason is both set on the params and flagged with the reason bit.
    if (reasonStr != null && !"".equals(reasonStr)) {
      params.setReason(reasonStr);
      propertyBits |= SignPropertyType.reason.getBit();
    }
    // Each property that names a control adds its bit when that checkbox is ticked, and properties
    // without a control are skipped. The named control must be a JCheckBox in this panel.
    for (SignPropertyType prop : SignPropertyType.values()) {
      if (prop.getControl() != null) {
        JCheckBox control = (JCheckBox) buildResult.get(prop.getControl());
        if (control.isSelected()) {
          propertyBits |= prop.getBit();
        }
      }
    }
    // The mask is always set, so an empty selection stores 0.
    params.setSignPropertyBits(propertyBits);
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
  }

  /** rilascia eventuali risorse */
  public void finish() {
    timeRefPanel.finish();
    signPosPanel.finish();
  }
}
