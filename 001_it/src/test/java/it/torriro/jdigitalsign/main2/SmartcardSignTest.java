package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.whenShown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import it.torriro.jdigitalsign.crypt2.signers.sunp11.SunPkcs11SignerServiceOneTime;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.crypt2.store.itf.StoreEx;
import it.torriro.jdigitalsign.main2.sign.CadesConfigDialog;
import it.torriro.jdigitalsign.main2.sign.PadesConfigDialog;
import it.torriro.jdigitalsign.main2.sign.XadesConfigDialog;
import it.torriro.jdigitalsign.main2.xmlinfo.TreeItem;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;
import it.torriro.stubs.net.StandInCertificates;
import it.torriro.stubs.net.TimestampServer;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.SoftHsm;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Signing with the SoftHSM2 token from the main window, through MainForm's handlers as the menu calls them:
 * the config dialog, the PIN (GuiProvider) and the key choice (GuiKeySelector) are answered as a user does;
 * what is saved is then checked against the signer's certificate.
 */
class SmartcardSignTest {

	private static ProgramServices services;
	private static MainForm form;
	private static KeyCert signer;
	private static File dir;
	/** The file the last save proposed */
	private static File proposed;
	private static volatile boolean declining = true;

	@BeforeAll
	static void openMainWindow() throws Exception {
		signer = SoftHsm.signer();
		services = ProgramServices.assemble();
		form = onEdt(() -> new MainForm(services.sf, services));
		onEdt(() -> {
			form.setVisible(true);
			return null;
		});
		for (int i = 0; i < 200 && !has(ServiceName.SignatureHandler); i++) {
			Thread.sleep(50);
		}
		dir = Files.createTempDirectory("smartcard-sign").toFile();
		trust(SoftHsm.ca().cert.getEncoded());
		// the trusted list is not downloaded: the user answers no whenever verifying asks for it
		Thread decline = new Thread(() -> {
			while (declining) {
				try {
					onEdt(() -> {
						for (Window window : Window.getWindows()) {
							if (window instanceof ExplainDialog && window.isShowing()) {
								click(window, "cancelButton");
							}
						}
						return null;
					});
					Thread.sleep(100);
				} catch (Exception ex) {
					return;
				}
			}
		});
		decline.setDaemon(true);
		decline.start();
	}

	@AfterAll
	static void closeMainWindow() throws Exception {
		declining = false;
		onEdt(() -> {
			form.dispose();
			return null;
		});
	}

	@Test
	void cadesSignatureTakesACountersignatureButNoSecondSignatureWithTheSameCertificate() throws Exception {
		File file = write("contract.txt", "contract text".getBytes(StandardCharsets.UTF_8));
		run(() -> form.filesDropped(new File[] { file }));
		sign(form::signCades, CadesConfigDialog.class, SoftHsm.PIN);
		select("signer");
		sign(form::countersignCades, CadesConfigDialog.class, SoftHsm.PIN);
		File p7m = save(form::saveDocAs, "contract.txt.p7m");

		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(p7m.toPath()));
		assertArrayEquals(Files.readAllBytes(file.toPath()), (byte[])cms.getSignedContent().getContent());
		SignerInformation top = only(cms.getSignerInfos().getSigners());
		assertValid(top);
		assertValid(only(top.getCounterSignatures().getSigners()));

		// opened again, the countersignature is reported under its signer
		List<TreeItem> signers = reopen(p7m);
		assertEquals(2, signers.size());
		assertTrue(signers.get(1).getParent() == signers.get(0), "the countersigner is under its signer");

		assertReported("error.alreadySugned", refused(form::signCades, CadesConfigDialog.class, SoftHsm.PIN));
	}

	@Test
	void aWrongPinIsReported() throws Exception {
		File file = write("note.txt", "note".getBytes(StandardCharsets.UTF_8));
		run(() -> form.filesDropped(new File[] { file }));
		assertReported("error.smartcardPin", refused(form::signCades, CadesConfigDialog.class, "0000"));
	}

	@Test
	void pdfTakesAVisibleSignatureWithATimestampInTheReservedSpace() throws Exception {
		KeyPair tsaKeys = StandInCertificates.newKeyPair();
		X509Certificate tsaCert = StandInCertificates.issue("CN=Test TSA", tsaKeys.getPublic(), null, tsaKeys.getPrivate(),
				StandInCertificates.nextSerial(),
				new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
		trust(tsaCert.getEncoded());
		TimestampServer tsa = new TimestampServer(tsaKeys.getPrivate(), tsaCert);
		tsa.start(0);
		SettingsModifable settings = services.sf.getService(ServiceName.Settings);
		SettingsTimestamp accounts = (SettingsTimestamp)settings.getChildSettings("SettingsTimestamp");
		Server account = new Server();
		account.setName("Test TSA");
		account.setProto("Specifiche RFC3161");
		account.setValue(tsa.getUrl());
		account.setHash("sha256");
		accounts.getServers().getServer().add(0, account);
		try {

			File file = write("form.pdf", pdf());
			run(() -> form.filesDropped(new File[] { file }));
			CompletableFuture<Void> configured = whenShown(PadesConfigDialog.class, dlg -> {
				find(dlg, "commonName", AbstractButton.class).setSelected(true);
				String[] corner = { "x1", "20", "y1", "250", "x2", "100", "y2", "280" };
				for (int i = 0; i < corner.length; i += 2) {
					JTextField field = find(dlg, corner[i], JTextField.class);
					field.setText(corner[i + 1]);
					field.postActionEvent();
				}
				find(dlg, "timestampRadio", AbstractButton.class).doClick();
				find(dlg, "timestampAccount", JComboBox.class).setSelectedIndex(0);
				click(dlg, "okButton");
			});
			sign(form::signPades, null, SoftHsm.PIN);
			configured.join();
			File signed = save(form::saveDocAs, "form-signed.pdf");

			byte[] pdf = Files.readAllBytes(signed.toPath());
			String text = new String(pdf, StandardCharsets.ISO_8859_1);
			Matcher range = Pattern.compile("/ByteRange\\s*\\[\\s*(\\d+)\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)\\s*\\]").matcher(text);
			assertTrue(range.find());
			int[] r = new int[4];
			for (int i = 0; i < 4; i++) {
				r[i] = Integer.parseInt(range.group(i + 1));
			}
			assertEquals(pdf.length, r[2] + r[3]);
			ByteArrayOutputStream signedBytes = new ByteArrayOutputStream();
			signedBytes.write(pdf, r[0], r[1]);
			signedBytes.write(pdf, r[2], r[3]);
			String contents = text.substring(r[1] + 1, r[2] - 1);
			ContentInfo info = ContentInfo.getInstance(new ASN1InputStream(Hex.decode(contents)).readObject());
			SignerInformation si = only(new CMSSignedData(new CMSProcessableByteArray(signedBytes.toByteArray()), info)
					.getSignerInfos().getSigners());
			assertValid(si);
			TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(
					si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(si.getSignature()), token.getTimeStampInfo().getMessageImprintDigest());
			// the widget covers the chosen area (in mm from the bottom left of an A4 page) and shows the signer's name
			Matcher rect = Pattern.compile("/Rect\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]").matcher(text);
			assertTrue(rect.find());
			float[] mm = { 20, 250, 100, 280 };
			for (int i = 0; i < 4; i++) {
				assertEquals(mm[i] * 72 / 25.4, Float.parseFloat(rect.group(i + 1)), 10, "corner " + i);
			}
			assertTrue(text.contains("Test Signer) Tj"), "the appearance shows the signer's name");
			// valid, with no warning: the signing time is in the signature dictionary, not in the CMS
			assertEquals(1, reopen(signed).size());
		} finally {
			tsa.stop();
			accounts.getServers().getServer().remove(account);
			// the next signatures take the signing time again, as the panel starts
			settings.setProperty2("timeRef.", "signingTimeRadio", "true");
			settings.setProperty2("timeRef.", "timestampRadio", "false");
		}
	}

	@Test
	void xmlTakesAXadesBesSignatureWithTheOneTimeHandler() throws Exception {
		SettingsModifable settings = services.sf.getService(ServiceName.Settings);
		settings.setProperty2(null, "signatureHandler", "onetime");
		services.postInitializeServiceFactory(services.sf);
		try {
			assertTrue(services.sf.getService(ServiceName.SignatureHandler) instanceof SunPkcs11SignerServiceOneTime);
			File file = write("order.xml", "<order><item>paper</item></order>".getBytes(StandardCharsets.UTF_8));
			run(() -> form.filesDropped(new File[] { file }));
			sign(form::signXades, XadesConfigDialog.class, SoftHsm.PIN);
			File signed = save(form::saveDocAs, "order-signed.xml");

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document xml = dbf.newDocumentBuilder().parse(signed);
			NodeList all = xml.getElementsByTagNameNS("*", "*");
			for (int i = 0; i < all.getLength(); i++) {
				Element element = (Element)all.item(i);
				if (element.hasAttribute("Id")) {
					element.setIdAttribute("Id", true);
				}
			}
			Element signature = (Element)xml.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
			assertNotNull(xml.getElementsByTagNameNS("*", "SignedProperties").item(0), "XAdES qualifying properties");
			XMLSignature dsig = XMLSignatureFactory.getInstance("DOM")
					.unmarshalXMLSignature(new DOMValidateContext(signer.keys.getPublic(), signature));
			assertTrue(dsig.validate(new DOMValidateContext(signer.keys.getPublic(), signature)));
			assertEquals(1, reopen(signed).size());
		} finally {
			settings.setProperty2(null, "signatureHandler", "");
			services.postInitializeServiceFactory(services.sf);
		}
	}

	@Test
	void newSaveSaveAsSaveContentAndClose() throws Exception {
		File file = write("data.txt", "data".getBytes(StandardCharsets.UTF_8));
		run(() -> form.filesDropped(new File[] { file }));
		sign(form::signCades, CadesConfigDialog.class, SoftHsm.PIN);
		// closing a changed document asks first; cancel keeps it open
		answer(JOptionPane.CANCEL_OPTION, form::closeDocument);
		assertTrue(items("signer").size() == 1);

		// save proposes the content's name with .p7m; a second save replaces it after asking
		File p7m = save(form::saveDoc, null);
		assertEquals(new File(dir, "data.txt.p7m").getCanonicalFile(), p7m.getCanonicalFile());
		answer(JOptionPane.YES_OPTION, form::saveDoc);
		assertEquals(1, new CMSSignedData(Files.readAllBytes(p7m.toPath())).getSignerInfos().size());
		// the content is proposed next to it under its own name
		File content = save(form::saveContent, "data-content.txt");
		assertEquals(file.getCanonicalFile(), proposed.getCanonicalFile());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(content.toPath()));

		// a new signed document around the opened one: once signed, it holds the saved p7m
		run(form::fileNew);
		sign(form::signCades, CadesConfigDialog.class, SoftHsm.PIN);
		File wrapped = save(form::saveDocAs, "wrapped.p7m");
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(wrapped.toPath()));
		assertValid(only(cms.getSignerInfos().getSigners()));
		assertArrayEquals(Files.readAllBytes(p7m.toPath()), (byte[])cms.getSignedContent().getContent());

		run(form::closeDocument);
		assertFalse(((Component)form.buildResult.get("docMenu")).isVisible());
	}

	/** Imports a certificate into the user's store, as the certificate store manager imports and saves it */
	private static void trust(byte[] certificate) throws Exception {
		CertStoreManagerBase manager = services.sf.getService(ServiceName.CertStoreManager);
		SerializableStore local = (SerializableStore)manager.getStore(CertStoreType.TYPE_LOCAL);
		((StoreEx)local).add(ObjectTypes.cert, new CertificateEx(certificate));
		local.saveAs(local.getDefaultPath());
	}

	/** Runs a signing handler, answering its config dialog (if a type is given) and the PIN; fails on any error */
	private static void sign(Runnable handler, Class<? extends Window> config, String pin) throws Exception {
		CompletableFuture<Void> configured = config == null ? null : whenShown(config, dlg -> click(dlg, "okButton"));
		CompletableFuture<Void> pinned = pin(pin);
		run(handler);
		if (configured != null) {
			configured.join();
		}
		pinned.join();
	}

	/** Runs a signing handler expected to fail, and returns the message the program reports */
	private static String refused(Runnable handler, Class<? extends Window> config, String pin) throws Exception {
		StringBuilder message = new StringBuilder();
		CompletableFuture<Void> reported = whenShown(ExceptionDialog.class, dlg -> {
			JEditorPane pane = find(dlg, "message", JEditorPane.class);
			message.append(pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
			click(dlg, "okButton");
		});
		sign(handler, config, pin);
		reported.join();
		return message.toString();
	}

	private static CompletableFuture<Void> pin(String pin) {
		return whenShown(UserPasswordDialog.class, dlg -> {
			find(dlg, "pwdPassword", JPasswordField.class).setText(pin);
			click(dlg, "okButton");
		});
	}

	/** Runs a save handler, choosing the given file name in dir (null: the one proposed); returns the file */
	private static File save(Runnable handler, String name) throws Exception {
		File[] chosen = new File[1];
		CompletableFuture<Void> saved = whenShown(JFileChooser.class, chooser -> {
			proposed = chooser.getSelectedFile();
			if (name != null) {
				chooser.setSelectedFile(new File(dir, name));
			}
			chosen[0] = chooser.getSelectedFile();
			chooser.approveSelection();
		});
		run(handler);
		saved.join();
		assertTrue(chosen[0].isFile(), chosen[0] + " written");
		return chosen[0];
	}

	/** Runs a handler, answering the confirmation it asks with the given option */
	private static void answer(int option, Runnable handler) throws Exception {
		CompletableFuture<Void> answered = whenShown(JOptionPane.class, pane -> pane.setValue(option));
		run(handler);
		answered.join();
	}

	/** Runs a MainForm handler on the event thread and waits (up to a minute) for it to return */
	private static void run(Runnable handler) throws Exception {
		FutureTask<Void> task = new FutureTask<Void>(handler, null);
		EventQueue.invokeLater(task);
		try {
			task.get(60, TimeUnit.SECONDS);
		} catch (TimeoutException ex) {
			List<String> open = new ArrayList<String>();
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					JEditorPane message = find(window, "message", JEditorPane.class);
					JOptionPane pane = find(window, JOptionPane.class);
					open.add(window.getClass().getSimpleName() + (message == null ? "" : ": " + message.getText())
							+ (pane == null ? "" : ": " + pane.getMessage()));
				}
			}
			fail("the handler still waits; showing: " + open);
		}
	}

	/** Opens a signed file as dropped on the window; returns the signers reported, each checked valid ("ok") */
	private static List<TreeItem> reopen(File file) throws Exception {
		run(() -> form.filesDropped(new File[] { file }));
		List<TreeItem> signers = items("signer");
		for (TreeItem item : signers) {
			assertEquals("ok", item.getResult(), item.getTitle());
		}
		return signers;
	}

	/** The report tree's items of the given id, in tree order */
	private static List<TreeItem> items(String id) throws Exception {
		return onEdt(() -> {
			List<TreeItem> found = new ArrayList<TreeItem>();
			JTree tree = form.documentInfo.getReportTree();
			collect((DefaultMutableTreeNode)tree.getModel().getRoot(), id, found);
			return found;
		});
	}

	private static void collect(DefaultMutableTreeNode node, String id, List<TreeItem> found) {
		if (node.getUserObject() instanceof TreeItem && id.equals(((TreeItem)node.getUserObject()).getId())) {
			found.add((TreeItem)node.getUserObject());
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			collect((DefaultMutableTreeNode)node.getChildAt(i), id, found);
		}
	}

	/** Selects the first report tree item of the given id */
	private static void select(String id) throws Exception {
		onEdt(() -> {
			JTree tree = form.documentInfo.getReportTree();
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				Object item = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
				if (id.equals(((TreeItem)item).getId())) {
					tree.setSelectionPath(path);
					return null;
				}
			}
			throw new AssertionError("no " + id + " in the report");
		});
	}

	private static void assertReported(String key, String message) {
		assertTrue(message.endsWith(LocalizationRes.getString(key)), message);
	}

	private static void assertValid(SignerInformation info) throws Exception {
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signer.cert)));
	}

	private static <T> T only(java.util.Collection<T> items) {
		assertEquals(1, items.size());
		return items.iterator().next();
	}

	private static void click(Component root, String name) {
		find(root, name, JButton.class).doClick();
	}

	private static File write(String name, byte[] data) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}

	private static boolean has(ServiceName name) {
		try {
			return services.sf.getService(name) != null;
		} catch (NullPointerException ex) {
			return false;
		}
	}

	/** A one-page PDF */
	private static byte[] pdf() {
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}
}
