package it.torriro.testsupport;

import it.torriro.jdigitalsign.utils.service.WebReg3ProviderImpl;
import it.torriro.webreg3.client.WebReg3Client;

import java.lang.reflect.Field;

import sun.reflect.ReflectionFactory;

/**
 * The services whose constructors run the self-integrity check (JarVerifier, in force: the vendor's signed jars
 * and their 1.dat are absent), as they are once the check has passed.
 */
public final class BehindSelfIntegrity {

	private BehindSelfIntegrity() {
	}

	/**
	 * @return	WebReg3ProviderImpl as its constructor leaves it after the check: the licence client on the program's key
	 */
	public static WebReg3ProviderImpl webReg3Provider() throws Exception {
		WebReg3ProviderImpl provider = (WebReg3ProviderImpl) ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(WebReg3ProviderImpl.class, Object.class.getDeclaredConstructor()).newInstance();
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
