/*
 * Main application window that opens a document, verifies it, and drives signing, timestamping,
 * encryption and saving. A file, whether chosen, dropped, or loaded as serialized XML, is parsed
 * into a DocumentInfo and wrapped by DocumentHolderFactory into openedDocument. That holder is
 * paired with a new DocumentSaver and verified into verifyResult. updateControls then refreshes
 * the report tree and shows or enables each named action from those three fields. Every operation
 * that alters the document may return a different holder, which replaces openedDocument through
 * changeOpenedDocument before the document is marked changed and verified again. Opening, closing
 * and exiting first pass through checkDocumentChanged, which offers to save unsaved changes.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.gui.ActivationDialog;
import it.torriro.biosign.gui.SignatureInputDialog;
import it.torriro.biosign.schema.metadata.BioSignBioData;
import it.torriro.biosign.schema.metadata.BioSignSignatureDataExport;
import it.torriro.biosign.signature.BiosignDebugExport;
import it.torriro.biosign.signature.SignatureParamsBiosign;
import it.torriro.biosign.signature.cosign.CoSignBiosignSigner;
import it.torriro.biosign.signature.cosign.CoSignProtocolHandler;
import it.torriro.biosign.signature.local.LocalBiosignSigner;
import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfo;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfoSerializerXml;
import it.torriro.jdigitalsign.crypt2.sign.EncryptParams;
import it.torriro.jdigitalsign.crypt2.sign.Encryptor;
import it.torriro.jdigitalsign.crypt2.sign.SignatureParams;
import it.torriro.jdigitalsign.crypt2.sign.SignatureType;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.cades.SignatureParamsCades;
import it.torriro.jdigitalsign.crypt2.sign.cades.SignaturePath;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.crypt2.timestamp.TimestampParams;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.crypt2.verify.VerifyOptions;
import it.torriro.jdigitalsign.crypt2.verify.cert.CertificateResult;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.crypt2.verify.doc.VerifyUtils;
import it.torriro.jdigitalsign.gui2.DefaultSwingJavaBuilderConfig;
import it.torriro.jdigitalsign.gui2.FileDrop;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.gui2.JOverwritePromptFileChooser;
import it.torriro.jdigitalsign.main2.cert.CertStoreManagerDialog;
import it.torriro.jdigitalsign.main2.cert.ViewCertDialog;
import it.torriro.jdigitalsign.main2.devices.DevicesDialog;
import it.torriro.jdigitalsign.main2.encrypt.EncryptorConfigurator;
import it.torriro.jdigitalsign.main2.encrypt.EncryptorConfiguratorFactory;
import it.torriro.jdigitalsign.main2.option.OptionsDialog;
import it.torriro.jdigitalsign.main2.option.SecurityOptionsDialog;
import it.torriro.jdigitalsign.main2.sign.SignerConfigurator;
import it.torriro.jdigitalsign.main2.sign.SignerConfiguratorFactory;
import it.torriro.jdigitalsign.main2.sign.SignerConfiguratorParams;
import it.torriro.jdigitalsign.main2.timestamp.ConfigureAddTimestampDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountsDialog;
import it.torriro.jdigitalsign.main2.xmlinfo.TreeItem;
import it.torriro.jdigitalsign.utils.CancelException;
import it.torriro.jdigitalsign.utils.FileUtils;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializer;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;
import it.torriro.jdigitalsign.utils.service.itf.SignatureWatcherService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.javabuilders.BuildResult;
import org.javabuilders.Builder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Receives dropped files through filesDropped and report tree selections through
 * onReportTreeSelected, both wired up in the constructor.
 */
public class MainForm extends JFrame implements DocumentInfoPanelListener, BaseOwner, FileDrop.Listener {

/**
 * Named controls and actions produced by Builder.build; every show, enable and icon step looks
 * controls up in it by name.
 */
protected final BuildResult buildResult;
private final ServiceFactory sf;
private final ServiceFactoryInitializer initializer;
private final SettingsForGui settings;
/**
 * Canonical path of the last file opened from disk; the constructor and close pass the property
 * name "openedFile" to settings.loadForm and saveForm, and the file chooser starts from it when
 * the file still exists.
 */
private String openedFile;
/**
 * Always rebuilt together with openedDocument, and null exactly when no document is open;
 * changeOpenedDocument reads the old saver's target before replacing it.
 */
private DocumentSaver saver;
private DocumentHolder openedDocument;
/**
 * Non-null only while a document is open and verified; it decides whether the document menu and
 * toolbars are visible at all.
 */
private DocumentResult verifyResult;
protected DocumentInfoPanel documentInfo;


/**
 * Order matters: the settings service must be fetched before loadForm, and buildResult must exist
 * before icons are attached and debug controls are toggled.
 */
public MainForm(ServiceFactory sf, ServiceFactoryInitializer initializer) {
	this.sf = sf;
	this.initializer = initializer;
	
	documentInfo = new DocumentInfoPanel(this);
	documentInfo.create(sf, this);
	new FileDrop(documentInfo, true, this);
	
	settings = (SettingsForGui)sf.getService(ServiceName.Settings);
	
	buildResult = Builder.build(DefaultSwingJavaBuilderConfig.getDefaultInstance(), this, new ResourceBundle[0]);
	initActionIcons();
	
	settings.loadForm(this, new String[]{"openedFile"});
	setTitle(DefinesConst.getProductName(sf) + " " + DefinesConst.getProductVersion(sf));
	
	// Boolean.parseBoolean gives false for a missing property or any value other than "true"
	// ignoring case, so debug menu items stay hidden by default.
	boolean debug = Boolean.parseBoolean(settings.getProperty2("", "debug"));
	GuiUtils.showControls(buildResult, debug,
		"debugSeparator", "debugVerifyResultItem", "debugParsedCertificatesItem", "debugVerifyDetailsItem", "debugTreeDetailsItem",
		"debugSeparator2",
		"debugSaveDetachedItem", "debugLoadDetachedItem");
	
	// With no document loaded this only resets the tree and buttons; a failure here is ignored,
	// leaving the controls as built.
	try {
		updateControls();
	} catch(LocalizedException ex) {
	}
}

/**
 * Derives an icon base name from each Action's key by dropping a trailing "Action". For example,
 * "fileOpenAction" loads it/torriro/res/toolbar/fileOpen.png as the small icon and
 * fileOpen-big.png as the large one. An icon whose resource is absent is simply not set.
 */
private void initActionIcons() {
	String actionSuffix = "Action";
	String iconPath = "it/torriro/res/toolbar/";
	for (Map.Entry<String, Object> control : buildResult.entrySet()) {
		if (!(control.getValue() instanceof Action)) {
			continue;
		}
		
		String name = control.getKey();
		if (name == null) {
			continue;
		}
		// The length test keeps a key that is exactly "Action" unchanged instead of reducing it to
		// an empty name.
		if (name.endsWith(actionSuffix) && name.length() > actionSuffix.length()) {
			name = name.substring(0, name.length() - actionSuffix.length());
		}
		if ("".equals(name)) {
			continue;
		}
		
		Action action = (Action)control.getValue();
		
		String smallIcon = iconPath + name + ".png";
		URL smallIconUrl = getClass().getClassLoader().getResource(smallIcon);
		if (smallIconUrl != null) {
			action.putValue(Action.SMALL_ICON, new ImageIcon(smallIconUrl));
		}
		
		String largeIcon = iconPath + name + "-big.png";
		URL largeIconUrl = getClass().getClassLoader().getResource(largeIcon);
		if (largeIconUrl != null) {
			action.putValue(Action.LARGE_ICON_KEY, new ImageIcon(largeIconUrl));
		}
	}
}

public ServiceFactory sf() {
	return sf;
}

/**
 * Every failure, including errors from post-initializing the service factory, is reported in a
 * dialog rather than thrown to the caller.
 */
public void initialize() {
	try {
		// warn when the SunPKCS11 provider is not available
		try {
			// Only probes for the class by name; its absence produces a warning and startup
			// continues.
			getClass().getClassLoader().loadClass("sun.security.pkcs11.SunPKCS11");
		} catch(ClassNotFoundException ex) {
			showMissingSunPkcs11Warning();
		}
		
		initializer.postInitializeServiceFactory(sf);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.initApp");
	}
}

/**
 * sun.arch.data.model reports "32" or "64" on JVMs that set it; otherwise os.arch, such as
 * "amd64", is tested for "64". The Windows 64-bit message is chosen only when both the arch and an
 * OS name containing "windows" match.
 */
private void showMissingSunPkcs11Warning() {
	String arch = System.getProperty("sun.arch.data.model");
	if (arch == null) {
		arch = System.getProperty("os.arch");
	}
	
	String os = System.getProperty("os.name");
	String warningText;
	if (arch != null && arch.contains("64") && os != null && os.toLowerCase().contains("windows")) {
		warningText = "msg.sunp11.win64";
	} else {
		warningText = "msg.sunp11.other";
	}
	JOptionPane.showMessageDialog(this, LocalizationRes.getString(warningText),
			DefinesConst.getProductName(sf),
			JOptionPane.WARNING_MESSAGE);
}

/**
 * exitOnError turns true only after the unsaved-changes prompt passes, so a cancel or failed save
 * there leaves the application running, while a later error still exits after being reported.
 */
public void close() {
	boolean exitOnError = false;
	try {
		checkDocumentChanged();
		exitOnError = true;

		settings.saveForm(this, new String[]{"openedFile"});
		settings.saveSettings();

		// The CRL store is written back to its default path only when it is serializable and has
		// been modified.
		CertStoreManagerBase manager = (CertStoreManagerBase)sf.getService(ServiceName.CertStoreManager);
		StoreEx store = manager.getStore(CertStoreType.TYPE_CRL);
		if (store instanceof SerializableStore) {
			SerializableStore saver = (SerializableStore)store;
			if (saver.isModified()) {
				saver.saveAs(saver.getDefaultPath());
			}
		}
		FileUtils.cleanupTempDir();
		System.exit(0);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.closeApp");
		if (exitOnError) {
			System.exit(0);
		}
	}
	
}

/**
 * Offers every filter group known to DocumentSaver but selects accept-all, so any file type can be
 * opened by default.
 */
protected void fileOpen() {
	try {
		checkDocumentChanged();
		
		JFileChooser fc = new JFileChooser();
		if (openedFile != null) {
			File file = new File(openedFile);
			if (file.exists()) {
				fc.setSelectedFile(file);
			}
		}
		for (FileNameExtensionFilter[] filters : DocumentSaver.FILTERS.values()) {
			for (FileNameExtensionFilter filter : filters) {
				fc.addChoosableFileFilter(filter);
			}
		}
		fc.setFileFilter(fc.getAcceptAllFileFilter());
				
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			fileOpen(file);
		}
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.openDoc");
	}
}

/**
 * A plain content file (type "type.any") goes to the saver as its fifth argument with null as the
 * fourth; any other document type goes in the fourth with a null fifth. Verification runs
 * immediately, so the report and buttons reflect the new file.
 */
private void fileOpen(File file) throws IOException, LocalizedException, JAXBException, ParserConfigurationException {
	openedFile = file.getCanonicalPath();
	DocumentInfo info = new AutomaticDocumentParser(sf).parseFromFile(file, null);
	openedDocument = DocumentHolderFactory.create(sf, info);
	boolean isContent = "type.any".equals(openedDocument.getType());
	saver = new DocumentSaver(sf, this, openedDocument, isContent ? null : file, isContent ? file : null);

	verifyDocument();
}

protected void fileNew() {
	try {
		// Builds a new signed CAdES document from the current one; the New action is enabled only
		// when the open document is signed.
		CAdESDocumentHolder newDocument = CAdESDocumentHolder.createNewSignedDocument(sf, openedDocument);
		changeOpenedDocument(newDocument);
		verifyDocument();
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.newDoc");
	}
}

private void verifyDocument() throws LocalizedException, JAXBException, ParserConfigurationException {
	verifyDocument(null);
}

/**
 * Null options mean default verification; the result replaces verifyResult and refreshes the tree
 * and buttons in one step.
 */
private void verifyDocument(VerifyOptions options) throws LocalizedException, JAXBException, ParserConfigurationException {
	verifyResult = VerifyUtils.verifyDocumentToXml(sf, openedDocument, options);
	updateControls();
}

/**
 * The view methods below back debug-only menu items and return silently when there is nothing to
 * show.
 */
protected void viewVerifyResult() {
	if (verifyResult == null) {
		return;
	}
	JDialog viewXml = new DebugViewXml(this, sf, verifyResult.getDocument());
	viewXml.setVisible(true);
}

protected void viewParsedCertificates() {
	if (verifyResult == null) {
		return;
	}
	JDialog viewXml = new DebugViewXml(this, sf, verifyResult.getCertificates());
	viewXml.setVisible(true);
}

protected void viewVerifyDetails() {
	JDialog viewDetail = new DebugViewDetail(this, sf, documentInfo.getDetailText());
	viewDetail.setVisible(true);
}

protected void viewTreeDetails() {
	if (documentInfo.getBuiltTree() == null) {
		return;
	}
	JDialog viewXml = new DebugViewXml(this, sf, documentInfo.getBuiltTree());
	viewXml.setVisible(true);
}

/**
 * Writes the open document's DocumentInfo as XML to the chosen path exactly as typed, with no
 * extension added; the stream is closed even if serialization fails.
 */
protected void saveDetached() {
	try {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(new FileNameExtensionFilter("Xml files (*.xml)", "xml"));
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			OutputStream os = new FileOutputStream(file);
			try {
				new DocumentInfoSerializerXml().save(openedDocument.getInfo(), os);
			} finally {
				os.close();
			}
		}
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.save");
	}
}

/**
 * Mirrors fileOpen(File) but rebuilds the document from serialized DocumentInfo XML; the input
 * stream stays open until verification finishes and is then closed in finally.
 */
protected void loadDetached() {
	try {
		JFileChooser fc = new JFileChooser();
		fc.addChoosableFileFilter(new FileNameExtensionFilter("Xml files (*.xml)", "xml"));
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			InputStream is = new FileInputStream(file);
			try {
				DocumentInfo info = new DocumentInfoSerializerXml().load(is);
				openedDocument = DocumentHolderFactory.create(sf, info);
				boolean isContent = "type.any".equals(openedDocument.getType());
				saver = new DocumentSaver(sf, this, openedDocument, isContent ? null : file, isContent ? file : null);
			
				verifyDocument();
			} finally {
				is.close();
			}
		}
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.openDoc");
	}
}

protected void showOptions() {
	try {
		OptionsDialog options = new OptionsDialog(this, sf);
		options.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showOptions");
	}
}

protected void showSecurityOptions() {
	try {
		SecurityOptionsDialog options = new SecurityOptionsDialog(this, sf);
		options.setVisible(true);
		// Verification is repeated only when the dialog was confirmed and a document is loaded, so
		// the report reflects the new options.
		if (options.getModalResult() == javax.swing.JOptionPane.OK_OPTION && verifyResult != null) {
			verifyDocument();
		}
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showOptions");
	}
}

protected void showCertStore() {
	try {
		CertStoreManagerDialog storeman = new CertStoreManagerDialog(this, sf);
		storeman.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showCertstoreManager");
	}
}

protected void showTimestampAccounts() {
	try {
		TimestampAccountsDialog accounts = new TimestampAccountsDialog(this, sf);
		accounts.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showTimestampAccounts");
	}
}

protected void biosignActivate() {
	try {
		ActivationProfile ap = (ActivationProfile)sf.getService("biosign.ActivationProfile");
		// Non-null profile data means activation already happened, so the user must confirm before
		// activating again; No or closing the prompt aborts.
		if (ap.getData() != null) {
			int response = JOptionPane.showConfirmDialog(this,
				LocalizationRes.getString("msg.activatedConfirmation"),
				DefinesConst.getProductName(sf),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
			if (response != JOptionPane.YES_OPTION) {
				return;
			}
		}

		ActivationDialog dlg = new ActivationDialog(this, sf);
		dlg.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.biosignActivate");
	}
}

protected void smartcardConfig() {
	try {
		DevicesDialog devices = new DevicesDialog(this, sf);
		devices.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showSmartcardConfig");
	}

}

/**
 * Tree selection affects the countersign and view-certificate actions, so only the buttons are
 * refreshed, not the tree.
 */
public void onReportTreeSelected() {
	updateButtons();
}

private void updateControls() throws LocalizedException {
	documentInfo.updateReportTree(verifyResult);
	updateButtons();
}

private void updateButtons() {
	// Document menus and toolbars are hidden until a verification result exists; the panel shows a
	// lowered bevel border only while empty.
	GuiUtils.showControls(buildResult, verifyResult != null, "docMenu", "docToolbar", "closeToolbar");
	documentInfo.setBorder(verifyResult == null ? BorderFactory.createLoweredBevelBorder() :
		BorderFactory.createEmptyBorder());
	
	boolean canSaveDocument = false;
	boolean canSaveContent = false;
	boolean canNewDocument = false;
	if (openedDocument != null) {
		// Plain content can be saved only as content, never as a signed document; a container
		// allows Save Content only when it has content, and New only when it is signed.
		boolean isContent = "type.any".equals(openedDocument.getType());
		canSaveDocument = !isContent;
		canSaveContent = isContent || openedDocument.getContent() != null;
		canNewDocument = openedDocument.isSigned();
	}
	GuiUtils.enableControls(buildResult, openedDocument != null,
		"fileCloseDocAction", "fileSaveAndLaunchAction");
	GuiUtils.enableControls(buildResult, canSaveDocument,
		"fileSaveAction", "fileSaveAsAction");
	GuiUtils.enableControls(buildResult, canSaveContent,
		"fileSaveContentAction");
	GuiUtils.enableControls(buildResult, canNewDocument,
		"fileNewAction");
	
	// Without a verification result the signing actions keep their previous enabled state, but
	// their menus are hidden by the call above.
	if (verifyResult != null) {
		boolean haveSignatureHandler = false;
		// A NullPointerException from the lookup is treated the same as having no signature
		// handler, disabling every signing action.
		try {
			haveSignatureHandler = sf.getService(ServiceName.SignatureHandler) != null;
		} catch(NullPointerException ex) {
			
		}
		boolean canSign = haveSignatureHandler;
		boolean supportsCades = openedDocument.supportsSignType(SignatureType.CADES, false);
		boolean supportsCadesCounter = openedDocument.supportsSignType(SignatureType.CADES, true);
		boolean supportsPades = openedDocument.supportsSignType(SignatureType.PADES, false);
		boolean supportsBiosign = openedDocument.supportsSignType(SignatureType.BIOSIGN, false);
		boolean supportsXmlsign = openedDocument.supportsSignType(SignatureType.XADES, false);
		
		boolean canCounterSign = false;
		// Countersigning needs both CAdES countersign support and a selected tree node whose id is
		// "signer".
		if (supportsCadesCounter) {
			TreeItem item = documentInfo.getSelectedItem();
			if (item != null) {
				canCounterSign = "signer".equals(item.getId());
			}
		}
		
		ActivationProfile profile = (ActivationProfile)sf.getService("biosign.ActivationProfile");
		// Biometric signing stays disabled until activation data is present in the profile.
		boolean biosignActivated = profile.getData() != null;
		
		GuiUtils.enableControls(buildResult, canSign && supportsCades,
			"docSignAction");
		GuiUtils.enableControls(buildResult, canSign && canCounterSign,
			"docCountersignAction");
		GuiUtils.enableControls(buildResult, canSign && supportsPades,
			"docPdfsignAction");
		GuiUtils.enableControls(buildResult, canSign && supportsBiosign && biosignActivated,
			"docBiosignAction");
		GuiUtils.enableControls(buildResult, canSign && supportsXmlsign,
			"docXmlsignAction");
		GuiUtils.enableControls(buildResult, openedDocument.supportsTimestamping(),
			"docTimestampAction");
		GuiUtils.enableControls(buildResult, openedDocument.supportsEncryption(),
			"docRecipientsAction");
		
		boolean canViewCertificate = false;
		TreeItem item = documentInfo.getSelectedItem();
		if (item != null) {
			// DOM getAttribute returns an empty string for a missing attribute, so the empty check
			// is what decides; the action is enabled only for a node that references a
			// certificate.
			String refid = item.getNode().getAttribute("refid");
			canViewCertificate = refid != null && !"".equals(refid);
		}
		GuiUtils.enableControls(buildResult, canViewCertificate,
			"docViewcertAction");
	}
}

protected void signCades() {
	try {
		Signer signer = openedDocument.createSigner(SignatureType.CADES);
		commonSign(signer);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.sign");
	}
}

protected void countersignCades() {
	try {
		Signer signer = openedDocument.createSigner(SignatureType.CADES);
		SignaturePath path = ((SignatureParamsCades)signer.getParams()).getSignaturePath();
		// Walks up from the selected node through consecutive "signer" ancestors, prepending each
		// signid. For example, signer B nested in signer A yields B first, then A at the head,
		// giving the path [A, B]; the walk stops at the first non-signer parent.
		for (TreeItem item = documentInfo.getSelectedItem(); item != null && "signer".equals(item.getId()); item = item.getParent()) {
			path.addHead(item.getNode().getAttribute("signid"));
		}
		
		commonSign(signer);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.sign");
	}
}

protected void signPades() {
	try {
		Signer signer = openedDocument.createSigner(SignatureType.PADES);
		commonSign(signer);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.sign");
	}
}

protected void signBiometric() {
	try {
		Signer signer = openedDocument.createSigner(SignatureType.BIOSIGN);
		// The configurator runs first; if it throws, for instance on cancel, nothing is signed.
		// setupSignatureParams is passed false because the handler is chosen just below.
		configureSigner(signer);
		
		SignatureParamsBiosign params = (SignatureParamsBiosign)signer.getParams();
		setupSignatureParams(params, false);
		SigantureHandlerService signatureHandler;
		// Without CoSign signer info the signature is made locally; otherwise the CoSign protocol
		// handler is used.
		if (params.getCosignSignerInfo() == null) {
			signatureHandler = new LocalBiosignSigner();
		} else {
			signatureHandler = new CoSignBiosignSigner(new CoSignProtocolHandler(sf, params.getCosignSignerInfo()));
		}
		signatureHandler.setServiceFactory(sf);
		params.setSignatureHandler(signatureHandler.getSignatureHandler());
		
		SignatureInputDialog dlg = new SignatureInputDialog(this, sf, null);
		dlg.init(LocalizationRes.getString("signatureInput.statementTextBlock"),
			params.getLocation(),
			params.getSignerName(),
			params.isMustIncludeCurrentDateInSignatureImage());
		dlg.setVisible(true);
		// Cancelling the handwriting dialog ends the method before the signer runs, so the
		// document stays unchanged.
		if (dlg.getModalResult() != JOptionPane.OK_OPTION) {
			return;
		}

		params.setSignatureInfo(dlg.getSignature());
		params.setDebugExport(new BiosignDebugExport() {
			
			@Override
			public void exportSignatureBioDataToFile(Marshaller marshaller,
					BioSignSignatureDataExport exportData, BioSignBioData bioData,
					BufferedImage signatureImage) {
				int response = JOptionPane.showConfirmDialog(MainForm.this,
					LocalizationRes.getString("msg.confirmExportBiosign"),
					DefinesConst.getProductName(sf),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
				// JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK continues and
				// Cancel or closing the dialog skips the export.
				if (response != JOptionPane.YES_OPTION) {
					return;
				}
				
				JFileChooser fc = new JOverwritePromptFileChooser();
				if (openedFile != null) {
					// The suggested base name is the name part returned by
					// FileUtils.splitFileName, followed by "_biosign".
					fc.setSelectedFile(new File(FileUtils.splitFileName(openedFile).name + "_biosign"));
				}
				if (fc.showSaveDialog(MainForm.this) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				// One chosen base path produces three files: base.xml, base_bio.xml and base.png.
				// Errors here are reported without aborting the signature.
				try {
					File exportFile = fc.getSelectedFile();
					marshaller.marshal(exportData, new File(exportFile.getPath() + ".xml"));
					marshaller.marshal(bioData, new File(exportFile.getPath() + "_bio.xml"));
					ImageIO.write(signatureImage, "png", new File(exportFile.getPath() + ".png"));
				} catch(Throwable t) {
					GuiUtils.reportException(t, "errordesc.export");
				}
			}
		});
			
		signer.sign();
		applyNewSignature(params);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.sign");
	}
}

protected void signXades() {
	try {
		Signer signer = openedDocument.createSigner(SignatureType.XADES);
		commonSign(signer);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.sign");
	}
}

/**
 * The content name guessed by the saver is handed to the type-specific configurator, so saver must
 * be non-null; that holds whenever a document is open.
 */
private void configureSigner(Signer signer) throws Exception {
	SignerConfigurator configurator = SignerConfiguratorFactory.createConfigurator(signer.getType(), this, sf);
	SignerConfiguratorParams confParams = new SignerConfiguratorParams(saver.guessContentName());
	configurator.configure(signer, confParams);
}

/**
 * A signer may return a different holder, such as a new container; it is swapped in before the
 * document is marked changed and verified again.
 */
private void applyNewSignature(SignatureParams params) throws Exception {
	if (params.getDocument() != openedDocument) {
		changeOpenedDocument(params.getDocument());
	}
	openedDocument.markDocumentChanged(true);
	verifyDocument();
}

/**
 * Shared path for CAdES, countersign, PAdES and XAdES: configure, attach the service handler and
 * algorithm, sign, then apply.
 */
private void commonSign(Signer signer) throws Exception {
	configureSigner(signer);

	SignatureParams params = signer.getParams();
	setupSignatureParams(params, true);

	signer.sign();
	applyNewSignature(params);
}

/**
 * The new saver takes its first target from the document info's file name, if any, and keeps the
 * previous saver's save target as its last argument, so the old saver must still exist here.
 */
private void changeOpenedDocument(DocumentHolder document) {
	openedDocument = document;

	File saveTo = null;
	if (openedDocument.getInfo().getFileName() != null) {
		saveTo = new File(openedDocument.getInfo().getFileName());
	}

	saver = new DocumentSaver(sf, this, openedDocument, saveTo, saver.getSaveTo());
}

/**
 * Every signature uses SHA-256 with RSA and the watcher service; the handler from the service
 * factory is attached only when setupSignHandler is true.
 */
private void setupSignatureParams(SignatureParams params, boolean setupSignHandler) throws LocalizedException {
	if (setupSignHandler) {
		SigantureHandlerService signatureHanler = (SigantureHandlerService)sf.getService(ServiceName.SignatureHandler);
		params.setSignatureHandler(signatureHanler.getSignatureHandler());
	}
	params.setSignatureAlgor(PKCSObjectIdentifiers.sha256WithRSAEncryption);
	SignatureWatcherService watcher = (SignatureWatcherService)sf.getService(ServiceName.SignatureWatcherService);
	params.setSignatureWatcher(watcher);
}

/**
 * These delegate to saver and are reachable only while a document is open, since their actions are
 * disabled otherwise.
 */
protected void saveDoc() {
	saver.saveDoc();
}

protected void saveDocAs() {
	saver.saveDocAs();
}

protected void saveContent() {
	saver.saveContent();
}

protected void saveAndLaunch() {
	saver.saveAndLaunch();
}


protected void viewCertificate() {
	try {
		TreeItem item = documentInfo.getSelectedItem();
		String refid = item.getNode().getAttribute("refid");
		// Searches the whole verification XML for the element whose refid matches the selected
		// node; no match raises a localized error instead of opening the dialog.
		Node certref = findCertRef((Element)verifyResult.getDocument(), refid);
		if (certref == null) {
			throw new LocalizedException("error.findCertificate");
		}

		CertificateResult cert = new CertificateResult(certref, verifyResult.getCertificates());
		ViewCertDialog dlg = new ViewCertDialog(this, sf, cert);
		dlg.setVisible(true);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.showCert");
	}	
}

/**
 * If the user cancels the save prompt, the CancelException skips the reset and the document stays
 * open; otherwise all three document fields are cleared and the controls hide.
 */
protected void closeDocument() {
	try {
		checkDocumentChanged();

		saver = null;
		openedDocument = null;
		verifyResult = null;
		updateControls();
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.closeDoc");
	}
}

/**
 * Depth-first pre-order search that returns the first element, the parent itself included, whose
 * refid equals the argument; non-element children are skipped and null means no match.
 */
private static Element findCertRef(Element parent, String refid) {
	if (refid.equals(parent.getAttribute("refid"))) {
		return parent;
	}
	
	for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
		if (child.getNodeType() == Node.ELEMENT_NODE) {
			Element found = findCertRef((Element)child, refid);
			if (found != null) {
				return found;
			}
		}
	}
	return null;
}


protected void aboutBox() {
	AboutBox about = new AboutBox(this, sf);
	about.setVisible(true);
}

public String getOpenedFile() {
	return openedFile;
}

public void setOpenedFile(String openedFile) {
	this.openedFile = openedFile;
}

/**
 * Does nothing when no document is open or it is unchanged. Cancel or closing the prompt throws
 * CancelException, so the caller's operation stops in its catch. No discards the changes, and Yes
 * saves to the saver's current target.
 */
private void checkDocumentChanged() throws IOException, LocalizedException {
	if (openedDocument == null || !openedDocument.isDocumentChanged()) {
		return;
	}
	
	int value = JOptionPane.showConfirmDialog(this, buildResult.getResource("msg.saveModified"), DefinesConst.getProductName(sf),
		JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	if (value == JOptionPane.CANCEL_OPTION || value == JOptionPane.CLOSED_OPTION) {
		throw new CancelException();
	}
	if (value != JOptionPane.YES_OPTION) {
		return;
	}
	
	saver.saveDocument(saver.getSaveTo(), false, false);
}

/**
 * Same pattern as signing: configure, run, swap in a returned holder if it differs, mark changed
 * and verify again.
 */
protected void addTimestamp() {
	try {
		Timestamper timestamper = openedDocument.createTimestamper();
		ConfigureAddTimestampDialog configurator = new ConfigureAddTimestampDialog(this, sf);
		configurator.configure(timestamper);
	
		timestamper.timestamp();
		TimestampParams params = timestamper.getParams();
		if (params.getDocument() != openedDocument) {
			changeOpenedDocument(params.getDocument());
		}
		openedDocument.markDocumentChanged(true);
		verifyDocument();
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.timestamp");
	}
}

protected void verifyAtDate() {
	try {
		VerifyAtDateDialog dlg = new VerifyAtDateDialog(this, sf);
		dlg.setVisible(true);
		if (dlg.getModalResult() != JOptionPane.OK_OPTION) {
			return;
		}
		
		// Re-verifies at the date and time the user picked; the document itself is not changed.
		VerifyOptions options = new VerifyOptions(dlg.getVerifyAtDateTime(), null);
		verifyDocument(options);
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.verify");
	}
}

protected void manageRecipients() {
	try {
		// After the recipients are configured, the document is encrypted and then handled like a
		// new signature: swap the holder if needed, mark it changed, verify again.
		Encryptor encryptor = openedDocument.createEncryptor();
		EncryptParams params = encryptor.getParams();
		
		EncryptorConfigurator configurator = EncryptorConfiguratorFactory.createConfigurator(params, this, sf);
		configurator.configure();
		
		encryptor.encrypt();
		if (params.getDocument() != openedDocument) {
			changeOpenedDocument(params.getDocument());
		}
		openedDocument.markDocumentChanged(true);
		verifyDocument();
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.manageRecipients");
	}
}

/**
 * Only the first dropped file is opened and the rest are ignored; a null or empty drop does
 * nothing, and unsaved changes are handled before opening.
 */
public void filesDropped(File[] files) {
	try {
		if (files != null && files.length > 0) {
			checkDocumentChanged();
			fileOpen(files[0]);
		}
	} catch(Throwable t) {
		GuiUtils.reportException(t, "errordesc.openDoc");
	}
}


}
