/*
 * A JFileChooser that, when a save dialog is approved, appends a default extension if the chosen
 * name lacks every extension of the selected FileNameExtensionFilter. Open dialogs pass through
 * unchanged. fixFileName holds the rule and is reused by the overwrite-prompt subclass, so both
 * work on the same final name.
 */
package it.torriro.jdigitalsign.gui2;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

public class JDefaultExtensionFileChooser extends JFileChooser
{
    /**
     * Stored without a leading dot, since fixFileName inserts one; null turns the appending off.
     */
    private String defaultExtension;

    public JDefaultExtensionFileChooser() { }

    public JDefaultExtensionFileChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public JDefaultExtensionFileChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public JDefaultExtensionFileChooser(FileSystemView fsv) {
        super(fsv);
    }

    public JDefaultExtensionFileChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    public JDefaultExtensionFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    @Override
    public void approveSelection()
    {
        // aggiungi estensione a nome file
        if(getDialogType() == SAVE_DIALOG)
        {
            File selectedFile = fixFileName(getSelectedFile());
            // fixFileName returns the same object when nothing changes, so a reference comparison
            // is enough to decide whether to update the selection.
            if(selectedFile != getSelectedFile())
                setSelectedFile(selectedFile);
        }

        super.approveSelection();
    }

    protected File fixFileName(File selectedFile)
    {
        if(defaultExtension == null)
            return selectedFile;

        FileFilter selectedFilter = getFileFilter();
        // The accept-all filter and filters other than FileNameExtensionFilter give no extension
        // list, so the name is kept as typed.
        if(selectedFilter == getAcceptAllFileFilter())
            return selectedFile;
        if(! (selectedFilter instanceof FileNameExtensionFilter))
            return selectedFile;

        FileNameExtensionFilter filter = (FileNameExtensionFilter)selectedFilter;

        String fileName = selectedFile.getName();
        boolean extensionSelected = false;
        // Case-sensitive match on ".ext": with extensions {"p7m","pdf"} and default "p7m", "doc"
        // becomes "doc.p7m" while "doc.pdf" stays unchanged.
        for(String ext : filter.getExtensions())
        {
            String fullext = "." + ext;
            if(fileName.endsWith(fullext))
            {
                extensionSelected = true;
                break;
            }
        }
        if(! extensionSelected)
        {
            return new File(selectedFile.getPath() + "." + defaultExtension);
        }
        else
        {
            return selectedFile;
        }
    }

    public String getDefaultExtension() {
        return defaultExtension;
    }

    public void setDefaultExtension(String defaultExtension) {
        this.defaultExtension = defaultExtension;
    }
}
