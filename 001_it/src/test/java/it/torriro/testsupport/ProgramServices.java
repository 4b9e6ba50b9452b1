package it.torriro.testsupport;

import def.Placeholder;

import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileListService;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileServiceImpl;
import it.torriro.jdigitalsign.crypt2.verify.profile.VerifyProfileSettingsDelegate;
import it.torriro.jdigitalsign.utils.def.DefinesImpl;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializerFs;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.SignatureWatcherServiceImpl;
import it.torriro.jdigitalsign.utils.service.WebReg3ProviderImpl;
import it.torriro.jdigitalsign.utils.service.itf.Defines;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.jdigitalsign.utils.xslt.XsltCacheImpl;
import it.torriro.jdigitalsign.net.InternetConnector;
import it.torriro.webreg3.client.WebReg3Client;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import sun.reflect.ReflectionFactory;

/**
 * The program's services as Starter and ServiceFactoryInitializer(Fs).initializeServiceFactory assemble them in
 * file mode, from behind the self-integrity check (JarVerifier stays in force, so tests start after it).
 * The user's home is a fresh temporary folder, so the settings start from the defaults, but for
 * securityOptions.trustedDbUrl: empty, no trusted list is downloaded.
 */
public class ProgramServices extends ServiceFactoryInitializerFs {

	public final ServiceFactory sf = new ServiceFactory(null);

	/** The settings step of an initializer (its initializeSettings) */
	public interface SettingsStep {
		void initializeSettings(ServiceFactory factory) throws Exception;
	}

	/**
	 * Assembles the services that follow the self-integrity check
	 */
	public static ProgramServices assemble() throws Exception {
		ProgramServices services = new ProgramServices();
		assemble(services.sf, services::initializeSettings);
		services.setRootPropsLocation(System.getProperty("testsupport.home"));
		return services;
	}

	/**
	 * Assembles into the factory the services that follow the self-integrity check, with the settings of the
	 * given step (the file mode's, or e.g. ServiceFactoryInitializerDb's)
	 */
	public static ServiceFactory assemble(ServiceFactory factory, SettingsStep settings) throws Exception {
		if (System.getProperty("testsupport.home") == null) {
			File home = Files.createTempDirectory("dsl-home").toFile();
			System.setProperty("testsupport.home", home.getPath());
			// StarterUtils reads it once, when first loaded
			System.setProperty("user.home", home.getPath());
		}
		Security.addProvider(new BouncyCastleProvider());
		Defines defs = new DefinesImpl(Placeholder.class, true);
		factory.addService(ServiceName.Defines, defs);
		factory.addService(ServiceName.SignatureWatcherService, new SignatureWatcherServiceImpl(defs));
		factory.addService(ServiceName.WebReg3Provider, webReg3Provider());
		settings.initializeSettings(factory);
		// no trusted list (the public address is outside); a test that wants one sets the stand-in's address
		((SettingsModifable) factory.getService(ServiceName.Settings)).setProperty2(null, "securityOptions.trustedDbUrl", "");
		factory.addService(ServiceName.XsltCache, new XsltCacheImpl());
		factory.addService(ServiceName.InternetConnector, new InternetConnector());
		return factory;
	}

	/**
	 * Adds the verify profiles (the built-in ones, then the one the settings select), as
	 * ServiceFactoryInitializer.postInitializeServiceFactory adds them
	 */
	public static void addVerifyProfiles(ServiceFactory factory) throws Exception {
		VerifyProfileListService internal = new VerifyProfileServiceImpl();
		factory.addService(ServiceName.VerifyProfileInternal, internal);
		internal.loadProfiles(null);
		VerifyProfileListService profile = new VerifyProfileSettingsDelegate();
		factory.addService(ServiceName.VerifyProfile, profile);
		profile.loadProfiles(null);
	}

	/**
	 * The object as it is once its constructor's self-integrity check (JarVerifier, in force) has passed,
	 * its fields unset.
	 */
	public static <T> T behindTheSelfIntegrityCheck(Class<T> type) throws Exception {
		return type.cast(ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(type, Object.class.getDeclaredConstructor()).newInstance());
	}

	/**
	 * @return	WebReg3ProviderImpl as its constructor leaves it after the check: the licence client on the program's key
	 */
	public static WebReg3ProviderImpl webReg3Provider() throws Exception {
		WebReg3ProviderImpl provider = behindTheSelfIntegrityCheck(WebReg3ProviderImpl.class);
		Field webreg = WebReg3ProviderImpl.class.getDeclaredField("webreg");
		webreg.setAccessible(true);
		webreg.set(provider, new WebReg3Client(programKey()));
		return provider;
	}

	/**
	 * @return	the key the program's licence client is made with (WebReg3ProviderImpl.KEY)
	 */
	public static byte[] programKey() throws Exception {
		Field key = WebReg3ProviderImpl.class.getDeclaredField("KEY");
		key.setAccessible(true);
		return (byte[]) key.get(null);
	}
}
