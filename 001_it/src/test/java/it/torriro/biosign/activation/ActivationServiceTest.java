package it.torriro.biosign.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.torriro.biosign.schema.webreg.Activate;
import it.torriro.biosign.schema.webreg.ActivateResponse;
import it.torriro.biosign.schema.webreg.ActivatorBioSign;
import it.torriro.biosign.schema.webreg.ActivatorBioSignFaultMsg;
import it.torriro.biosign.schema.webreg.ActivatorBioSign_Service;
import it.torriro.biosign.schema.webreg.ObjectFactory;
import it.torriro.jdigitalsign.net.SoapAsyncCaller;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.WebReg3ProviderImpl;
import it.torriro.testsupport.ProgramServices;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.InternetConnector;
import it.torriro.stubs.net.ActivationServer;
import it.torriro.testsupport.SoapCallServices;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * Online activation reaches the activation service at the address the program jar's manifest names
 * (RegBioSignUrls, read through DefinesImpl and WebReg3ProviderImpl.parseManifestUrls) and the
 * service's refusal comes back as its fault. The call is made as Activator.sendActivationRequest makes it
 * (Activator itself is still out of the build).
 */
class ActivationServiceTest {

	/** A class of the "program jar": the loader that defines it sees that jar's manifest. */
	static class InProgramJar {
	}

	@TempDir
	Path dir;

	@Test
	void theServiceNamedInTheManifestRefusesTheActivation() throws Exception {
		try (ActivationServer server = new ActivationServer()) {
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
			try (URLClassLoader programJar = new URLClassLoader(new URL[] { jar.getParent().toUri().toURL(), testClasses }, null)) {
				ServiceFactory sf = SoapCallServices.assemble(Files.createDirectories(dir.resolve("settings")));
				sf.addService(ServiceName.Defines, new DefinesImpl(programJar.loadClass(InProgramJar.class.getName()), false));
				sf.addService(ServiceName.WebReg3Provider, ProgramServices.behindTheSelfIntegrityCheck(WebReg3ProviderImpl.class));

				Activate activate = new ObjectFactory().createActivate();
				activate.setLICENSEID("ABCDE-FGHIJ-KLMNO-PQRST");
				activate.setMACHINEID("MACHINE");
				activate.setWSNAME("localhost");
				activate.setWSUSER("user");
				activate.setPRODUCTVERSION("2.0.3.28");
				activate.setCHANNEL("online");

				LocalizedException refusal = assertThrows(LocalizedException.class, () -> sendActivationRequest(sf, activate));

				assertEquals("error.soap", refusal.getErrid());
				ActivatorBioSignFaultMsg fault = assertInstanceOf(ActivatorBioSignFaultMsg.class, refusal.getCause());
				assertEquals("ActivationRefused", fault.getFaultInfo().getClazz());
				assertEquals(List.of("ABCDE-FGHIJ-KLMNO-PQRST"), server.getRefusedLicenseIds());
			}
		}
	}

	/** The lines of Activator.sendActivationRequest. */
	private static ActivateResponse sendActivationRequest(ServiceFactory sf, Activate activate) throws Exception {
		InternetConnector connector = (InternetConnector) sf.getService(ServiceName.InternetConnector);
		GuiProvider guiProvider = (GuiProvider) sf.getService(ServiceName.GuiProvider);
		WebReg3ProviderImpl wp = (WebReg3ProviderImpl) sf.getService(ServiceName.WebReg3Provider);
		URL wsdlLocation = ActivatorBioSign_Service.class.getResource("activatorBioSign.wsdl");
		ActivatorBioSign_Service service = new ActivatorBioSign_Service(wsdlLocation, new QName("http://www.torriro.it/wr/activatorBioSign", "activatorBioSign"));
		String[] urls = wp.parseManifestUrls("RegBioSignUrls", "https://activation.example/processes/activator");
		return new SoapAsyncCaller<ActivatorBioSign, ActivateResponse>(guiProvider.querySoapCall(), connector)
				.invoke(service.getActivatorBioSign(), urls, (bp, handler) -> bp.activateAsync(activate, handler), "activate");
	}
}
