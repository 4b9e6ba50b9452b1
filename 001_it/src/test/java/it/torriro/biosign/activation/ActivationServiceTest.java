package it.torriro.biosign.activation;

import static it.torriro.testsupport.SwingTestSupport.chooseFile;
import static it.torriro.testsupport.SwingTestSupport.closeReportedError;
import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static it.torriro.testsupport.SwingTestSupport.waitForComponent;
import static it.torriro.testsupport.SwingTestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.biosign.gui.ActivationDialog;
import it.torriro.biosign.schema.webreg.ActivateResponse;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.stubs.net.ActivationServer;
import it.torriro.testsupport.ProgramServices;
import it.torriro.testsupport.SoapCallServices;
import it.torriro.webreg3.client.ParsedLicenseID;
import it.torriro.webreg3.impl.LicenseCrypto;
import it.torriro.webreg3.impl.LicenseIdImpl;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Activation as MainForm.biosignActivate runs it: the ActivationDialog builds the request (Activator), sends
 * it online to the service the program jar's manifest names (RegBioSignUrls), or writes it to a file offline
 * and later loads the vendor's answer. The activation service's stand-in refuses every request, and only the
 * vendor can issue activation codes and profiles, so no activation completes: each refusal is reported
 * and nothing is stored.
 */
class ActivationServiceTest {

	/** A class of the "program jar": the loader that defines it sees that jar's manifest. */
	static class InProgramJar {
	}

	@TempDir
	Path dir;

	private ActivationServer server;
	private URLClassLoader programJar;
	private ServiceFactory sf;
	private ActivationProfileFile profile;
	private String licenseId;

	@BeforeEach
	void assemble() throws Exception {
		server = new ActivationServer();
		server.start(0);
		Path jar = Files.createDirectories(dir.resolve("jar/META-INF"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "it.torriro.jdigitalsign.main2.Starter");
		manifest.getMainAttributes().putValue("RegBioSignUrls", server.getUrl());
		try (OutputStream os = Files.newOutputStream(jar.resolve("MANIFEST.MF"))) {
			manifest.write(os);
		}
		URL testClasses = InProgramJar.class.getProtectionDomain().getCodeSource().getLocation();
		programJar = new URLClassLoader(new URL[] { jar.getParent().toUri().toURL(), testClasses }, null);
		sf = SoapCallServices.assemble(Files.createDirectories(dir.resolve("settings")));
		sf.addService(ServiceName.Defines, new DefinesImpl(programJar.loadClass(InProgramJar.class.getName()), false));
		sf.addService(ServiceName.WebReg3Provider, ProgramServices.webReg3Provider());
		profile = new ActivationProfileFile(settings());
		sf.addService(ActivationProfile.NAME, profile);
		// a licence ID as the program's own licence code writes one (its checksum holds; it activates nothing)
		licenseId = LicenseIdImpl.fromParsed(new LicenseCrypto(ProgramServices.programKey()), new ParsedLicenseID(1, (short)1, 0)).getText();
	}

	@AfterEach
	void close() throws Exception {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
		programJar.close();
		server.close();
	}

	@Test
	void theServiceNamedInTheManifestRefusesTheOnlineActivationAndNothingIsStored() throws Exception {
		ActivationDialog dialog = openDialog();
		enterLicenseId(dialog, licenseId);
		click(dialog, "okButton");

		String reported = closeReportedError();
		assertTrue(reported.contains("Web service error: Activation refused for licence " + licenseId), reported);
		assertEquals(List.of(licenseId), server.getRefusedLicenseIds());
		assertNothingStored();
		assertTrue(onEdt(dialog::isShowing), "the dialog stays open for another try");
	}

	@Test
	void aLicenceIdWhoseChecksumFailsIsRefusedBeforeAnyCall() throws Exception {
		ActivationDialog dialog = openDialog();
		enterLicenseId(dialog, "ABCDEFGHIJKLMNOPQRST");
		click(dialog, "okButton");

		String reported = closeReportedError();
		assertTrue(reported.contains("The licence ID is not valid"), reported);
		assertTrue(server.getRefusedLicenseIds().isEmpty());
		assertNothingStored();
	}

	@Test
	void offlineTheRequestIsWrittenAndAProfileThatIsNotTheVendorsIsRefused() throws Exception {
		ActivationDialog dialog = openDialog();
		enterLicenseId(dialog, licenseId);
		onEdt(() -> { find(dialog, "modeOffline", JRadioButton.class).setSelected(true); return null; });
		click(dialog, "okButton");
		File request = dir.resolve("request.xml").toFile();
		chooseFile(request);
		JOptionPane saved = waitForComponent(JOptionPane.class);
		onEdt(() -> { saved.setValue(JOptionPane.OK_OPTION); return null; });
		for (int i = 0; i < 100 && onEdt(dialog::isShowing); i++) {
			Thread.sleep(50);
		}
		assertFalse(onEdt(dialog::isShowing));
		String written = Files.readString(request.toPath());
		assertTrue(written.contains("<LICENSEID>" + licenseId + "</LICENSEID>"), written);
		assertTrue(written.contains("<MACHINEID>") && written.contains("<CHANNEL>offline</CHANNEL>"), written);
		assertEquals(licenseId, Activator.loadLicenseId(settings()));
		assertTrue(server.getRefusedLicenseIds().isEmpty());

		// the answer: a profile and an activation code that the vendor did not issue for this licence and machine
		ActivateResponse answer = new ActivateResponse();
		answer.setACTIVATIONPROFILE("not the vendor's profile".getBytes());
		answer.setACTIVATIONCODE("AAAAAAAAAAAAAAAA");
		File response = dir.resolve("response.xml").toFile();
		JAXBContext.newInstance(ActivateResponse.class).createMarshaller().marshal(answer, response);
		ActivationDialog again = openDialog();
		click(again, "loadOfflineProfile");
		chooseFile(response);

		String reported = closeReportedError();
		assertTrue(reported.contains("The activation code is not valid"), reported);
		assertNull(profile.getData());
		assertFalse(new File(settings().getSettingsDir(), "BioSign_activation.dat").exists());
		assertNull(Activator.loadActivatuionCode(settings()));
	}

	private Settings settings() {
		return (Settings) sf.getService(ServiceName.Settings);
	}

	private void assertNothingStored() throws Exception {
		assertNull(profile.getData());
		assertFalse(new File(settings().getSettingsDir(), "BioSign_activation.dat").exists());
		assertNull(settings().getProperty2("biosignOptions.", "licenseID"));
		assertNull(Activator.loadActivatuionCode(settings()));
	}

	private ActivationDialog openDialog() throws Exception {
		EventQueue.invokeLater(() -> {
			try {
				new ActivationDialog(null, sf).setVisible(true);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return waitForWindow(ActivationDialog.class);
	}

	private static void enterLicenseId(ActivationDialog dialog, String id) throws Exception {
		onEdt(() -> {
			// pasted whole into the first field, the dialog splits it
			JTextField first = find(dialog, "txtLicenseID1", JTextField.class);
			first.setText(id);
			first.selectAll();
			first.getTransferHandler().importData(first, new java.awt.datatransfer.StringSelection(id));
			find(dialog, "txtWorkstationName", JTextField.class).setText("Front desk");
			return null;
		});
		assertEquals(id.substring(15), onEdt(() -> find(dialog, "txtLicenseID4", JTextField.class).getText()));
	}

	/** Clicks a button whose action may open a modal window. */
	private static void click(ActivationDialog dialog, String button) {
		EventQueue.invokeLater(() -> find(dialog, button, JButton.class).doClick());
	}

}
