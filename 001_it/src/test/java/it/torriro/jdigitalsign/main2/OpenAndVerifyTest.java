package it.torriro.jdigitalsign.main2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;

import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.CAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolder;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.detached.DocumentInfoSerializerXml;
import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.gui2.JDateTimePicker;
import it.torriro.jdigitalsign.main2.cert.ViewCertDialog;
import it.torriro.jdigitalsign.main2.option.SecurityOptionsDialog;
import it.torriro.jdigitalsign.main2.xmlinfo.TreeItem;
import it.torriro.jdigitalsign.utils.bc.CMSSignedDataEx;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.stubs.net.TimestampServer;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.TestCerts.KeyCert;
import it.torriro.testsupport.TestDocuments;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Opening and verifying documents as MainForm.fileOpen(File) joins it: AutomaticDocumentParser,
 * DocumentHolderFactory, VerifyUtils.verifyDocumentToXml and the report tree (DocTreeBuilder.xslt), for each kind
 * of document, with trust from the user's certificate store holding the test CA.
 */
class OpenAndVerifyTest {

	private static final byte[] TEXT = "contract text".getBytes(StandardCharsets.UTF_8);

	@TempDir
	static Path dir;
	static TestDocuments docs;
	static KeyCert alice, bob, carol;
	static ProgramServices services;
	static MainForm form;

	/** The program's main window after its initialize(), with the test CA imported into the user's store. */
	@BeforeAll
	static void setUp() throws Exception {
		docs = new TestDocuments("Test CA");
		alice = docs.signer("Alice");
		bob = docs.signer("Bob");
		carol = docs.signer("Carol");
		services = ProgramServices.assemble();
		form = onEdt(() -> new MainForm(services.sf, services));
		onEdt(() -> { form.initialize(); return null; });
		CertStoreCollection stores = (CertStoreCollection) services.sf.getService(ServiceName.CertStoreManager);
		stores.getStore(CertStoreType.TYPE_LOCAL).add(ObjectTypes.cert, new CertificateEx(docs.ca.cert.getEncoded()));
	}

	@AfterAll
	static void tearDown() throws Exception {
		onEdt(() -> { form.dispose(); return null; });
	}

	/** The verify result and report tree of a document the main window opened. */
	static class Opened {
		final DocumentResult result;
		final Element tree;

		/** Opened as a file dropped on the window: MainForm.filesDropped → fileOpen(File) */
		Opened(File file) throws Exception {
			this(() -> form.filesDropped(new File[] { file }), null);
		}

		/** A step of the test: answering the dialog an action opens. */
		interface Answer {
			void run() throws Exception;
		}

		/**
		 * The result of a window action started on the event thread, once the window has a new verify result
		 *
		 * @param answer	what to do in the modal dialog the action opens, or null
		 */
		Opened(Runnable action, Answer answer) throws Exception {
			Object before = verifyResult();
			EventQueue.invokeLater(action);
			if (answer != null)
				answer.run();
			for (int i = 0; i < 600 && verifyResult() == before; i++) {
				for (Window window : onEdt(Window::getWindows)) {
					if (window instanceof ExceptionDialog && window.isShowing())
						throw new AssertionError("error reported: " + ((ExceptionDialog) window).getTitle());
					// no trusted list downloaded yet: the user declines to download it, trust comes from the user's store
					if (window instanceof ExplainDialog && window.isShowing())
						onEdt(() -> { find(window, "cancelButton", JButton.class).doClick(); return null; });
				}
				Thread.sleep(50);
			}
			result = verifyResult();
			if (result == before) {
				StringBuilder shown = new StringBuilder();
				for (Window window : Window.getWindows())
					if (window.isShowing())
						shown.append(window.getClass().getName()).append(' ').append(window.getName()).append(';');
				throw new AssertionError("no new verify result; windows: " + shown);
			}
			tree = onEdt(() -> ((org.w3c.dom.Document) form.documentInfo.getBuiltTree()).getDocumentElement());
		}

		private static DocumentResult verifyResult() throws Exception {
			Field verifyResult = MainForm.class.getDeclaredField("verifyResult");
			verifyResult.setAccessible(true);
			return onEdt(() -> (DocumentResult) verifyResult.get(form));
		}

		List<Node> nodes(Node from, String path) throws Exception {
			NodeList list = (NodeList) XPATH.evaluate(path, from, XPathConstants.NODESET);
			List<Node> nodes = new ArrayList<>();
			for (int i = 0; i < list.getLength(); i++)
				nodes.add(list.item(i));
			return nodes;
		}

		/** The results of the signatures, timestamps included (signer common name → result). */
		Map<String, String> signatures() throws Exception {
			Map<String, String> results = new LinkedHashMap<>();
			for (Node signature : nodes(result.getDocument(), ".//vr:signature"))
				results.put(signer(signature), ((Element) signature).getAttribute("result"));
			return results;
		}

		String signer(Node signature) throws Exception {
			String certid = XPATH.evaluate("vr:certref/@certid", signature);
			return XPATH.evaluate("vr:certificate[@certid='" + certid + "']/vr:properties/vr:property[@id='cert.subject.parsed']/@value",
					result.getCertificates());
		}

		/** The validation ids reported anywhere in the result. */
		String validations() throws Exception {
			StringBuilder ids = new StringBuilder();
			for (Node id : nodes(result.getDocument(), ".//vr:validation/@id"))
				ids.append(id.getNodeValue()).append(' ');
			return ids.toString();
		}

		/** Every signature's certificate chain is valid and ends in a certificate of the user's store. */
		void assertValidAndTrusted(int signatures) throws Exception {
			Map<String, String> results = signatures();
			assertEquals(signatures, results.size(), results.toString());
			for (Node signature : nodes(result.getDocument(), ".//vr:signature")) {
				String name = signer(signature);
				assertNotEquals("error", ((Element) signature).getAttribute("result"), name + ": " + validations());
				assertEquals("ok", XPATH.evaluate("vr:certref/vr:validations/@result", signature), name);
				assertEquals("TYPE_LOCAL", XPATH.evaluate(".//vr:certref[not(vr:issuer)]/vr:validations/vr:condition[@id='source']/@value",
						signature), name);
			}
		}
	}

	private static final XPath XPATH = XPathFactory.newInstance().newXPath();
	static {
		XPATH.setNamespaceContext(new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				return "rt".equals(prefix) ? "http://www.torriro.it/jdigitalsign/resultTree" : "http://www.torriro.it/jdigitalsign/verifyResult";
			}

			@Override
			public String getPrefix(String uri) {
				return null;
			}

			@Override
			public Iterator<String> getPrefixes(String uri) {
				return null;
			}
		});
	}

	private static File write(String name, byte[] content) throws IOException {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	void cadesWithSignersAndNestedCountersignaturesIsValidTrustedAndShownInTheTree() throws Exception {
		byte[] cms = TestDocuments.countersign(TestDocuments.cades(TEXT, true, alice, bob), carol);
		Opened opened = new Opened(write("contract.txt.p7m", cms));

		opened.assertValidAndTrusted(3);
		// the tree: signers with their certificates, the countersignature under its signer, the content selected
		List<Node> signers = opened.nodes(opened.tree, "rt:item[@id='signers']/rt:item[@id='signer']");
		assertEquals(2, signers.size());
		List<Node> countersigners = opened.nodes(opened.tree, "rt:item[@id='signers']/rt:item[@id='signer']/rt:item[@id='signer']");
		assertEquals(1, countersigners.size());
		Element countersigner = (Element) countersigners.get(0);
		assertEquals("Carol", countersigner.getAttribute("name"));
		for (Element signer : new Element[] { (Element) signers.get(0), (Element) signers.get(1), countersigner }) {
			String refid = signer.getAttribute("refid");
			assertFalse(refid.isEmpty(), signer.getAttribute("name"));
			Node certref = opened.nodes(opened.result.getDocument(), ".//vr:certref[@refid='" + refid + "']").get(0);
			assertEquals(signer.getAttribute("name"), opened.signer(certref.getParentNode()));
			assertEquals(signer.getAttribute("signid"), ((Element) certref.getParentNode()).getAttribute("signid"));
		}
		assertEquals(1, opened.nodes(opened.tree, ".//rt:item[@id='content']").size());

		// a signature warned of (no signing time) stays a warning under a valid countersignature
		Opened warned = new Opened(write("warned.txt.p7m", TestDocuments.countersign(TestDocuments.cadesWithoutSigningTime(TEXT, alice), carol)));
		assertEquals("{Alice=warning, Carol=ok}", warned.signatures().toString(), warned.validations());
	}

	@Test
	void everyKindOfDocumentIsVerifiedValidAndTrusted() throws Exception {
		File content = write("content.txt", TEXT);
		File p7m = write("signed.txt.p7m", TestDocuments.cades(TEXT, true, alice));
		File xml = write("signed.xml", TestDocuments.xades("<doc><a>text</a></doc>", alice));
		TimestampServer tsa = docs.tsa("TSA");
		Map<File, Integer> signatures = new LinkedHashMap<>();
		// a signer named by its subject key identifier is found among the attached certificates
		// a signed document signed again: the outer signature, the inner envelope its content
		signatures.put(write("signed.txt.p7m.p7m", TestDocuments.cades(Files.readAllBytes(p7m.toPath()), true, bob)), 1);
		signatures.put(write("by-key-id.txt.p7m", TestDocuments.cadesBySubjectKeyId(TEXT, alice)), 1);
		signatures.put(xml, 1);
		signatures.put(write("signed.pdf", TestDocuments.pades(services.sf, TestDocuments.pdf("Hello"), alice)), 1);
		signatures.put(TestDocuments.p7x(services.sf, content, tsa, P7xFormat.DS, dir.resolve("content.txt.m7m").toFile()), 1);
		signatures.put(TestDocuments.p7x(services.sf, content, tsa, P7xFormat.TSD, dir.resolve("content.txt.tsd").toFile()), 1);
		// the timestamp in signed.txt.p7m.tsr, found beside the signed document
		TestDocuments.p7x(services.sf, p7m, tsa, P7xFormat.DS_DETACHED, p7m);
		signatures.put(p7m, 2);
		signatures.put(content, 0);
		for (Map.Entry<File, Integer> document : signatures.entrySet()) {
			Opened opened = new Opened(document.getKey());
			opened.assertValidAndTrusted(document.getValue());
			System.out.println(document.getKey() + " " + opened.signatures() + " " + opened.validations());
			if (document.getKey() == xml) {
				// the signature's details name its form
				assertEquals("XAdES-BES", XPATH.evaluate(".//vr:signature/vr:properties/vr:property[@id='signature.form']/@message",
						opened.result.getDocument()));
			}
		}
	}

	/** The file with the first occurrence of a text replaced by another of the same length. */
	private static File tamper(File file, String text, String by) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String latin = new String(bytes, StandardCharsets.ISO_8859_1);
		int at = latin.indexOf(text);
		assertTrue(at >= 0, text);
		System.arraycopy(by.getBytes(StandardCharsets.ISO_8859_1), 0, bytes, at, by.length());
		return write("tampered-" + file.getName(), bytes);
	}

	@Test
	void tamperedDocumentsReportTheSignatureInvalid() throws Exception {
		TimestampServer tsa = docs.tsa("TSA");
		Map<File, String> tampered = new LinkedHashMap<>();
		tampered.put(tamper(write("t.txt.p7m", TestDocuments.cades(TEXT, true, alice)), "contract", "contrast"), "validation.cms_wrongSignature");
		tampered.put(tamper(write("t.xml", TestDocuments.xades("<doc><a>text</a></doc>", alice)), "<a>text", "<a>Text"), "validation.xades_invalidSignature");
		tampered.put(tamper(write("t.pdf", TestDocuments.pades(services.sf, TestDocuments.pdf("Hello"), alice)), "(Hello)", "(Jello)"),
				"validation.cms_wrongSignature");
		// the timestamp no longer matches the content (reported as such, not as an unexpected error)
		tampered.put(tamper(TestDocuments.p7x(services.sf, write("t.txt", TEXT), tsa, P7xFormat.TSD, dir.resolve("t.txt.tsd").toFile()),
				"contract", "contrast"), "validation.tst_hashNotValid");
		for (Map.Entry<File, String> document : tampered.entrySet()) {
			Opened opened = new Opened(document.getKey());
			Element invalid = (Element) opened.nodes(opened.result.getDocument(), ".//*[vr:validations/vr:validation/@id='" + document.getValue() + "']")
					.get(0);
			assertEquals("error", invalid.getAttribute("result"), document.getKey().getName());
			// the message gives its reason, every argument filled in
			String message = ((Element) opened.nodes(invalid, "vr:validations/vr:validation[@id='" + document.getValue() + "']").get(0))
					.getAttribute("message");
			assertFalse(message.contains("{"), message);
			assertFalse(opened.nodes(opened.tree, "rt:item[@id='signers' or @id='timestamps'][@result='error']").isEmpty(), document.getKey().getName());
		}
	}

	@Test
	void verifyingAtADateBeforeTheCertificateReportsItNotYetValid() throws Exception {
		long now = System.currentTimeMillis();
		KeyCert dave = docs.signer("Dave", new Date(now - 3600000L), new Date(now + 86400000L));
		File p7m = write("early.txt.p7m", TestDocuments.cades(TEXT, true, dave));
		new Opened(p7m).assertValidAndTrusted(1);

		// Document > Verify at date, two hours ago
		Opened opened = new Opened(form::verifyAtDate, () -> {
			VerifyAtDateDialog dialog = waitForWindow(VerifyAtDateDialog.class);
			onEdt(() -> {
				find(dialog, "verifyAtDateEnable", JCheckBox.class).doClick();
				find(dialog, "verifyAtDate", JDateTimePicker.class).setDate(new Date(now - 2 * 3600000L));
				find(dialog, "okButton", JButton.class).doClick();
				return null;
			});
		});
		assertEquals("error", opened.signatures().get("Dave"));
		Node certref = opened.nodes(opened.result.getDocument(), ".//vr:signature/vr:certref").get(0);
		assertEquals("validation.cert_not_yet_valid", XPATH.evaluate("vr:validations/vr:validation[@result='error']/@id", certref));
		assertEquals("ok", XPATH.evaluate("vr:issuer/vr:certref/vr:validations/@result", certref));
	}

	/** The dialog of the given class the action opens, once shown. */
	private static <W extends Window> W open(Runnable action, Class<W> type) throws Exception {
		EventQueue.invokeLater(action);
		return waitForWindow(type);
	}

	/** Chooses the file in the file chooser that opens (the debug menu's detached info items, the certificate export). */
	private static void chooseFile(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			JFileChooser chooser = onEdt(() -> {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser)
						return (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
				return null;
			});
			if (chooser != null) {
				onEdt(() -> {
					chooser.setSelectedFile(file);
					chooser.approveSelection();
					return null;
				});
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser shown");
	}

	/** Waits for the file an action writes. */
	private static byte[] written(File file) throws Exception {
		for (int i = 0; i < 200 && file.length() == 0; i++)
			Thread.sleep(50);
		Thread.sleep(100);
		return Files.readAllBytes(file.toPath());
	}

	@Test
	void viewCertificateShowsTheSignersCertificateWithItsDetailsAndPath() throws Exception {
		new Opened(write("view.txt.p7m", TestDocuments.cades(TEXT, true, alice)));
		onEdt(() -> {
			JTree tree = form.documentInfo.getReportTree();
			for (int row = 0; row < tree.getRowCount(); row++)
				if ("signer".equals(((TreeItem) ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject()).getId()))
					tree.setSelectionRow(row);
			// the details of the selected signer (XmlTreeDetailBuilder.xslt)
			String details = form.documentInfo.getDetailText();
			assertTrue(details.contains("Alice") && details.contains("Valid.") && details.contains("SHA256withRSA"), details);
			return null;
		});
		ViewCertDialog view = open(form::viewCertificate, ViewCertDialog.class);
		try {
			onEdt(() -> {
				String general = find(view, "generalInfo", JEditorPane.class).getText();
				assertTrue(general.contains("Alice") && general.contains("Test CA"), general);
				JTabbedPane tabs = find(view, "tabs", JTabbedPane.class);
				tabs.setSelectedComponent(find(view, "detailsPanel", JPanel.class));
				assertTrue(find(view, "detailsTable", JTable.class).getRowCount() > 5);
				tabs.setSelectedComponent(find(view, "pathPanel", JPanel.class));
				JTree path = find(view, "pathTree", JTree.class);
				path.expandRow(0);
				assertEquals("Test CA, Test, IT", path.getPathForRow(0).getLastPathComponent().toString());
				assertEquals("Alice", path.getPathForRow(1).getLastPathComponent().toString());
				return null;
			});
			File exported = dir.resolve("alice.cer").toFile();
			EventQueue.invokeLater(() -> find(view, "exportCertificate", JButton.class).doClick());
			chooseFile(exported);
			assertArrayEquals(alice.cert.getEncoded(), written(exported));
		} finally {
			onEdt(() -> { view.dispose(); return null; });
		}
	}

	@Test
	void detachedSignatureInfoIsLoadedVerifiedAndSavedThroughTheDebugMenu() throws Exception {
		// the information of a detached signature with its content's digests, as saveDetached writes it
		File content = write("detached.txt", TEXT);
		DocumentHolder data = DocumentHolderFactory.create(services.sf, new AutomaticDocumentParser(services.sf).parseFromFile(content, null));
		CAdESDocumentHolder signed = CAdESDocumentHolder.createFromSignedData(services.sf,
				new CMSSignedDataEx(TestDocuments.cades(TEXT, false, alice, bob)), data);
		File info = dir.resolve("detached-info.xml").toFile();
		try (OutputStream os = new FileOutputStream(info)) {
			new DocumentInfoSerializerXml().save(signed.getInfo(), os);
		}

		Opened loaded = new Opened(form::loadDetached, () -> chooseFile(info));
		loaded.assertValidAndTrusted(2);

		// saved again and loaded, it verifies the same
		File saved = dir.resolve("detached-saved.xml").toFile();
		EventQueue.invokeLater(form::saveDetached);
		chooseFile(saved);
		written(saved);
		new Opened(form::loadDetached, () -> chooseFile(saved)).assertValidAndTrusted(2);

		// the debug views of the result: the verify result, the parsed certificates, the report tree
		Map<Runnable, String> debugViews = new LinkedHashMap<>();
		debugViews.put(form::viewVerifyResult, "<signature result=\"ok\"");
		debugViews.put(form::viewParsedCertificates, "value=\"Alice\"");
		debugViews.put(form::viewTreeDetails, "name=\"Alice\"");
		for (Map.Entry<Runnable, String> debugView : debugViews.entrySet()) {
			DebugViewXml view = open(debugView.getKey(), DebugViewXml.class);
			String xml = onEdt(() -> find(view, "xmlEditor", JEditorPane.class).getText());
			onEdt(() -> { view.dispose(); return null; });
			assertTrue(xml.contains(debugView.getValue()), xml);
		}
		DebugViewDetail detail = open(form::viewVerifyDetails, DebugViewDetail.class);
		String html = onEdt(() -> find(detail, "detailEditor", JEditorPane.class).getText());
		onEdt(() -> { detail.dispose(); return null; });
		assertEquals(onEdt(form.documentInfo::getDetailText), html);
		assertTrue(html.contains("detached.txt"), html);
	}

	@Test
	void theChosenSecurityProfileDecidesWhetherTheSigningCertificateAttributeIsRequired() throws Exception {
		// a CAdES signature without the signing certificate attribute (ESS)
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build("SHA256withRSA",
				alice.keys.getPrivate(), new JcaX509CertificateConverter().getCertificate(alice.cert)));
		gen.addCertificate(alice.cert);
		File p7m = write("no-ess.txt.p7m", gen.generate(new CMSProcessableByteArray(TEXT), true).getEncoded());
		Opened standard = new Opened(p7m);
		assertEquals("error", standard.signatures().get("Alice"));
		assertTrue(standard.validations().contains("validation.cms_essInfoAbsent"), standard.validations());

		// the options confirmed, the open document is verified again under the profile chosen
		Opened soft = chooseProfile("Soft");
		soft.assertValidAndTrusted(1);
		assertFalse(soft.validations().contains("validation.cms_essInfoAbsent"), soft.validations());
		assertEquals("error", chooseProfile("Standard").signatures().get("Alice"));
	}

	/** Tools > Security options: chooses the profile of the given name and confirms; the window's new result. */
	private static Opened chooseProfile(String name) throws Exception {
		return new Opened(form::showSecurityOptions, () -> {
			SecurityOptionsDialog options = waitForWindow(SecurityOptionsDialog.class);
			onEdt(() -> {
				JComboBox<?> profiles = find(options, "securityProfile", JComboBox.class);
				for (int i = 0; i < profiles.getItemCount(); i++)
					if (profiles.getItemAt(i).toString().startsWith(name + " - "))
						profiles.setSelectedIndex(i);
				assertTrue(profiles.getSelectedItem().toString().startsWith(name + " - "), String.valueOf(profiles.getSelectedItem()));
				find(options, "okButton", JButton.class).doClick();
				return null;
			});
		});
	}
}
