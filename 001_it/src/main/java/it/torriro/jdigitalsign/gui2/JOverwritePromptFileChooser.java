/*
 * Extends the default-extension chooser so that approving a save dialog asks for confirmation when
 * the file already exists once the default extension is added. Declining keeps the chooser open.
 * Accepting goes on to the parent's approveSelection, which applies the same name fix.
 */
package it.torriro.jdigitalsign.gui2;

import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class JOverwritePromptFileChooser extends JDefaultExtensionFileChooser
{
    public JOverwritePromptFileChooser() { }

    public JOverwritePromptFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public JOverwritePromptFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public JOverwritePromptFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public JOverwritePromptFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public JOverwritePromptFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    @Override
    public void approveSelection()
    {
        // richiedi overwrite su file esistente
        if(getDialogType() == SAVE_DIALOG)
        {
            // Checks the fixed name, not the typed one, so typing "doc" warns about an existing
            // "doc.p7m".
            File selectedFile = fixFileName(getSelectedFile());
            if(selectedFile != null && selectedFile.exists())
            {
                // Closing the prompt counts as No; returning early skips super.approveSelection,
                // so the chooser stays open for another name.
                int response = JOptionPane.showConfirmDialog(this,
                    LocalizationRes.getString("msg.alreadyExists"),
                    LocalizationRes.getString("title.jDigitalSign"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                //cancel doesn't appear
                if(response != JOptionPane.YES_OPTION)
                    return; // don't propagate this call
            }
        }

        super.approveSelection();
    }
}
