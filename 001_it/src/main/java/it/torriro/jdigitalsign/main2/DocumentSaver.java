/*
 * Saves an opened document, or the content it wraps, and remembers where each was last written.
 * The public save entry points all go through saveDocument. It can ask before overwriting, lets
 * the user pick a file and writes the document. It then updates saveTo or saveContentTo so the
 * next save reuses that file. The entry points report failures and cancellations through GuiUtils
 * instead of throwing them. saveAndLaunch writes to a temporary file and opens it with the
 * desktop's default application.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.P7xDocumentHolder;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JOverwritePromptFileChooser;
import it.torriro.jdigitalsign.main2.timestamp.SaveP7xAsDialog;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DocumentSaver {
	/**
	 * Choosable filters for each document type, keyed by getType. Insertion order is kept, and the
	 * first extension of the first filter becomes the default extension.
	 */
	public static final Map<String,FileNameExtensionFilter[]> FILTERS = new LinkedHashMap<String,FileNameExtensionFilter[]>();
	
	/**
	 * Both patterns need a dash followed by one to three digits at the end, so report-1234 counts
	 * as a plain name.
	 */
	private static final Pattern NUMBER_SUFFIX_PATTERN = Pattern.compile("^(.+)\\-([0-9]{1,3})$");
	private static final Pattern SIGNED_SUFFIX_PATTERN = Pattern.compile("^(.+)\\-signed([0-9]{1,3})$");

	static {
		FILTERS.put("type.cms", new FileNameExtensionFilter[] { new FileNameExtensionFilter(LocalizationRes.getString("filter.cms"), "p7m", "p7k", "p7e") });
		FILTERS.put("type.pdf", new FileNameExtensionFilter[] { new FileNameExtensionFilter(LocalizationRes.getString("filter.pdf"), "pdf") });
		FILTERS.put("type.xml", new FileNameExtensionFilter[] { new FileNameExtensionFilter(LocalizationRes.getString("filter.xml"), "xml") });
		FILTERS.put("type.p7x", new FileNameExtensionFilter[] { new FileNameExtensionFilter(LocalizationRes.getString("filter.p7x"), "p7x", "m7m", "tsd") });
	}

	private final ServiceFactory sf;
	private final Component owner;
	private final DocumentHolder openedDocument;
	private File saveTo;
	private File saveContentTo;	
	
	public DocumentSaver(ServiceFactory sf, Component owner, DocumentHolder openedDocument, File saveTo, File saveContentTo) {
		this.sf = sf;
		this.owner = owner;
		this.openedDocument = openedDocument;
		this.saveTo = saveTo;
		this.saveContentTo = saveContentTo;
	}
	
	public void saveDoc() {
		_saveDocument(saveTo, false, false);
	}
	
	public void saveDocAs() {
		_saveDocument(saveTo, false, true);
	}
	
	public void saveContent() {
		// If there is no content target yet but the document file is known, the content name is
		// placed in the document's folder and saved through the chooser. Otherwise the last
		// content target is reused, with the overwrite prompt when that file exists.
		if (saveContentTo == null && saveTo != null) {
			String contentName = guessContentName();
			File contentFileName = new File(saveTo.getParent(), contentName);
			_saveDocument(contentFileName, true, true);
		} else {
			_saveDocument(saveContentTo, true, false);
		}
	}
	
	/**
	 * Every Throwable is reported instead of propagated, including the CancelException from a
	 * cancelled prompt or chooser.
	 */
	private void _saveDocument(File saveTo, boolean content, boolean saveAs) {
		try {
			saveDocument(saveTo, content, saveAs);			
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.save");
		}
	}
	
	public void saveDocument(File saveTo, boolean content, boolean saveAs) throws IOException, LocalizedException {
		boolean selectFile = true;

		// A content save falls back to the whole document when it has no content.
		DocumentHolder doc = content && openedDocument.getContent() != null ? openedDocument.getContent() : openedDocument;
		// The prompt appears only for a plain save of an existing file. Yes overwrites without a
		// chooser, No proposes a numbered name and still opens the chooser, and any other answer
		// cancels.
		if (!saveAs && saveTo != null && saveTo.exists()) {
			int response = JOptionPane.showConfirmDialog(owner, LocalizationRes.formatString("msg.replaceFile", saveTo.getName()), DefinesConst.getProductName(sf), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (response == JOptionPane.YES_OPTION) {
				selectFile = false;
			} else if (response == JOptionPane.NO_OPTION) {
				if (saveTo != null) {
					saveTo = guessUniqueSignedName(doc, saveTo);
				}
			} else {
				throw new CancelException();
			}
		}
		
		if (selectFile) {
			if (doc instanceof P7xDocumentHolder) {
				saveTo = selectFileP7x((P7xDocumentHolder)doc, saveTo);
			} else {
				saveTo = selectFileCommon(doc, saveTo);
			}
		}
		
		// The parameter shadows the field, so this.saveTo is updated below only for a non-content
		// save, which also clears the changed flag.
		doc.saveToFile(saveTo, null);
		if (content) {
			saveContentTo = saveTo;
		} else {
			this.saveTo = saveTo;
			openedDocument.markDocumentChanged(false);
		}
	}

	/**
	 * A type missing from FILTERS adds no filters and no default extension. A given target is
	 * preselected, and any answer other than approve cancels.
	 */
	private File selectFileCommon(DocumentHolder doc, File saveTo) throws LocalizedException {
		JOverwritePromptFileChooser fc = new JOverwritePromptFileChooser();
		FileNameExtensionFilter[] filters = FILTERS.get(doc.getType());
		String defaultExtension = null;
		if (filters != null && filters.length != 0) {
			for (FileNameExtensionFilter filter : filters) {
				if (defaultExtension == null) {
					defaultExtension = filter.getExtensions()[0];
				}
				fc.addChoosableFileFilter(filter);
			}
			fc.setFileFilter(filters[0]);
		}
	
		if (saveTo != null) {
			fc.setSelectedFile(saveTo);
		}
	
		fc.setDefaultExtension(defaultExtension);
		if (fc.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			throw new CancelException();
		}
	
		return fc.getSelectedFile();
	}

	private File selectFileP7x(P7xDocumentHolder doc, File saveTo) throws LocalizedException {
		// owner must be a Window here, and a null target shows an empty path.
		SaveP7xAsDialog savedlg = new SaveP7xAsDialog((Window)owner, sf, saveTo != null ? saveTo.getAbsolutePath() : "", doc.getFormat());
		savedlg.setVisible(true);

		if (savedlg.getModalResult() != JOptionPane.OK_OPTION) {
			throw new CancelException();
		}

		// A null format from the dialog keeps the document's current format.
		if (savedlg.getSelectedFormat() != null) {
			doc.setFormat(savedlg.getSelectedFormat());
		}
		return new File(savedlg.getP7xFileName());
	}

	/**
	 * Builds the next numbered sibling name, using -signedNN for a signed non-CMS document and -NN
	 * otherwise, with at least two digits. For example, report-07 becomes report-08,
	 * report-signed2 becomes report-signed03, and a name without a suffix gets 01. After 999 comes
	 * 1000, which no longer matches, so the next name is 1000-01. With content, the inner
	 * extension is split off and put back before the outer one.
	 */
	private static File guessUniqueSignedName(DocumentHolder doc, File saveTo) {
		boolean appendSigned = doc.isSigned() && !"type.cms".equals(doc.getType());

		FileUtils.NameExt nameExt = FileUtils.splitFileName(saveTo.getName());
		FileUtils.NameExt contentNameExt = null;
		
		if (doc.getContent() != null) {
			contentNameExt = FileUtils.splitFileName(nameExt.name);
		}
		
		String name = contentNameExt == null ? nameExt.name : contentNameExt.name;
		Matcher m = appendSigned ? SIGNED_SUFFIX_PATTERN.matcher(name) : NUMBER_SUFFIX_PATTERN.matcher(name);
		int suffix = 1;
		if (m.matches()) {
			name = m.group(1);
			suffix = Integer.parseInt(m.group(2)) + 1;
		}
		
		StringBuilder builtName = new StringBuilder(name);
		
		builtName.append(appendSigned ? "-signed" : "-");
		builtName.append(String.format("%02d", suffix));
		
		if (contentNameExt != null) {
			builtName.append(contentNameExt.extension);
		}
		
		builtName.append(nameExt.extension);
		
		return new File(saveTo.getParentFile(), builtName.toString());
	}

	/**
	 * Prefers the document file's name, reduced to its split name part when the document wraps
	 * content, then the content file's name. Falls back to content when neither is known.
	 */
	public String guessContentName() {
		String contentName = null;
		
		if (openedDocument.getContent() != null) {
			if (saveTo != null) {
				FileUtils.NameExt contentNameExt = FileUtils.splitFileName(saveTo.getName());
				contentName = contentNameExt.name;
			} else if (saveContentTo != null) {
				contentName = saveContentTo.getName();
			}
		} else {
			if (saveTo != null) {
				contentName = saveTo.getName();
			} else if (saveContentTo != null) {
				contentName = saveContentTo.getName();
			}
		}
		if (contentName == null) {
			return "content";
		} else {
			return contentName;
		}
	}

	public void saveAndLaunch() {
		try {
			String contentName = guessContentName();
			FileUtils.NameExt splitContent = FileUtils.splitFileName(contentName);
			File tempFile = FileUtils.makeTempFile(splitContent.name, splitContent.extension);
			// Launches the wrapped content when present, otherwise the document itself.
			DocumentHolder doc = openedDocument.getContent() != null ? openedDocument.getContent() : openedDocument;
			doc.saveToFile(tempFile, null);
			Desktop desktop = Desktop.getDesktop();
			desktop.open(tempFile);
		} catch (Throwable t) {
			GuiUtils.reportException(t, "errordesc.launch");
		}
	}

	public File getSaveTo() {
		return saveTo;
	}

	public File getSaveContentTo() {
		return saveContentTo;
	}

}
