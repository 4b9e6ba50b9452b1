package it.torriro.testsupport;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;

/**
 * A SoftHSM2 token (the PKCS#11 stand-in) in target/softhsm, opened through SunPKCS11. The test JVM
 * gets SOFTHSM2_CONF from the build; the test is skipped where SoftHSM2 is not installed.
 */
public final class SoftHsm {

	public static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
	public static final String PIN = "1234";

	private static Provider provider;

	private SoftHsm() {
	}

	/** @return a SunPKCS11 provider on an initialised token (label "test", user PIN {@link #PIN}) */
	public static synchronized Provider provider() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		assumeTrue(conf != null && new File(LIBRARY).exists(), "SoftHSM2 not available");
		if (provider == null) {
			File tokens = new File(new File(conf).getParentFile(), "tokens");
			tokens.mkdirs();
			Files.write(new File(conf).toPath(), ("directories.tokendir = " + tokens.getAbsolutePath() + "\nobjectstore.backend = file\n")
					.getBytes(StandardCharsets.US_ASCII));
			if (tokens.list().length == 0) {
				ProcessBuilder init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "test", "--pin", PIN, "--so-pin", PIN);
				init.environment().put("SOFTHSM2_CONF", conf);
				assumeTrue(init.inheritIO().start().waitFor() == 0, "softhsm2-util failed");
			}
			provider = Security.getProvider("SunPKCS11").configure("--name=SoftHSM\nlibrary=" + LIBRARY + "\nslotListIndex=0\n");
		}
		return provider;
	}
}
