/*
 * Manages the configured PKCS#11 modules and the choice of device and slot used. It works on
 * copies of the modules from SettingsDevices, so edits reach the settings only on OK. Each tab is
 * built when selected: the selection panel lists the enabled modules plus an automatic entry and
 * reads slot names from the chosen library, and the configuration panel's table adds, removes,
 * enables or disables, and edits modules through DeviceDialog. The devicesChanged flag makes the
 * selection panel rebuild after edits, and lockDeviceChanges mutes the combo handlers while code
 * refills them. ok writes the selection and list back, saves them and notifies listeners.
 */
package it.torriro.jdigitalsign.main2.devices;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.pkcs11.wrapper.CK_SLOT_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

public class DevicesDialog extends BaseDialog {
    private static final Logger logger = LoggerFactory.getLogger(DevicesDialog.class);
    
    /**
     * Working copies of the modules; table row indexes match indexes in this list.
     */
    private final List<Module> devices;
    /**
     * Names of the chosen module and slot; both null mean automatic configuration.
     */
    private String modulesel;
    private String slotsel;

    protected JTabbedPane tabs;
    protected JTable devicesTable;
    protected JButton disableDevice;
    private DevicesTableModel devicesTableModel;
    /**
     * Starts true so the first visit to the selection panel fills the combo.
     */
    private boolean devicesChanged = true; 
    /**
     * While true, selectedDeviceChanged and selectedSlotChanged return at once, so filling the
     * combos programmatically does not overwrite modulesel or slotsel.
     */
    private boolean lockDeviceChanges = false; 

    protected JComboBox deviceName;
    protected JComboBox deviceSlot;
    protected JLabel devType;
    protected JLabel libraryPath;


    /**
     * Combo entry wrapping a module; a null module is the automatic-configuration entry.
     */
    private static class DeviceNameItem {
        private final Module module;

        public DeviceNameItem(Module module) {
            this.module = module;
        }
        
        public Module getModule() {
            return module;
        }
        
        public String toString() {
            return module == null ? LocalizationRes.getString("devices.autoConfig") : module.getName();
        }
    }

    public DevicesDialog(Window owner, ServiceFactory sf) throws Exception {
        super(owner);
        create(sf);

        SettingsDevices settingsDevices = (SettingsDevices)settings.getChildSettings("SettingsDevices");
        Modules modules = settingsDevices.getModules();
        modulesel = modules.getModulesel();
        slotsel = modules.getSlotsel();
        List<Module> devices = modules.getModule();
        // Copies are taken so that Cancel leaves the stored settings untouched.
        this.devices = new ArrayList<Module>(devices.size());
        for (Module module : devices) {
            this.devices.add(copyModule(module));
        }

        paneChanged();
    }
    
    /**
     * disabled is copied by hand because its getter isDisabled returns Boolean, and bean
     * introspection does not treat an "is" getter as readable unless it returns primitive boolean.
     */
    private static Module copyModule(Module module) throws Exception {
        Module copy = SettingsDevices.of.createModule();
        PropertyUtils.copyProperties(copy, module);
        copy.setDisabled(module.isDisabled());
        return copy;
    }

    protected void paneChanged() {
        if (tabs == null) return;

        Component panel = tabs.getSelectedComponent();
        if (panel != null) {
            if ("deviceSelectPanel".equals(panel.getName())) {
                initDeviceSelectPanel();
            } else if ("devicesConfigPanel".equals(panel.getName())) {
                initDeviceConfigPanel();
            }
        }
    }

    private void initDeviceSelectPanel() {
        if (devicesChanged) {
            lockDeviceChanges = true;
            try {
                deviceName.removeAllItems();
                // Index 0 is always the automatic entry, and disabled modules are skipped.
                // selected takes the item count before the matching module is added, which is its
                // future index. For example, if the saved module is the second enabled one,
                // selected is 2. If it is missing or disabled, selected stays 0 (automatic).
                deviceName.addItem(new DeviceNameItem(null));
                int selected = 0;
                for (Module module : devices) {
                    if (module.isDisabled() != null && module.isDisabled()) {
                        continue;
                    }
                    if (modulesel != null && modulesel.equals(module.getName())) {
                        selected = deviceName.getItemCount();
                    }
                    deviceName.addItem(new DeviceNameItem(module));
                }
                deviceName.setSelectedIndex(selected);
            } finally { 
                lockDeviceChanges = false;
            }
            
            // Called after unlocking so the labels and slot list follow the rebuilt selection; the
            // flag is cleared only after that.
            selectedDeviceChanged();
            devicesChanged = false;
        }
    }

    protected void selectedDeviceChanged() {
        if (lockDeviceChanges) return;
        try {
            DeviceNameItem device = (DeviceNameItem)deviceName.getSelectedItem();
            
            // A null selection is treated like the automatic entry.
            boolean autoConf = device == null || device.getModule() == null;

            lockDeviceChanges = true;
            try {
                deviceSlot.removeAllItems();
                deviceSlot.setEnabled(!autoConf);
            } finally {
                lockDeviceChanges = false;
            }
            
            if (autoConf) {
                devType.setText(LocalizationRes.getString("devices.devTypeAuto"));
                libraryPath.setText("");
                // The automatic entry clears both saved choices.
                modulesel = null;
                slotsel = null;
            } else {
                devType.setText(LocalizationRes.getString("devices.devTypePkcs11"));
                Module module = device.getModule();
                libraryPath.setText(module.getValue());
                modulesel = module.getName();
                fillSlotList(module);
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showOptions");
        }
    }

    private void fillSlotList(Module module) {
        lockDeviceChanges = true;
        try {
            // Loads the library on each call. C_GetSlotList(false) lists every slot, whether or
            // not a token is present. Slot descriptions are fixed-width and padded, so they are
            // trimmed before the saved slot name is matched; without a match the first slot is
            // selected.
            PKCS11 p11 = PKCS11.getInstance(module.getValue(), "C_GetFunctionList", null, false);
            long[] slots = p11.C_GetSlotList(false);
            int selectedSlot = 0;
            for (long slotID : slots) {
                CK_SLOT_INFO slotInfo = p11.C_GetSlotInfo(slotID);
                String slotName = new String(slotInfo.slotDescription).trim();
                if (slotName.equals(slotsel)) {
                    selectedSlot = deviceSlot.getItemCount();
                }
                deviceSlot.addItem(slotName);
            }
            if (deviceSlot.getItemCount() > 0) deviceSlot.setSelectedIndex(selectedSlot);
            // With no slots this sets slotsel to null. If an exception occurs earlier, slotsel
            // keeps its previous value and the list may be partly filled.
            slotsel = (String) deviceSlot.getSelectedItem();
        } catch (Exception e) {
            logger.warn("Error getting slot list", e);
        } finally {
            lockDeviceChanges = false;
        }
    }

    protected void selectedSlotChanged() {
        if (lockDeviceChanges) return;
        
        slotsel = (String) deviceSlot.getSelectedItem();
    }

    private void initDeviceConfigPanel() {
        // The table model is created once; later edits update it through the fire calls.
        if (devicesTableModel == null) {
            devicesTableModel = new DevicesTableModel();
            devicesTable.setModel(devicesTableModel);
            devicesTableModel.init(devices);
            devicesTableModel.setPreferredTableColumnWidths(devicesTable);
            devicesTableSelected();
        }
    }
    
    protected void devicesTableSelected() {
        int row = devicesTable.getSelectedRow();
        GuiUtils.enableControls(buildResult, row >= 0, 
                "removeDevice", "disableDevice", "modifyDevice");
        String text = LocalizationRes.getString("devices.disableDev");
        // The button label switches to "enable" when the selected module is disabled.
        if (row >= 0 ) {
            Module device = devices.get(row);
            if (device.isDisabled() != null && device.isDisabled()) {
                text = LocalizationRes.getString("devices.enableDev");
            }
        }
        disableDevice.setText(text);
        
    }

    protected void newDevice() {
        try { 
            Module module = SettingsDevices.of.createModule();
            DeviceDialog dev = new DeviceDialog(this, sf, devices, module);
            dev.setVisible(true);
            if (dev.getModalResult() == JOptionPane.OK_OPTION) {
                // The new module is appended, so its row index is the size before the add.
                int at = devices.size();
                devices.add(dev.getModule());
                devicesTableModel.fireTableRowsInserted(at, at);
                // Marks the selection panel for a rebuild on its next visit or on OK.
                devicesChanged = true;
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showOptions");
        }
    }
    
    protected void removeDevice() {
        try { 
            int row = devicesTable.getSelectedRow();
            Module module = devices.get(row);

            int response = JOptionPane.showConfirmDialog(this, 
                LocalizationRes.formatString("msg.removeDevice", module.getName()),
                 DefinesConst.getProductName(sf), 
                 JOptionPane.YES_NO_OPTION, 
                 JOptionPane.WARNING_MESSAGE);
            if (response != JOptionPane.YES_OPTION) return;

            devices.remove(row);
            devicesTableModel.fireTableRowsDeleted(row, row);
            devicesChanged = true;
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.deleteDevice");
        }
    }
    
    protected void disableDevice() {
        try { 
            int row = devicesTable.getSelectedRow();
            Module module = devices.get(row);
            if (module.isDisabled() != null && module.isDisabled()) {
                // Enabling sets null rather than FALSE; both count as enabled everywhere in this
                // class.
                module.setDisabled(null);
            } else {
                module.setDisabled(Boolean.TRUE);
            }
            devicesTableModel.fireTableRowsUpdated(row, row);
            devicesTableSelected();
            devicesChanged = true;
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.disableDevice");
        }
    }

    protected void modifyDevice() {
        try { 
            int row = devicesTable.getSelectedRow();
            // A copy is edited so that Cancel leaves the list entry as it was; on OK the copy
            // replaces the entry.
            DeviceDialog dev = new DeviceDialog(this, sf, devices, copyModule(devices.get(row)));
            dev.setVisible(true);
            if (dev.getModalResult() == JOptionPane.OK_OPTION) {
                devices.set(row, dev.getModule());
                devicesTableModel.fireTableRowsUpdated(row, row);
                devicesChanged = true;
            }
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.showOptions");
        }
    }

    protected void ok() {
        try {
            // Rebuilds the selection if modules changed. If the chosen module was removed or
            // disabled, this falls back to automatic and clears modulesel and slotsel before they
            // are saved.
            initDeviceSelectPanel();

            SettingsDevices settingsDevices = (SettingsDevices)settings.getChildSettings("SettingsDevices");

            Modules modules = settingsDevices.getModules();
            modules.setModulesel(modulesel);
            modules.setSlotsel(slotsel);
            List<Module> devices = modules.getModule();
            // Replaces the contents of the settings' own module list in place with the working
            // copies.
            devices.clear();
            devices.addAll(this.devices);
            settingsDevices.saveSettings();
            
            // Listeners are notified only after the settings have been saved.
            settings.fireSettingChanged(SettingsListener.Topic.deviceOptions);

            setModalResult(JOptionPane.OK_OPTION);
            close();
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.saveOptions");
        }
    }
    
}
