package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JDateTimePicker;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * The dialog used to choose the date at which a document is verified.
 */
public class VerifyAtDateDialog extends BaseDialog {

    /**
     * The same controls are loaded when the dialog opens and saved on OK.
     */
    private static final String[] OPTION_CONTROL_NAMES = { "verifyAtDateEnable", "verifyAtDate", "verifyDateType" };

    protected JCheckBox verifyAtDateEnable;
    protected JDateTimePicker verifyAtDate;
    protected JComboBox verifyDateType;

    private Date verifyAtDateTime;

    /**
     * Creates new form VerifyAtDateDialog
     * @param owner The owner window
     * @param sf The service factory
     */
    public VerifyAtDateDialog(Window owner, ServiceFactory sf) {
        super(owner);
        create(sf, SettingsForGui.PERSIST_FORM_NONE);
        // The item order matters: ok() treats index 1 as UTC.
        verifyDateType.addItem(LocalizationRes.getString("verifyatdate.local"));
        verifyDateType.addItem(LocalizationRes.getString("verifyatdate.utc"));
        verifyDateType.setSelectedIndex(0);
        // Saved state is loaded after the items exist, so a stored selection index refers to a
        // real item.
        settings.loadControls(this, buildResult, OPTION_CONTROL_NAMES);
        pack();
        // This syncs the enabled state of the controls with the loaded checkbox.
        verifyAtDateEnable();
    }

    protected void verifyAtDateEnable() {
        GuiUtils.enableControls(buildResult, verifyAtDateEnable.isSelected(),
                "verifyAtDate", "verifyDateType");
    }


    protected void ok() {
        // The date stays null when the feature is off.
        this.verifyAtDateTime = null;
        if (verifyAtDateEnable.isSelected()) {
            this.verifyAtDateTime = verifyAtDate.getDate();
            if (verifyDateType.getSelectedIndex() == 1) {
                // In UTC mode the default zone's offset at that instant is added. For example,
                // with an offset of 3,600,000 ms, a picked 10:00 becomes 11:00 on the local clock.
                long offset = TimeZone.getDefault().getOffset(verifyAtDateTime.getTime());
                verifyAtDateTime.setTime(verifyAtDateTime.getTime() + offset);
            }
        }
        // Choices are saved only on OK.
        settings.saveControls(this, buildResult, OPTION_CONTROL_NAMES);
        setModalResult(JOptionPane.OK_OPTION);
        close();
    }

    /**
     * The date time specified by the user or {@code null} if the user did not enabled the feature
     * @return The date time
     */
    public Date getVerifyAtDateTime() {
        return verifyAtDateTime;
    }
}
