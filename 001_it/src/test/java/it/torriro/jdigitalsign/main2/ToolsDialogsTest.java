package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.chooseFile;
import static it.torriro.testsupport.SwingTestSupport.clickLater;
import static it.torriro.testsupport.SwingTestSupport.closeReportedError;
import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.showing;
import static it.torriro.testsupport.SwingTestSupport.waitForMessage;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static it.torriro.testsupport.SwingTestSupport.whenShown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.biosign.gui.ActivationDialog;
import it.torriro.jdigitalsign.crypt2.store.CertStoreType;
import it.torriro.jdigitalsign.crypt2.verify.cert.CrlCheckingMode;
import it.torriro.jdigitalsign.main2.cert.CertStoreManagerDialog;
import it.torriro.jdigitalsign.main2.cert.CertStoreManagerPanel;
import it.torriro.jdigitalsign.main2.devices.DeviceDialog;
import it.torriro.jdigitalsign.main2.devices.DevicesDialog;
import it.torriro.jdigitalsign.main2.option.OptionsDialog;
import it.torriro.jdigitalsign.main2.option.SecurityOptionsDialog;
import it.torriro.jdigitalsign.main2.sign.CadesConfigDialog;
import it.torriro.jdigitalsign.main2.sign.JDrawFrame;
import it.torriro.jdigitalsign.main2.sign.PadesConfigDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountTypeDialog;
import it.torriro.jdigitalsign.main2.timestamp.TimestampAccountsDialog;
import it.torriro.jdigitalsign.net.ProtocolProxyOptions;
import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.schema.timestamp.Server;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;
import it.torriro.jdigitalsign.utils.service.itf.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsTimestamp;
import it.torriro.stubs.net.LoopbackHttpServer;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.SoftHsm;
import it.torriro.testsupport.TestCerts;
import it.torriro.jdigitalsign.crypt2.store.itf.SerializableStore;
import it.torriro.jdigitalsign.main2.cert.ViewCertDialog;
import it.torriro.jdigitalsign.utils.service.itf.CertStoreManagerBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.io.TempDir;

import java.awt.EventQueue;
import java.awt.Window;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The dialogs of the Tools menu, opened by the main window's actions with the program's services: each is modal,
 * OK keeps what was entered in the settings, and a dialog's checks refuse a harmless mistake.
 */
class ToolsDialogsTest {

	private static ProgramServices services;
	private static MainForm form;

	@BeforeAll
	static void openMainWindow() throws Exception {
		services = ProgramServices.assemble();
		form = onEdt(() -> new MainForm(services.sf, services));
		onEdt(() -> { form.setVisible(true); return null; });
		// window-opened runs initialize(), which sets up the services the dialogs use
		for (int i = 0; i < 200 && !hasSignatureHandler(); i++) {
			Thread.sleep(50);
		}
	}

	@AfterAll
	static void closeMainWindow() throws Exception {
		onEdt(() -> { form.dispose(); return null; });
	}

	@Test
	void optionsKeepWhatIsEnteredAndRefuseANonNumericProxyPort() throws Exception {
		OptionsDialog dialog = open("toolsOptionsAction", OptionsDialog.class);
		onEdt(() -> {
			find(dialog, "addOriginatorCerts", JCheckBox.class).setSelected(true);
			find(dialog, "proxyConn", JRadioButton.class).doClick();
			text(dialog, "txtAddressHttp", "127.0.0.1");
			text(dialog, "txtPortHttp", "31x8");
			text(dialog, "txtConnTimeout", "45");
			return null;
		});
		clickLater(dialog, "okButton");
		assertEquals(LocalizationRes.getString("optInternet.portInvalid"), waitForMessage());
		assertTrue(onEdt(dialog::isVisible));
		assertNotEquals("45", settings().getProperty2("internetOptions.", "connTimeout"));

		onEdt(() -> {
			text(dialog, "txtPortHttp", "3128");
			// a direct connection again: the proxy is kept for later but not used by this JVM
			find(dialog, "directConn", JRadioButton.class).doClick();
			return null;
		});
		clickLater(dialog, "okButton");
		waitHidden(dialog);
		SettingsForGui settings = settings();
		assertEquals("true", settings.getProperty2("generalOptions.", "addOriginatorCerts"));
		assertEquals("true", settings.getProperty2("internetOptions.", "directConn"));
		assertEquals("45", settings.getProperty2("internetOptions.", "connTimeout"));
		ProtocolProxyOptions http = new ProtocolProxyOptions(settings, "http");
		assertEquals("127.0.0.1", http.getAddress());
		assertEquals("3128", http.getPort());
	}

	@Test
	void theProxyLoginIsNotGivenToAWebServerThatAsksForOne() throws Exception {
		List<String> authorizations = new ArrayList<String>();
		LoopbackHttpServer server = new LoopbackHttpServer() {
			{
				handle("/", exchange -> {
					authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"lists\"");
					reply(exchange, 401, "text/plain", new byte[0]);
				});
			}
		};
		server.start(0);
		OptionsDialog dialog = open("toolsOptionsAction", OptionsDialog.class);
		try {
			onEdt(() -> {
				find(dialog, "proxyConn", JRadioButton.class).doClick();
				text(dialog, "txtAddressHttp", "127.0.0.1");
				text(dialog, "txtPortHttp", "3128");
				text(dialog, "txtLoginHttp", "proxyuser");
				find(dialog, "pwdPasswordHttp", JPasswordField.class).setText("proxypassword");
				return null;
			});
			clickLater(dialog, "okButton");
			waitHidden(dialog);
			// the proxy isn't used for this machine's addresses: the server's own challenge goes unanswered
			InternetConnector connector = services.sf.getService(ServiceName.InternetConnector);
			assertEquals(401, ((HttpURLConnection) connector.setupConnection(server.getUrl("/list.xml"))).getResponseCode());
			assertEquals(Collections.singletonList(null), authorizations);
		} finally {
			settings().setProperty2("internetOptions.", "directConn", "true");
			settings().fireSettingChanged(SettingsListener.Topic.internetOptions);
			server.stop();
		}
	}

	@Test
	void securityOptionsAreKeptUnderTheNameTheVerificationReads() throws Exception {
		SecurityOptionsDialog dialog = open("toolsSecurityAction", SecurityOptionsDialog.class);
		assertEquals("securityOptions", dialog.getName());
		boolean ocsp = CrlCheckingMode.loadOcspFromOptions(services.sf);
		onEdt(() -> {
			find(dialog, "enableOcsp", JCheckBox.class).doClick();
			find(dialog, "forceCrlRefresh", JCheckBox.class).setSelected(false);
			find(dialog, "forceCrlRefresh", JCheckBox.class).doClick();
			text(dialog, "txtForceCrlRefreshHours", "12");
			return null;
		});
		clickLater(dialog, "okButton");
		waitHidden(dialog);
		assertEquals(!ocsp, CrlCheckingMode.loadOcspFromOptions(services.sf));
		assertEquals("true", settings().getProperty2("securityOptions.", "forceCrlRefresh"));
		assertEquals("12", settings().getProperty2("securityOptions.", "forceCrlRefreshHours"));
	}

	@Test
	void aNewTimestampAccountIsKeptInTheSettings() throws Exception {
		TimestampAccountsDialog accounts = open("toolsTimestampAction", TimestampAccountsDialog.class);
		clickLater(accounts, "newAccount");
		TimestampAccountTypeDialog type = waitForWindow(TimestampAccountTypeDialog.class);
		clickLater(type, "okButton");
		TimestampAccountDialog account = waitForWindow(TimestampAccountDialog.class);
		onEdt(() -> {
			text(account, "txtName", "Loopback TSA");
			text(account, "txtAddress", "http://127.0.0.1:3180/tsa");
			find(account, "usePolicy", JCheckBox.class).doClick();
			text(account, "txtPolicy", "1.3.6.1.4.1.99.1");
			return null;
		});
		clickLater(account, "okButton");
		waitHidden(account);
		clickLater(accounts, "okButton");
		waitHidden(accounts);

		SettingsTimestamp timestamps = settings().getChildSettings("SettingsTimestamp");
		List<Server> servers = timestamps.getServers().getServer();
		Server server = servers.get(servers.size() - 1);
		try {
			assertEquals("Loopback TSA", server.getName());
			assertEquals("Specifiche RFC3161", server.getProto());
			assertEquals("http://127.0.0.1:3180/tsa", server.getValue());
			assertEquals(Boolean.TRUE, server.isPolicyAdd());
			assertEquals("1.3.6.1.4.1.99.1", server.getPolicyOID());
		} finally {
			servers.remove(server);
			timestamps.saveSettings();
		}
	}

	@Test
	void aDeviceIsKeptOnlyWhenItsLibraryLoads() throws Exception {
		SoftHsm.provider();
		DevicesDialog devices = open("toolsDevicesAction", DevicesDialog.class);
		onEdt(() -> { find(devices, "tabs", JTabbedPane.class).setSelectedIndex(1); return null; });
		clickLater(devices, "newDevice");
		DeviceDialog device = waitForWindow(DeviceDialog.class);
		onEdt(() -> {
			text(device, "name", "Second token");
			text(device, "library", "/nonexistent/libpkcs11.so");
			return null;
		});
		clickLater(device, "okButton");
		assertTrue(closeReportedError().contains(LocalizationRes.getString("error.moduleLoad")));
		assertTrue(onEdt(device::isVisible));

		onEdt(() -> { text(device, "library", SoftHsm.LIBRARY); return null; });
		clickLater(device, "okButton");
		waitHidden(device);
		clickLater(devices, "okButton");
		waitHidden(devices);

		SettingsDevices settingsDevices = settings().getChildSettings("SettingsDevices");
		List<Module> modules = settingsDevices.getModules().getModule();
		Module module = modules.get(modules.size() - 1);
		try {
			assertEquals("Second token", module.getName());
			assertEquals(SoftHsm.LIBRARY, module.getValue());
		} finally {
			modules.remove(module);
			settingsDevices.saveSettings();
		}
	}

	@Test
	void activationRefusesAnEmptyWorkstationName() throws Exception {
		ActivationDialog dialog = open("toolsBiosignActivateAction", ActivationDialog.class);
		onEdt(() -> {
			for (int i = 1; i <= 4; i++) {
				text(dialog, "txtLicenseID" + i, "AB12" + i);
			}
			return null;
		});
		clickLater(dialog, "okButton");
		assertEquals(LocalizationRes.getString("activationDlg.workstationNameRequired"), waitForMessage());
		assertTrue(onEdt(dialog::isVisible));
		clickLater(dialog, "cancelButton");
		waitHidden(dialog);
	}

	@Test
	void aboutBoxAndCertificateStoresOpenFromTheirActions() throws Exception {
		AboutBox about = open("helpAboutAction", AboutBox.class);
		// the form AboutBox parses to open the link
		assertTrue(onEdt(() -> find(about, "link", JLabel.class).getText()).contains("<A HREF='https://"));
		clickLater(about, "okButton");
		waitHidden(about);

		CertStoreManagerDialog stores = openCertStores();
		assertTrue(stores.isModal());
		CertStoreManagerPanel user = find(stores, "userCertDb", CertStoreManagerPanel.class);
		assertEquals(CertStoreType.TYPE_LOCAL, user.getStoreType());
		assertNotNull(find(user, "certsTable", JTable.class).getRowSorter());
		clickLater(user, "closeButton");
		waitHidden(stores);
	}

	@Test
	void userStoreImportsExportsShowsAndDeletesACertificateAndIsSavedOnClose(@TempDir Path dir) throws Exception {
		X509CertificateHolder cert = TestCerts.selfSigned("Store Manager CA", KeyUsage.keyCertSign).cert;
		File cer = dir.resolve("ca.cer").toFile(), exported = dir.resolve("exported.cer").toFile();
		Files.write(cer.toPath(), cert.getEncoded());
		File saved = ((SerializableStore) ((CertStoreManagerBase) services.sf.getService(ServiceName.CertStoreManager))
				.getStore(CertStoreType.TYPE_LOCAL)).getDefaultPath();

		CertStoreManagerPanel user = userStore(openCertStores());
		JTable table = find(user, "certsTable", JTable.class);
		int before = onEdt(table::getRowCount);
		clickLater(user, "importCertificate");
		chooseFile(cer);
		waitUntil(() -> table.getRowCount() == before + 1);
		select(table, "Store Manager CA");
		clickLater(user, "exportCertificate");
		chooseFile(exported);
		waitUntil(() -> exported.length() == cert.getEncoded().length);
		assertArrayEquals(cert.getEncoded(), Files.readAllBytes(exported.toPath()));
		clickLater(user, "showCertificate");
		ViewCertDialog view = waitForWindow(ViewCertDialog.class);
		assertTrue(onEdt(() -> find(view, "generalInfo", JEditorPane.class).getText()).contains("Store Manager CA"));
		clickLater(view, "okButton");
		waitHidden(view);
		clickLater(user, "closeButton");
		waitHidden(SwingUtilities.getWindowAncestor(user));
		assertTrue(Files.readString(saved.toPath()).contains("CN=Store Manager CA"));

		user = userStore(openCertStores());
		JTable reopened = find(user, "certsTable", JTable.class);
		select(reopened, "Store Manager CA");
		clickLater(user, "deleteCertificate");
		whenShown(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION)).join();
		waitUntil(() -> reopened.getRowCount() == before);
		clickLater(user, "closeButton");
		waitHidden(SwingUtilities.getWindowAncestor(user));
		assertFalse(Files.readString(saved.toPath()).contains("CN=Store Manager CA"));
	}

	/**
	 * The certificate stores, opened by the main window's action
	 */
	private static CertStoreManagerDialog openCertStores() throws Exception {
		perform("toolsCertStoreAction");
		CertStoreManagerDialog stores = null;
		for (int i = 0; i < 200 && stores == null; i++) {
			// without a trusted list yet, the program first asks whether to download it: not now
			ExplainDialog ask = showing(ExplainDialog.class);
			if (ask != null) {
				clickLater(ask, "cancelButton");
			}
			stores = showing(CertStoreManagerDialog.class);
			Thread.sleep(50);
		}
		assertNotNull(stores, "no certificate stores dialog");
		return stores;
	}

	/**
	 * The user store's tab, selected (its table filled)
	 */
	private static CertStoreManagerPanel userStore(CertStoreManagerDialog stores) throws Exception {
		CertStoreManagerPanel user = find(stores, "userCertDb", CertStoreManagerPanel.class);
		onEdt(() -> { find(stores, "tabs", JTabbedPane.class).setSelectedComponent(user); return null; });
		return user;
	}

	private static void select(JTable table, String subject) throws Exception {
		onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++)
				if (String.valueOf(table.getValueAt(i, 0)).contains(subject)) {
					table.setRowSelectionInterval(i, i);
					return null;
				}
			throw new AssertionError(subject + " not listed");
		});
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !onEdt(condition); i++) {
			Thread.sleep(50);
		}
		assertTrue(onEdt(condition));
	}

	@Test
	void signatureOptionDialogsPlaceThePanelsMadeBeforeBuildAndKeepWhatIsEntered() throws Exception {
		CadesConfigDialog cades = onEdt(() -> new CadesConfigDialog(form, services.sf));
		PadesConfigDialog pades = onEdt(() -> new PadesConfigDialog(form, services.sf));
		try {
			onEdt(() -> {
				assertTrue(cades.isModal() && pades.isModal());
				// the panels made and built before their dialog (with their time reference and position) are the ones placed
				assertNotNull(find(cades, "signingTimeRadio", JRadioButton.class));
				assertNotNull(find(pades, "signingTimeRadio", JRadioButton.class));
				assertNotNull(find(pades, "drawFrame", JDrawFrame.class));
				text(cades, "txtDescription", "Contract 7");
				find(cades, "okButton", JButton.class).doClick();
				text(pades, "x2", "120");
				find(pades, "okButton", JButton.class).doClick();
				return null;
			});
			assertEquals("Contract 7", settings().getProperty2("cadesOptionsDialog.", "description"));
			assertEquals("120", settings().getProperty2("padesSignaturePosition.", "x2"));
		} finally {
			onEdt(() -> { cades.dispose(); pades.dispose(); return null; });
		}
	}

	/**
	 * Runs a main window's action later on the event thread: the modal dialog it opens would block the test
	 */
	private static void perform(String action) {
		EventQueue.invokeLater(() -> ((Action)form.buildResult.get(action)).actionPerformed(null));
	}

	private static <D extends Window> D open(String action, Class<D> type) throws Exception {
		perform(action);
		D dialog = waitForWindow(type);
		assertTrue(((JDialog)dialog).isModal(), type.getSimpleName());
		return dialog;
	}

	private static void text(Window window, String name, String value) {
		find(window, name, JTextField.class).setText(value);
	}

	private static void waitHidden(Window window) throws Exception {
		for (int i = 0; i < 200 && onEdt(window::isVisible); i++) {
			Thread.sleep(50);
		}
		assertFalse(onEdt(window::isVisible));
	}

	private static boolean hasSignatureHandler() {
		try {
			return services.sf.getService(ServiceName.SignatureHandler) != null;
		} catch (NullPointerException ex) {
			return false;
		}
	}

	private static SettingsForGui settings() {
		return services.sf.getService(ServiceName.Settings);
	}
}
