package it.torriro.testsupport;

import def.Placeholder;

import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializerFs;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SignatureWatcherServiceImpl;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.xslt.XsltCacheImpl;
import it.torriro.jdigitalsign.net.InternetConnector;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The program's services as Starter and ServiceFactoryInitializer(Fs).initializeServiceFactory assemble them in
 * file mode, from behind the self-integrity check (JarVerifier stays in force, so tests start after it).
 * The user's home is a fresh temporary folder, so the settings start from the defaults.
 */
public class ProgramServices extends ServiceFactoryInitializerFs {

	public final ServiceFactory sf = new ServiceFactory(null);

	/**
	 * Assembles the services that follow the self-integrity check
	 */
	public static ProgramServices assemble() throws Exception {
		if (System.getProperty("testsupport.home") == null) {
			File home = Files.createTempDirectory("dsl-home").toFile();
			System.setProperty("testsupport.home", home.getPath());
			// StarterUtils reads it once, when first loaded
			System.setProperty("user.home", home.getPath());
		}
		Security.addProvider(new BouncyCastleProvider());
		ProgramServices services = new ProgramServices();
		services.setRootPropsLocation(System.getProperty("testsupport.home"));
		ServiceFactory factory = services.sf;
		Defines defs = new DefinesImpl(Placeholder.class, true);
		factory.addService(ServiceName.Defines, defs);
		factory.addService(ServiceName.SignatureWatcherService, new SignatureWatcherServiceImpl(defs));
		factory.addService(ServiceName.WebReg3Provider, BehindSelfIntegrity.webReg3Provider());
		services.initializeSettings(factory);
		factory.addService(ServiceName.XsltCache, new XsltCacheImpl());
		factory.addService(ServiceName.InternetConnector, new InternetConnector());
		return services;
	}
}
