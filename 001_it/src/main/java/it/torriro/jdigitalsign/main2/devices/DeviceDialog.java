/*
 * Edits one PKCS#11 module entry, made of a display name and a native library path, on a Module
 * object supplied by the caller. The constructor gathers the names of the other modules in the
 * list. On OK the name is checked against those names and the library is test-loaded through the
 * PKCS11 wrapper. Only when both checks pass is the Module updated and the modal result set to OK,
 * so the caller reads the outcome from getModalResult and getModule.
 */
package it.torriro.jdigitalsign.main2.devices;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang.SystemUtils;

import sun.security.pkcs11.wrapper.PKCS11;

public class DeviceDialog extends BaseDialog {
    /**
     * Names the edited module may not take; filled once in the constructor.
     */
    private final Set<String> moduleNames = new HashSet<String>();

    private final Module module;
    
    protected JTextField name;
    protected JTextField library;

    public DeviceDialog(Window owner, ServiceFactory sf, List<Module> devices, Module module) throws Exception {
        super(owner);
        create(sf, SettingsForGui.PERSIST_FORM_NONE);
        
        this.module = module;
        // collect the names of all other modules, to reject duplicates
        for (Module dev : devices) {
            // When editing, the module's own name is left out so it can be kept. A new module with
            // a null name collects every name. Entries are compared by name, so every list entry
            // that shares the edited name is skipped.
            if (module.getName() == null || !module.getName().equals(dev.getName())) {
                moduleNames.add(dev.getName());
            }
        }
        
        name.setText(module.getName());
        library.setText(module.getValue());
    }

    protected void browseLibrary() {
        JFileChooser fc = new JFileChooser();
        String path = library.getText();
        // Opens the chooser on the current library path expanded to a full path; if that fails,
        // the chooser opens at its default location.
        if (path != null && !"".equals(path)) {
            try {
                String libraryPath = FileUtils.makeFullPath(path);
                fc.setSelectedFile(new File(libraryPath));
            } catch (Exception ignore) {
            }
        }
        String[] extensions; 
        // The filter shows the shared-library extension of the running platform: dll on Windows,
        // dylib on macOS, so otherwise.
        if (SystemUtils.IS_OS_WINDOWS) {
            extensions = new String[] {"dll"}; 
        } else if (SystemUtils.IS_OS_MAC) {
            extensions = new String[] {"dylib"}; 
        } else {
            extensions = new String[] {"so"}; 
        }
        fc.addChoosableFileFilter(new FileNameExtensionFilter(LocalizationRes.getString("filter.pkcs11"), 
                extensions));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            library.setText(file.getPath());
        }
    }
    
    protected void ok() {
        try {
            String moduleName = name.getText();
            // The match is exact and case-sensitive.
            if (moduleNames.contains(moduleName)) {
                throw new LocalizedException("error.moduleExists");
            }
            String modulePath = library.getText();
            try {
                // Loading the library and resolving C_GetFunctionList checks that the path is a
                // usable PKCS#11 module; any failure becomes a localized load error.
                PKCS11.getInstance(modulePath, "C_GetFunctionList", null, false);
            } catch (Exception e) {
                throw new LocalizedException("error.moduleLoad", e);
            }
            
            // The module is changed only after both checks pass, so a rejected or cancelled edit
            // leaves the caller's object as it was.
            module.setName(moduleName);
            module.setValue(modulePath);
            setModalResult(JOptionPane.OK_OPTION);
            close();
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.saveOptions");
        }
    }

    public Module getModule() {
        return module;
    }
}
