package it.torriro.jdigitalsign.main2;

import def.Placeholder;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.crypt2.doc.AutomaticDocumentParser;
import it.torriro.jdigitalsign.crypt2.doc.DocumentHolderFactory;
import it.torriro.jdigitalsign.crypt2.doc.P7xDocumentHolder;
import it.torriro.jdigitalsign.crypt2.p7x.P7xFormat;
import it.torriro.jdigitalsign.crypt2.signers.KeySelector;
import it.torriro.jdigitalsign.crypt2.signers.SignatureHandler;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.store.CertificateEx;
import it.torriro.jdigitalsign.crypt2.store.ObjectTypes;
import it.torriro.jdigitalsign.crypt2.store.impl.CertStoreCollection;
import it.torriro.jdigitalsign.crypt2.timestamp.Timestamper;
import it.torriro.jdigitalsign.crypt2.verify.doc.DocumentResult;
import it.torriro.jdigitalsign.gui2.GuiProviderImpl;
import it.torriro.jdigitalsign.main2.timestamp.ConfigureAddTimestampDialog;
import it.torriro.jdigitalsign.main2.timestamp.SaveP7xAsDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountsDialog;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializer;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.Settings;
import it.torriro.jdigitalsign.utils.service.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.SettingsTimestamp;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.service.itf.SigantureHandlerService;
import it.torriro.stubs.net.TimestampServer;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.TestDocuments;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.cms.CMSTimeStampedData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Timestamps through the main window with the TSA stand-in on each of the three protocols of the timestamp accounts:
 * the opened document timestamped as MainForm.addTimestamp joins it (createTimestamper → ConfigureAddTimestampDialog →
 * P7xTimestamper.timestamp → verify) and saved as each P7x format (DocumentSaver, SaveP7xAsDialog); credentials;
 * signature timestamps (CAdES, PAdES, XAdES-T); the accounts as TimestampAccountsDialog and the Defines keep them.
 */
class TimestampsTest {

	@TempDir
	static Path dir;
	static TestDocuments docs;
	static TimestampServer tsa;
	static MainForm form;
	static List<Server> accounts;
	static ProgramServices services;

	/** The main window after initialize(), the test CA that certifies the TSA and the signer in the user's store. */
	@BeforeAll
	static void setUp() throws Exception {
		services = ProgramServices.assemble();
		docs = new TestDocuments("Test CA");
		tsa = docs.tsa("Test TSA");
		tsa.start(0);
		form = onEdt(() -> new MainForm(services.sf, services));
		onEdt(() -> { form.initialize(); return null; });
		CertStoreCollection stores = (CertStoreCollection) services.sf.getService(ServiceName.CertStoreManager);
		stores.getStore(CertStoreType.TYPE_LOCAL).add(ObjectTypes.cert, new CertificateEx(docs.ca.cert.getEncoded()));
		accounts = timestampSettings().getServers().getServer();
	}

	/** The timestamp accounts of the program's settings (in the user's home, TimeStamp.xml) */
	private static SettingsTimestamp timestampSettings() {
		return ((SettingsModifable) services.sf.getService(ServiceName.Settings)).getChildSettings("SettingsTimestamp");
	}

	@AfterAll
	static void tearDown() throws Exception {
		tsa.stop();
		onEdt(() -> { form.dispose(); return null; });
	}

	/** A timestamp account, as TimestampAccountDialog keeps it, chosen by its index in ConfigureAddTimestampDialog */
	private static int account(String proto, String hash, String address, boolean askPsw, String password, boolean prompt)
			throws Exception {
		Server server = SettingsTimestamp.of.createServer();
		server.setName(proto + " " + accounts.size());
		server.setProto(proto);
		server.setHash(hash);
		server.setValue(address);
		server.setPort(tsa.getTcpPort());
		server.setAskPsw(askPsw);
		server.setAuthority(prompt);
		server.setUser("user");
		server.setPsw(SecurityUtils.encryptString(password));
		accounts.add(server);
		return accounts.size() - 1;
	}

	/** The errors the window reported while the last action ran. */
	private final List<String> reported = new ArrayList<>();

	/**
	 * Runs a window action on the event thread until it returns, answering the dialogs it opens: the trusted list
	 * download is declined (trust comes from the user's store), reported errors are noted and closed
	 *
	 * @return	the window's verify result after the action
	 */
	private DocumentResult act(Runnable action, Consumer<Window> answer) throws Exception {
		reported.clear();
		AtomicBoolean done = new AtomicBoolean();
		EventQueue.invokeLater(() -> { try { action.run(); } finally { done.set(true); } });
		Map<Window, Boolean> answered = new IdentityHashMap<>();
		for (int i = 0; i < 600 && !done.get(); i++) {
			onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (!window.isShowing() || answered.put(window, true) != null)
						continue;
					if (window instanceof ExplainDialog)
						find(window, "cancelButton", JButton.class).doClick();
					else if (window instanceof ExceptionDialog) {
						reported.add(find(window, "message", JEditorPane.class).getText());
						window.dispose();
					} else
						answer.accept(window);
				}
				return null;
			});
			Thread.sleep(50);
		}
		assertTrue(done.get(), "the action did not end");
		Field verifyResult = MainForm.class.getDeclaredField("verifyResult");
		verifyResult.setAccessible(true);
		return onEdt(() -> (DocumentResult) verifyResult.get(form));
	}

	/** Opened as a file dropped on the window, the document open before it left unsaved */
	private DocumentResult open(File file) throws Exception {
		return act(() -> form.filesDropped(new File[] { file }), w -> {
			if (optionPane(w) != null)
				optionPane(w).setValue(JOptionPane.NO_OPTION);
		});
	}

	/** The question a JOptionPane dialog asks, or null */
	private static JOptionPane optionPane(Window window) {
		Component pane = (window instanceof JDialog) ? ((JDialog) window).getContentPane().getComponent(0) : null;
		return (pane instanceof JOptionPane) ? (JOptionPane) pane : null;
	}

	/** MainForm.addTimestamp with the given account chosen in ConfigureAddTimestampDialog */
	private DocumentResult addTimestamp(int account, Consumer<Window> login) throws Exception {
		return act(form::addTimestamp, w -> {
			if (w instanceof ConfigureAddTimestampDialog) {
				find(w, "timestampAccount", JComboBox.class).setSelectedIndex(account);
				find(w, "okButton", JButton.class).doClick();
			} else
				login.accept(w);
		});
	}

	/** The count of the document's timestamps, and of those verified valid, e.g. "3/3" */
	private static String timestamps(DocumentResult result) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(
				"concat(count(//*[local-name()='timestamp'][@result='ok']), '/', count(//*[local-name()='timestamp']))",
				result.getDocument());
	}

	private static String format(DocumentResult result) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate("//*[local-name()='property'][@id='p7x.format']/@value",
				result.getDocument());
	}

	@Test
	void eachProtocolAddsAValidTimestampAndEveryP7xFormatSavesAndReopensWithThem() throws Exception {
		File content = Files.write(dir.resolve("contract.txt"), "contract text".getBytes(StandardCharsets.UTF_8)).toFile();
		int http = account("Specifiche RFC3161", "sha256", tsa.getUrl(), false, "", false);
		int tcp = account("Specifiche RFC3161(TCP)", "sha1", "127.0.0.1", false, "", false);
		int telecom = account("IT Telecom (Authenticated)", "sha256", tsa.getTelecomUrl(), false, "", false);
		accounts.get(telecom).setPolicyAdd(true);
		accounts.get(telecom).setPolicyOID("1.3.6.1.4.1.99.1");
		assertEquals("0/0", timestamps(open(content)));

		// the plain document becomes a new P7x (DS); each timestamp covers the content and the tokens before it
		assertEquals("1/1", timestamps(addTimestamp(http, w -> { })));
		assertEquals("2/2", timestamps(addTimestamp(tcp, w -> { })));
		DocumentResult stamped = addTimestamp(telecom, w -> { });
		assertEquals("3/3", timestamps(stamped), String.valueOf(reported));
		assertEquals("DS", format(stamped));
		assertEquals("1.3.6.1.4.1.99.1", XPathFactory.newInstance().newXPath().evaluate(
				"//*[local-name()='timestamp'][3]/*/*[@id='tst.policy']/@value", stamped.getDocument()), "the policy the account asks for");

		// saved as each format (a detached one writes the content file and a .tsr[.b64] per token), then reopened
		// the name proposed takes the extension of the format chosen (none for the detached ones)
		String[] extensions = { ".p7x", ".m7m", ".m7m", ".tsd", ".txt", ".txt", ".txt" };
		for (P7xFormat format : P7xFormat.values()) {
			File saved = dir.resolve(format + ".txt").toFile();
			StringBuilder proposed = new StringBuilder();
			act(form::saveDocAs, w -> {
				if (w instanceof SaveP7xAsDialog) {
					find(w, "p7xFormat", JComboBox.class).setSelectedIndex(format.ordinal());
					proposed.append(find(w, "p7xFileName", JTextField.class).getText());
					find(w, "p7xFileName", JTextField.class).setText(saved.getPath());
					find(w, "okButton", JButton.class).doClick();
				}
			});
			assertEquals("[]", reported.toString(), format.name());
			assertTrue(proposed.toString().endsWith(extensions[format.ordinal()]), proposed.toString());
			DocumentResult reopened = open(saved);
			assertEquals(format.name(), format(reopened));
			assertEquals("3/3", timestamps(reopened), format.name());
		}
		assertTrue(Files.exists(dir.resolve(P7xFormat.DS_DETACHED_B64 + ".txt.tsr.tsr.tsr.b64")));
		// as other programs read them: an RFC 5544 TimeStampedData, and a DER token over the content's SHA-256
		CMSTimeStampedData tsd = new CMSTimeStampedData(Files.readAllBytes(dir.resolve(P7xFormat.TSD + ".txt")));
		assertArrayEquals(Files.readAllBytes(content.toPath()), tsd.getContent());
		assertEquals(3, tsd.getTimeStampTokens().length);
		TimeStampToken first = new TimeStampToken(new CMSSignedData(
				Files.readAllBytes(dir.resolve(P7xFormat.DS_DETACHED + ".txt.tsr"))));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(content.toPath())),
				first.getTimeStampInfo().getMessageImprintDigest());
	}

	/**
	 * MainForm.signCades, signXades and signPades with the time reference "timestamp" in their configuration dialog:
	 * a CAdES signature timestamp (CadesTimestamper, also in the PDF's CMS within its reserved space) and XAdES-T
	 * (XadesTimeStampTokenProvider). The smartcard is a key in memory.
	 */
	@Test
	void signaturesTimestampedFromAnAccountVerifyWithTheirTimestamps() throws Exception {
		SignatureHandler key = new TestDocuments.KeySignatureHandler(docs.signer("Signer"));
		services.sf.addService(ServiceName.SignatureHandler, new SigantureHandlerService() {
			public void setServiceFactory(ServiceFactory sf) {
			}

			public SignatureHandler getSignatureHandler() {
				return key;
			}

			public KeySelector getKeySelector() {
				return null;
			}

			public void setKeySelector(KeySelector keySelector) {
			}
		});
		int account = account("Specifiche RFC3161", "sha256", tsa.getUrl(), false, "", false);
		Consumer<Window> timestamp = w -> {
			if (find(w, "timestampRadio", JRadioButton.class) != null) {
				find(w, "timestampRadio", JRadioButton.class).doClick();
				find(w, "timestampAccount", JComboBox.class).setSelectedIndex(account);
				find(w, "okButton", JButton.class).doClick();
			}
		};
		open(Files.write(dir.resolve("order.txt"), "order".getBytes(StandardCharsets.UTF_8)).toFile());
		// the token under the signature (unsigned attribute signatureTimeStampToken) verifies over its value
		DocumentResult cades = act(form::signCades, timestamp);
		assertEquals("1/1", timestamps(cades), String.valueOf(reported));
		assertEquals("cades/0", signaturesInError(cades));
		open(Files.write(dir.resolve("order.xml"), "<order><item>pen</item></order>".getBytes(StandardCharsets.UTF_8)).toFile());
		DocumentResult xades = act(form::signXades, timestamp);
		assertEquals("1/1", timestamps(xades), String.valueOf(reported));
		assertEquals("xades/0", signaturesInError(xades));
		open(Files.write(dir.resolve("order.pdf"), TestDocuments.pdf("Order")).toFile());
		DocumentResult pades = act(form::signPades, timestamp);
		assertEquals("1/1", timestamps(pades), String.valueOf(reported));
		assertEquals("pades/0", signaturesInError(pades));
	}

	/** The form of the signed document and the count of its signatures verified in error */
	private static String signaturesInError(DocumentResult result) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(
				"concat(local-name(/*/*[2]), '/', count(//*[local-name()='signature'][@result='error']))", result.getDocument());
	}

	@Test
	void credentialsAreSentAsTheAccountSaysAndAWrongPasswordIsRefusedAndReported() throws Exception {
		tsa.setCredentials("user", "secret");
		try {
			DocumentResult plain = open(Files.write(dir.resolve("letter.txt"), "letter".getBytes(StandardCharsets.UTF_8)).toFile());
			// stored credentials: the stand-in refuses a wrong password, the document stays as it was
			assertSame(plain, addTimestamp(account("Specifiche RFC3161", "sha256", tsa.getUrl(), true, "wrong", false), w -> { }));
			assertTrue(String.valueOf(reported).contains("401"), String.valueOf(reported));
			assertSame(plain, addTimestamp(account("IT Telecom (Authenticated)", "sha256", tsa.getTelecomUrl(), true, "wrong", false),
					w -> { }));
			assertTrue(String.valueOf(reported).contains("authentication failed"), String.valueOf(reported));
			assertEquals("1/1", timestamps(addTimestamp(account("IT Telecom (Authenticated)", "sha256", tsa.getTelecomUrl(), true, "secret",
					false), w -> { })));

			// asked when the account says so (UserPasswordDialog)
			assertEquals("2/2", timestamps(addTimestamp(account("Specifiche RFC3161", "sha1", tsa.getUrl(), true, "", true), w -> {
				if (w instanceof UserPasswordDialog) {
					find(w, "txtUser", JTextField.class).setText("user");
					find(w, "pwdPassword", JPasswordField.class).setText("secret");
					find(w, "okButton", JButton.class).doClick();
				}
			})));
			assertEquals("[]", reported.toString());
		} finally {
			tsa.setCredentials(null, null);
		}
	}

	/**
	 * MainForm.showTimestampAccounts: an account modified (its stored password), moved and removed in
	 * TimestampAccountsDialog is kept so by OK (TimeStamp.xml), and the modified account then timestamps.
	 */
	@Test
	void accountsModifiedReorderedAndRemovedAreKeptInThatOrder() throws Exception {
		accounts.clear();
		account("Specifiche RFC3161", "sha256", tsa.getUrl(), true, "wrong", false);
		account("Specifiche RFC3161(TCP)", "sha256", "127.0.0.1", false, "", false);
		account("IT Telecom (Authenticated)", "sha256", tsa.getTelecomUrl(), false, "", false);
		tsa.setCredentials("user", "secret");
		try {
			EventQueue.invokeLater(form::showTimestampAccounts);
			TimestampAccountsDialog dialog = waitForWindow(TimestampAccountsDialog.class);
			JTable table = find(dialog, "accountsTable", JTable.class);
			onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
			EventQueue.invokeLater(() -> find(dialog, "modifyAccount", JButton.class).doClick());
			TimestampAccountDialog account = waitForWindow(TimestampAccountDialog.class);
			onEdt(() -> {
				JTextField password = find(account, "pwdPassword", JTextField.class);
				assertEquals("wrong", password.getText());
				password.setText("secret");
				find(account, "okButton", JButton.class).doClick();
				return null;
			});
			onEdt(() -> {
				// the first account down to the end, the account now first removed
				table.setRowSelectionInterval(0, 0);
				find(dialog, "moveDown", JButton.class).doClick();
				find(dialog, "moveDown", JButton.class).doClick();
				table.setRowSelectionInterval(0, 0);
				return null;
			});
			EventQueue.invokeLater(() -> find(dialog, "removeAccount", JButton.class).doClick());
			for (int i = 0; i < 200 && onEdt(() -> {
				for (Window window : Window.getWindows())
					if (window.isShowing() && optionPane(window) != null) {
						optionPane(window).setValue(JOptionPane.YES_OPTION);
						return false;
					}
				return true;
			}); i++)
				Thread.sleep(50);
			onEdt(() -> { find(dialog, "okButton", JButton.class).doClick(); return null; });

			List<Server> kept = new SettingsTimestamp(new File(timestampSettings().getPath()).getParent()).getServers().getServer();
			assertEquals("IT Telecom (Authenticated) 2, Specifiche RFC3161 0", kept.get(0).getName() + ", " + kept.get(1).getName());
			assertEquals(2, accounts.size());
			assertEquals("secret", SecurityUtils.decryptString(accounts.get(1).getPsw()));
			open(Files.write(dir.resolve("memo.txt"), "memo".getBytes(StandardCharsets.UTF_8)).toFile());
			assertEquals("1/1", timestamps(addTimestamp(1, w -> { })), String.valueOf(reported));
		} finally {
			tsa.setCredentials(null, null);
			accounts.clear();
			timestampSettings().saveSettings();
		}
	}

	/**
	 * ServiceFactoryInitializer.postInitializeSettings at start: the account Defines.properties describes is added
	 * when tsa.DefaultAccount enables it, kept in TimeStamp.xml, and timestamps with its stored credentials.
	 */
	@Test
	void theDefaultAccountOfTheDefinesIsAddedWhenEnabledAndWorks() throws Exception {
		Path settingsDir = Files.createDirectories(dir.resolve("default-account"));
		ServiceFactory sf = new ServiceFactory(null);
		sf.addService(ServiceName.Settings, new SettingsForGui(new Settings(settingsDir.toString(), null, null)));
		sf.addService(ServiceName.GuiProvider, new GuiProviderImpl());
		sf.addService(ServiceName.InternetConnector, new InternetConnector());
		DefinesImpl defs = new DefinesImpl(Placeholder.class, true);
		Method postInitializeSettings = ServiceFactoryInitializer.class.getDeclaredMethod("postInitializeSettings",
				ServiceFactory.class, Defines.class);
		postInitializeSettings.setAccessible(true);
		List<Server> servers = ((SettingsTimestamp) ((SettingsModifable) sf.getService(ServiceName.Settings))
				.getChildSettings("SettingsTimestamp")).getServers().getServer();

		postInitializeSettings.invoke(new ProgramServices(), sf, defs);
		assertEquals(0, servers.size(), "shipped disabled");
		defs.setProperty("tsa.DefaultAccount", "always");
		defs.setProperty("tsa.Address", tsa.getTelecomUrl());
		defs.setProperty("tsa.Proto", "IT Telecom (Authenticated)");
		defs.setProperty("tsa.UseAuth", "true");
		defs.setProperty("tsa.Login", "user");
		defs.setProperty("tsa.Password", "secret");
		postInitializeSettings.invoke(new ProgramServices(), sf, defs);
		postInitializeSettings.invoke(new ProgramServices(), sf, defs);
		assertEquals(1, servers.size(), "always: once");
		assertEquals("Default TSA", new SettingsTimestamp(settingsDir.toString()).getServers().getServer().get(0).getName());
		servers.get(0).setName("renamed");
		defs.setProperty("tsa.DefaultAccount", "ifempty");
		postInitializeSettings.invoke(new ProgramServices(), sf, defs);
		assertEquals(1, servers.size(), "ifempty: only when there is none");

		tsa.setCredentials("user", "secret");
		try {
			P7xDocumentHolder p7x = new P7xDocumentHolder(sf,
					DocumentHolderFactory.create(sf, new AutomaticDocumentParser(sf).parseFromFile(Files.write(dir.resolve("note.txt"),
					"note".getBytes(StandardCharsets.UTF_8)).toFile(), null)));
			Timestamper timestamper = p7x.createTimestamper();
			timestamper.getParams().setTimestampAccount(servers.get(0));
			timestamper.timestamp();
			assertEquals(1, p7x.getP7x().getTimestamps().size());
		} finally {
			tsa.setCredentials(null, null);
		}
	}
}
