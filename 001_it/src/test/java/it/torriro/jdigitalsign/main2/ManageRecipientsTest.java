package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForComponent;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.cades.EncryptionAlgorithm;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.main2.cert.CertStoreTableModel;
import it.torriro.jdigitalsign.main2.cert.ParsedCertificate;
import it.torriro.jdigitalsign.main2.encrypt.EditRecipientsDialog;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.SoftHsm;
import it.torriro.testsupport.TestCerts;
import it.torriro.testsupport.TestCerts.KeyCert;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Document / Recipients (MainForm.manageRecipients → EditRecipientsDialog → EncryptorCades) and decryption
 * on open with the key on the SoftHSM token, as a user goes through the windows.
 */
class ManageRecipientsTest {

	private static final byte[] CONTENT = "contract text".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path dir;

	private MainForm form;

	/** @param handler	the setting signatureHandler: the SunPKCS11 provider's Cipher, or raw PKCS#11 calls ("onetime") */
	@ParameterizedTest
	@ValueSource(strings = { "", "onetime" })
	void signedDocumentEncryptedToTheTokenReopensAsItWasAndToAKeyNotOnTheTokenIsNotDecryptable(String handler) throws Exception {
		KeyCert mine = TestCerts.selfSigned("Recipient on the token", KeyUsage.keyEncipherment);
		KeyCert outsider = TestCerts.selfSigned("Recipient elsewhere", KeyUsage.keyEncipherment);
		SoftHsm.putKey("recipient", mine.keys.getPrivate(), mine.cert);
		// its certificate is on the token (listed as a smartcard certificate), its key is not
		SoftHsm.putCertificate("outsider", outsider.cert);
		ProgramServices services = ProgramServices.assemble();
		SettingsForGui settings = services.sf.getService(ServiceName.Settings);
		// as Tools / Options / General saves it (the panel's name is the prefix)
		settings.setProperty2("generalOptions.", "encryptionType", EncryptionAlgorithm.AES128_CBC.getOid().getId());
		settings.setProperty2("", "signatureHandler", handler);
		Module module = new Module();
		module.setName("SoftHSM");
		module.setValue(SoftHsm.LIBRARY);
		((SettingsDevices)settings.getChildSettings("SettingsDevices")).getModules().getModule().add(module);
		File signed = dir.resolve("contract.txt.p7m").toFile();
		Files.write(signed.toPath(), signedDocument());

		form = onEdt(() -> new MainForm(services.sf, services));
		try {
			onEdt(() -> { form.setVisible(true); return null; });
			waitUntil(() -> services.sf.getServiceRaw(ServiceName.DecryptionHandler.name()) != null);
			open(signed, false);
			SignerInformation signature = signature();

			editRecipients(dlg -> addFromSmartcard(dlg, mine, outsider), false);
			File p7e = save("contract.txt.p7e");
			EnvelopedData envelope = EnvelopedData.getInstance(ContentInfo.getInstance(Files.readAllBytes(p7e.toPath())).getContent());
			assertEquals(CMSAlgorithm.AES128_CBC, envelope.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm());
			assertEquals(2, envelope.getRecipientInfos().size());

			open(p7e, true);
			DocumentHolder doc = field("openedDocument");
			assertTrue(doc.isEncrypted() && !doc.isFailedToDecrypt());
			assertArrayEquals(CONTENT, doc.getContent().getBytes(null));
			assertArrayEquals(signature.getSignature(), signature().getSignature());
			// the outsider's certificate is only on the token, not in any store: an unknown recipient
			assertEquals(1, report("recipient/certref"));
			assertEquals(1, report("recipient/validations/validation[@id='validation.cms_unknownRecipient']"));

			// all recipients removed (the unknown one too, after a question): no longer encrypted
			editRecipients(dlg -> {
				JTable recipients = find(dlg, "recipientsTable", JTable.class);
				recipients.selectAll();
				find(dlg, "deleteRecipient", JButton.class).doClick();
				return null;
			}, true);
			File plain = save("contract-plain.txt.p7m");
			assertEquals(CMSObjectIdentifiers.signedData, ContentInfo.getInstance(Files.readAllBytes(plain.toPath())).getContentType());

			editRecipients(dlg -> addFromSmartcard(dlg, outsider), false);
			File other = save("contract-other.txt.p7e");
			open(other, true);
			doc = field("openedDocument");
			assertTrue(doc.isFailedToDecrypt());
			assertEquals(1, report("recipients/validations/validation[@id='error.smartNoKeyToDecrypt']"));

			// a document that is not CMS: encrypted as it is
			File text = dir.resolve("notes.txt").toFile();
			Files.write(text.toPath(), CONTENT);
			open(text, false);
			editRecipients(dlg -> addFromSmartcard(dlg, mine), false);
			File notes = save("notes.txt.p7e");
			open(notes, true);
			doc = field("openedDocument");
			assertTrue(doc.isEncrypted() && !doc.isFailedToDecrypt() && !doc.isSigned());
			assertArrayEquals(CONTENT, doc.getContent().getBytes(null));
		} finally {
			onEdt(() -> { form.dispose(); return null; });
		}
	}

	private static byte[] signedDocument() throws Exception {
		KeyCert signer = TestCerts.selfSigned("Signer", KeyUsage.nonRepudiation);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(signer.keys.getPrivate()), signer.cert));
		gen.addCertificate(signer.cert);
		return gen.generate(new CMSProcessableByteArray(CONTENT), true).getEncoded();
	}

	private SignerInformation signature() throws Exception {
		DocumentHolder doc = field("openedDocument");
		return ((CMSSignedDataEx)doc.getInfo().getDocument()).getSignerInfos().getSigners().iterator().next();
	}

	private interface DialogAction {
		Object run(EditRecipientsDialog dlg) throws Exception;
	}

	/** Smartcard certificates → select the given ones → Add */
	private static Object addFromSmartcard(EditRecipientsDialog dlg, KeyCert... certs) throws Exception {
		find(dlg, "certsType", JComboBox.class).setSelectedIndex(1);
		JTable table = find(dlg, "certsTable", JTable.class);
		List<ParsedCertificate> listed = ((CertStoreTableModel)table.getModel()).getParsedCertificates();
		table.clearSelection();
		for (int i = 0; i < listed.size(); i++) {
			for (KeyCert cert : certs) {
				if (Arrays.equals(cert.cert.getEncoded(), listed.get(i).getCert().getEncoded())) {
					int row = table.convertRowIndexToView(i);
					table.addRowSelectionInterval(row, row);
				}
			}
		}
		assertEquals(certs.length, table.getSelectedRowCount());
		find(dlg, "addRecipient", JButton.class).doClick();
		return null;
	}

	/** Document / Recipients, the action in the dialog, OK (answering Yes to the question on unknown recipients) */
	private void editRecipients(DialogAction action, boolean unknownRecipients) throws Exception {
		EventQueue.invokeLater(form::manageRecipients);
		EditRecipientsDialog dlg = window(EditRecipientsDialog.class);
		onEdt(() -> action.run(dlg));
		EventQueue.invokeLater(() -> find(dlg, "okButton", JButton.class).doClick());
		if (unknownRecipients) {
			JOptionPane question = waitForComponent(JOptionPane.class);
			onEdt(() -> { question.setValue(JOptionPane.YES_OPTION); return null; });
		}
		waitUntil(() -> !dlg.isShowing() && ((DocumentHolder)field("openedDocument")).isDocumentChanged());
	}

	/** File / Save as, the file chosen in the file chooser */
	private File save(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		EventQueue.invokeLater(form::saveDocAs);
		JFileChooser chooser = waitForComponent(JFileChooser.class);
		onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
		waitUntil(() -> file.exists() && !((DocumentHolder)field("openedDocument")).isDocumentChanged());
		return file;
	}

	/** A file dropped on the window; the smartcard PIN typed when asked */
	private void open(File file, boolean pin) throws Exception {
		Object before = field("openedDocument");
		EventQueue.invokeLater(() -> form.filesDropped(new File[] { file }));
		if (pin) {
			UserPasswordDialog login = window(UserPasswordDialog.class);
			onEdt(() -> { login.pwdPassword.setText(SoftHsm.PIN); find(login, "okButton", JButton.class).doClick(); return null; });
		}
		waitUntil(() -> field("openedDocument") != before && field("verifyResult") != null);
	}

	/** How many nodes of the verification report the path (from any depth, namespace left out) finds */
	private int report(String path) throws Exception {
		DocumentResult result = field("verifyResult");
		String xpath = "count(//" + path.replaceAll("(^|/)([a-z]+)", "$1*[local-name()='$2']") + ")";
		return ((Number)XPathFactory.newInstance().newXPath().evaluate(xpath, result.getDocument(), XPathConstants.NUMBER)).intValue();
	}

	/** Waits for a showing window of the class, failing with what is shown instead (an error) */
	private static <W extends Window> W window(Class<W> type) throws Exception {
		waitUntil(() -> onEdt(() -> Stream.of(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing())));
		return waitForWindow(type);
	}

	/** The texts of a window (an error shown instead of what a test waits for) */
	private static String texts(Component c) {
		String text = c instanceof JLabel ? ((JLabel)c).getText() : c instanceof JTextComponent ? ((JTextComponent)c).getText() : "";
		if (c instanceof Container) for (Component child : ((Container)c).getComponents()) text += " " + texts(child);
		return text.trim();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		return onEdt(() -> {
			Field field = MainForm.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T)field.get(form);
		});
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			// the question on downloading the trusted list (there is none here): No
			onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof ExplainDialog && window.isShowing()) find(window, "cancelButton", JButton.class).doClick();
				}
				return null;
			});
			try {
				if (condition.call()) return;
			} catch (NullPointerException ex) {
				// not there yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; showing: " + onEdt(() -> {
			StringBuilder shown = new StringBuilder();
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) shown.append(window.getClass().getSimpleName()).append(texts(window)).append("; ");
			}
			return shown;
		}));
	}
}
