package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.chooseFile;
import static it.torriro.testsupport.SwingTestSupport.closeReportedError;
import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForComponent;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.biosign.activation.ActivationProfile;
import it.torriro.biosign.activation.ActivationProfileData;
import it.torriro.biosign.gui.SignatureInputDialog;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.main2.sign.BiosignConfigDialog;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.stubs.net.CoSignServer;
import it.torriro.testsupport.CoSignOptions;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.TestCerts;
import it.torriro.testsupport.TestDocuments;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/**
 * Biometric signing as MainForm.signBiometric runs it, behind the activation: the test puts its own activation
 * profile data in place (ActivationProfile.store), the signer fills BiosignConfigDialog, signs with the mouse
 * through JPen in SignatureInputDialog, and SignerBiosign writes a PAdES signature that carries the ISO 19794-7
 * data, encrypted for the profile's encryption certificate, and the signature metadata. The saved PDF verifies.
 */
class BiometricSigningTest {

	private static final String P = "biosignOptions.";

	@TempDir
	Path dir;

	private ProgramServices services;
	private SettingsModifable settings;
	private MainForm form;
	private KeyCert encryption;
	private X509Certificate signerCert;
	private File pdf;

	@BeforeEach
	void openThePdfBehindTheActivation() throws Exception {
		services = ProgramServices.assemble();
		settings = services.sf.getService(ServiceName.Settings);
		settings.setProperty2(P, "deviceType", "JPen.Mouse");
		form = onEdt(() -> new MainForm(services.sf, services));
		// what the window runs when it opens: the services after the window, and the stored activation profile (none)
		onEdt(() -> { form.initialize(); return null; });
		KeyCert signing = TestCerts.selfSigned("Biosign workstation");
		signerCert = new JcaX509CertificateConverter().getCertificate(signing.cert);
		encryption = TestCerts.selfSigned("Biosign escrow");
		ActivationProfileData data = new ActivationProfileData();
		data.setSigningKey(signing.keys.getPrivate());
		data.setSigningKeyCert(new CertificateEx(signing.cert.getEncoded()));
		data.getEncryptionCertLevels().add(List.of(new CertificateEx(encryption.cert.getEncoded())));
		((ActivationProfile) services.sf.getService(ActivationProfile.NAME)).store(new byte[0], data);

		pdf = dir.resolve("contract.pdf").toFile();
		Files.write(pdf.toPath(), TestDocuments.pdf("Contract"));
		onEdt(() -> { form.filesDropped(new File[] { pdf }); return null; });
	}

	@AfterEach
	void close() throws Exception {
		Files.deleteIfExists(Path.of(settings.getSettingsDir(), "BioSign_activation.dat"));
		settings.setProperty2(P, "useRemoteSignature", "false");
		settings.setProperty2(null, "debugBiosignExport", "false");
		onEdt(() -> { form.dispose(); return null; });
	}

	@Test
	void aSignatureDrawnWithTheMouseSignsThePdfWhichThenVerifies() throws Exception {
		assertTrue(onEdt(() -> ((javax.swing.Action) form.buildResult.get("docBiosignAction")).isEnabled()));
		CountDownLatch signing = onEventThread(form::signBiometric);
		configure(false);
		SignatureInputDialog capture = waitForWindow(SignatureInputDialog.class);
		// OK with nothing drawn is refused and the capture goes on
		click(capture, "okButton");
		assertTrue(closeReportedError().contains("The signature is empty"));
		assertTrue(onEdt(capture::isShowing));
		draw(capture);
		click(capture, "okButton");

		await(signing);
		String signed = saved();
		// the metadata in clear: the capture device and the hash of the ISO data
		Matcher metadata = Pattern.compile("/BioSign\\.SignatureMetadataXml \\((<\\?xml.*?bioSignMetadata>)\\)", Pattern.DOTALL).matcher(signed);
		assertTrue(metadata.find());
		assertTrue(metadata.group(1).contains("model>Mouse</") && metadata.group(1).contains("bioDataIsoHash"), metadata.group(1));
		String bioData = decryptBioData(signed);
		assertTrue(bioData.contains("signerName>Mario Rossi</"), bioData);
		// the ISO 19794-7 record: after its CBEFF header, the "SMD" format of version " 00"
		Matcher iso = Pattern.compile("<(?:\\w+:)?bioData [^>]*>([^<]+)<").matcher(bioData);
		assertTrue(iso.find(), bioData);
		assertTrue(new String(Base64.getMimeDecoder().decode(iso.group(1)), StandardCharsets.ISO_8859_1).contains("SMD\0 00\0"));
		assertTrue(verifiesTrusting(signerCert).contains("Biosign workstation"));
	}

	@Test
	void throughTheCoSignServerTheSignatureHasTheRemoteProfilesCertificate() throws Exception {
		try (CoSignServer server = new CoSignServer(CoSignOptions.ADMIN, CoSignOptions.ADMIN_PASSWORD)) {
			server.start(0);
			settings.setProperty2(P, "useRemoteSignature", "true");
			CoSignOptions.set(settings, server);
			CountDownLatch signing = onEventThread(form::signBiometric);
			configure(true);
			SignatureInputDialog capture = waitForWindow(SignatureInputDialog.class);
			draw(capture);
			click(capture, "okButton");

			await(signing);
			String signed = saved();
			decryptBioData(signed);
			assertTrue(verifiesTrusting(server.getCa()).contains("Mario Rossi"));
		}
	}

	@Test
	void theDebugExportWritesTheCapturedDataInsteadOfSigning() throws Exception {
		settings.setProperty2(null, "debugBiosignExport", "true");
		CountDownLatch signing = onEventThread(form::signBiometric);
		configure(false);
		SignatureInputDialog capture = waitForWindow(SignatureInputDialog.class);
		draw(capture);
		click(capture, "okButton");
		JOptionPane confirm = waitForComponent(JOptionPane.class);
		onEdt(() -> { confirm.setValue(JOptionPane.OK_OPTION); return null; });
		chooseFile(dir.resolve("export").toFile());
		await(signing);

		assertTrue(Files.readString(dir.resolve("export.xml")).contains("model>Mouse</"));
		String bioData = Files.readString(dir.resolve("export_bio.xml"));
		assertTrue(bioData.contains("signerName>Mario Rossi</") && bioData.contains("format=\"ISO 19794-7 Full\""), bioData);
		assertTrue(Files.size(dir.resolve("export.png")) > 0);
		assertEquals(TestDocuments.pdf("Contract").length, pdf.length(), "nothing signed");
	}

	/** Starts a window action on the event thread, as a click does; the latch opens when it has returned. */
	private static CountDownLatch onEventThread(Runnable action) {
		CountDownLatch done = new CountDownLatch(1);
		EventQueue.invokeLater(() -> {
			action.run();
			done.countDown();
		});
		return done;
	}

	/**
	 * Waits for an action to end. Verifying, the program offers to download the trusted list (none yet): the user
	 * declines, trust comes from the user's certificate store. An error reported fails the test.
	 */
	private static void await(CountDownLatch action) throws Exception {
		for (int i = 0; i < 1200 && !action.await(50, TimeUnit.MILLISECONDS); i++) {
			for (Window window : onEdt(Window::getWindows)) {
				if (window instanceof ExceptionDialog && window.isShowing())
					throw new AssertionError(onEdt(() -> find(window, "message", JEditorPane.class).getText()));
				if (window instanceof ExplainDialog && window.isShowing())
					onEdt(() -> { find(window, "cancelButton", JButton.class).doClick(); return null; });
			}
		}
		assertEquals(0, action.getCount());
	}

	private void configure(boolean remote) throws Exception {
		BiosignConfigDialog config = waitForWindow(BiosignConfigDialog.class);
		onEdt(() -> {
			find(config, "name", JTextField.class).setText("Mario Rossi");
			find(config, "location", JTextField.class).setText("Roma");
			if (remote) {
				find(config, "useRemoteSignature", JCheckBox.class).doClick();
				find(config, "cosignFirstName", JTextField.class).setText("Mario");
				find(config, "cosignLastName", JTextField.class).setText("Rossi");
				find(config, "cosignFiscalCode", JTextField.class).setText("RSSMRA80A01H501U");
			}
			return null;
		});
		click(config, "okButton");
	}

	/** A stroke with the mouse on the drawing canvas, as AWT delivers it. */
	private static void draw(SignatureInputDialog capture) throws Exception {
		onEdt(() -> {
			JPanel canvas = find(capture, "signatureDrawingCanvas", JPanel.class);
			long t = System.currentTimeMillis();
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 20, 40, 1, false, MouseEvent.BUTTON1));
			for (int i = 1; i <= 30; i++) {
				canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, t + 10 * i, InputEvent.BUTTON1_DOWN_MASK,
						20 + 8 * i, 40 + (int) (20 * Math.sin(i / 3.0)), 0, false, MouseEvent.NOBUTTON));
			}
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, t + 320, 0, 260, 40, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Saves the signed document over the opened file, as File > Save does, and returns its bytes. */
	private String saved() throws Exception {
		CountDownLatch saving = onEventThread(form::saveDoc);
		// "replace the file?": yes (answered on the event thread, after the pane has reset its value on showing)
		JOptionPane replace = waitForComponent(JOptionPane.class);
		onEdt(() -> { replace.setValue(JOptionPane.YES_OPTION); return null; });
		await(saving);
		return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
	}

	private String decryptBioData(String signed) throws Exception {
		Matcher hex = Pattern.compile("/BioSign\\.BioEncryptedPkcs7\\s*<([0-9A-Fa-f]+)>").matcher(signed);
		assertTrue(hex.find());
		RecipientInformation recipient = new CMSEnvelopedData(Hex.decode(hex.group(1))).getRecipientInfos().getRecipients().iterator().next();
		return new String(recipient.getContent(new JceKeyTransEnvelopedRecipient(encryption.keys.getPrivate()).setProvider("BC")), StandardCharsets.UTF_8);
	}

	/**
	 * The saved PDF, opened again in the window (MainForm.fileOpen(File) → VerifyUtils.verifyDocumentToXml), has one
	 * biometric PAdES signature, intact, whose certificate is valid with trust from the user's store.
	 *
	 * @return	the signer's subject
	 */
	private String verifiesTrusting(X509Certificate signerOrCa) throws Exception {
		CertStoreCollection stores = (CertStoreCollection) services.sf.getService(ServiceName.CertStoreManager);
		stores.getStore(CertStoreType.TYPE_LOCAL).add(ObjectTypes.cert, new CertificateEx(signerOrCa.getEncoded()));
		await(onEventThread(() -> form.filesDropped(new File[] { pdf })));
		Field verifyResult = MainForm.class.getDeclaredField("verifyResult");
		verifyResult.setAccessible(true);
		DocumentResult result = onEdt(() -> (DocumentResult) verifyResult.get(form));
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return "http://www.torriro.it/jdigitalsign/verifyResult";
			}

			public String getPrefix(String uri) {
				return null;
			}

			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
		Node document = result.getDocument();
		assertEquals("1", xpath.evaluate("count(//v:signerpades)", document));
		assertEquals("biometric", xpath.evaluate("//v:signerpades/v:properties/v:property[@id='signature.form']/@value", document));
		assertEquals("ok", xpath.evaluate("//v:signerpades/v:validations/@result", document));
		assertEquals("ok", xpath.evaluate("//v:signature/v:certref/v:validations/@result", document));
		assertNotEquals("error", xpath.evaluate("//v:signature/@result", document));
		String certid = xpath.evaluate("//v:signature/v:certref/@certid", document);
		return xpath.evaluate("//v:certificate[@certid='" + certid + "']/v:properties/v:property[@id='cert.subject.parsed']/@value",
				result.getCertificates());
	}

	private static void click(java.awt.Window window, String button) {
		EventQueue.invokeLater(() -> find(window, button, JButton.class).doClick());
	}
}
