package it.torriro.testsupport;

import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;
import it.torriro.stubs.net.CoSignServer;

/**
 * The biosign options (BiosignOptions, prefix biosignOptions.) that point the CoSign client at a CoSignServer
 * stand-in: its address, its administrator and the profile of the signer ("signer-1").
 */
public final class CoSignOptions {

	public static final String ADMIN = "admin", ADMIN_PASSWORD = "admin-secret";

	private static final String P = "biosignOptions.";

	private CoSignOptions() {
	}

	/**
	 * @param server	a server made with {@link #ADMIN} and {@link #ADMIN_PASSWORD}
	 */
	public static void set(SettingsModifable settings, CoSignServer server) throws Exception {
		settings.setProperty2(P, "remoteSignatureWsBaseUrl", server.getBaseUrl());
		settings.setProperty2(P, "remoteSignatureAdminUserId", ADMIN);
		settings.setProperty2(P, "remoteSignatureAdminPassword", SecurityUtils.encryptString(ADMIN_PASSWORD));
		settings.setProperty2(P, "remoteSignatureProfileUserId", "signer-1");
		settings.setProperty2(P, "remoteSignatureProfileActivationCode", SecurityUtils.encryptString("246810"));
		settings.setProperty2(P, "remoteSignatureProfilePassword", SecurityUtils.encryptString("profile-secret"));
	}
}
