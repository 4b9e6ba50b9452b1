/*
 * Dialog for choosing the file name and format under which a p7x-style document is saved. Each
 * format is listed with its default extension; the three detached formats have none.
 * selectedFormat tracks the format last applied to the file name, so that on a combo change the
 * old extension can be stripped and the new one appended. The browse button opens a save chooser
 * set up from that format, and callers read the results through the two getters after OK.
 */
package it.torriro.jdigitalsign.main2.timestamp;

import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JDefaultExtensionFileChooser;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.main2.DocumentSaver;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SaveP7xAsDialog extends BaseDialog {
	protected JTextField			p7xFileName;
	protected JComboBox				p7xFormat;
	/**
	 * The previous combo choice, not always the combo's current item; p7xFormatChanged relies on
	 * this lag to know which extension to remove.
	 */
	private Item					selectedFormat;
	
	private static class Item {
		/**
		 * Localized label taken from the key "p7x.format." followed by the enum name.
		 */
		private final String		descrition;
		private final P7xFormat		format;
		private final String		extension;
		
		private Item(P7xFormat format, String extension) {
			this.descrition = LocalizationRes.getString("p7x.format." + format.name());
			this.format = format;
			this.extension = extension;
		}
		
		public String toString() {
			return descrition;
		}
		public P7xFormat getFormat() {
			return format;
		}
		public String getExtension() {
			return extension;
		}
	}
	
	public SaveP7xAsDialog(Window owner, ServiceFactory sf, String p7xFileName, P7xFormat format) {
		super(owner);
		create(sf, SettingsForGui.PERSIST_FORM_NONE);
		// A null name leaves the field as it was created.
		if (p7xFileName != null)
			this.p7xFileName.setText(p7xFileName);
		
		p7xFormat.addItem(new Item(P7xFormat.DS, "p7x"));
		p7xFormat.addItem(new Item(P7xFormat.DIKE, "m7m"));
		p7xFormat.addItem(new Item(P7xFormat.SISS, "m7m"));
		p7xFormat.addItem(new Item(P7xFormat.TSD, "tsd"));

		// Detached formats have no extension, so nothing is stripped when leaving them and nothing
		// is appended when choosing them.
		p7xFormat.addItem(new Item(P7xFormat.DS_DETACHED, null));
		p7xFormat.addItem(new Item(P7xFormat.DS_DETACHED_B64, null));
		p7xFormat.addItem(new Item(P7xFormat.DIKE_DETACHED, null));
		
		for (int i = 0; i < p7xFormat.getItemCount(); i++) {
			Item item = (Item)p7xFormat.getItemAt(i);
			if (item.getFormat().equals(format)) {
				p7xFormat.setSelectedItem(item);
				selectedFormat = item;
				break;
			}
		}
		// When nothing matches, including a null format, the first entry is used: DS with
		// extension p7x.
		if (selectedFormat == null) {
			selectedFormat = (Item)p7xFormat.getItemAt(0);
			p7xFormat.setSelectedItem(selectedFormat);
		}
	}
	protected void p7xFileBrowse() {
		try {
			JDefaultExtensionFileChooser	fc = new JDefaultExtensionFileChooser();
			// The first registered filter is preselected.
			FileNameExtensionFilter[] filters = DocumentSaver.FILTERS.get("type.p7x");
			if (filters != null && filters.length != 0) {
				for (FileNameExtensionFilter filter: filters)
					fc.addChoosableFileFilter(filter);
				fc.setFileFilter(filters[0]);
			}
			
			// Detached formats have no fixed extension, so they switch to the accept-all filter.
			if (P7xFormat.DS_DETACHED.equals(selectedFormat.getFormat()) ||
				P7xFormat.DS_DETACHED_B64.equals(selectedFormat.getFormat()) ||
				P7xFormat.DIKE_DETACHED.equals(selectedFormat.getFormat()))
				fc.setFileFilter(fc.getAcceptAllFileFilter());
			
			if (selectedFormat.getExtension() != null)
				fc.setDefaultExtension(selectedFormat.getExtension());
			
			String defaultName = p7xFileName.getText();
			// Preselects the current name so the chooser opens on it.
			if (defaultName != null && !"".equals(defaultName))
				fc.setSelectedFile(new File(defaultName));
			
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				p7xFileName.setText(fc.getSelectedFile().getCanonicalPath());
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.save");
		}
	}
	protected void p7xFormatChanged() {
		String fileName = p7xFileName.getText();
		if (selectedFormat == null || fileName == null || "".equals(fileName)) {
			// keep the tracked format in step with the combo even without a file name
			if (selectedFormat != null)
				selectedFormat = (Item)p7xFormat.getSelectedItem();
			return;
		}
		
		// Example: "doc.p7x" going from DS to TSD strips ".p7x" to give "doc", then becomes
		// "doc.tsd". A name without the old extension keeps its text, so "doc.pdf" becomes
		// "doc.pdf.tsd".
		if (selectedFormat.getExtension() != null) {
			String ext = "." + selectedFormat.getExtension();
			if (fileName.endsWith(ext))
				fileName = fileName.substring(0, fileName.length() - ext.length());
		}
		
		// Updated only after stripping, because the strip must use the old format's extension.
		selectedFormat = (Item)p7xFormat.getSelectedItem();
		if (selectedFormat.getExtension() != null)
			fileName += "." + selectedFormat.getExtension();
		
		p7xFileName.setText(fileName);
	}
	
	protected void ok() {
		try {
			String fileName = p7xFileName.getText();
			// Only emptiness is checked; the name's extension and existence are not.
			if (fileName == null || "".equals(fileName))
				throw new LocalizedException("error.selectFile");
			setModalResult(JOptionPane.OK_OPTION);
			close();
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.save");
		}
	}
	public String getP7xFileName() {
		return p7xFileName.getText();
	}
	public P7xFormat getSelectedFormat() {
		return selectedFormat == null ? null : selectedFormat.getFormat();
	}

}
