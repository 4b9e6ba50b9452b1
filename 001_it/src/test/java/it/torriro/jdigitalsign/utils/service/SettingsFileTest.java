package it.torriro.jdigitalsign.utils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.schema.devices.Module;
import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.schema.timestamp.Server;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File-mode settings: the timestamp accounts (TimeStamp.xml) and the devices
 * (devices.xml, shipped and copied into the settings folder at the first
 * start) are kept across a save and the next start.
 */
class SettingsFileTest {

	@TempDir
	Path dir;

	@Test
	void timestampAccountAndDeviceSurviveSaveAndReload() throws Exception {
		try (InputStream shipped = getClass().getClassLoader()
				.getResourceAsStream("it/torriro/jdigitalsign/utils/settings/devices.xml")) {
			Files.copy(shipped, dir.resolve("devices.xml"));
		}
		String settingsDir = dir.toString();

		SettingsDevices devices = new SettingsDevices(settingsDir);
		Modules modules = devices.getModules();
		assertEquals("SoftHSM2", modules.getModule().get(0).getName());
		Module token = SettingsDevices.of.createModule();
		token.setName("Token");
		token.setValue("/opt/token/libpkcs11.so");
		token.setDisabled(Boolean.TRUE);
		modules.getModule().add(token);
		modules.setModulesel("Token");
		modules.setSlotsel("2");
		devices.saveSettings();

		SettingsTimestamp timestamps = new SettingsTimestamp(settingsDir);
		assertTrue(timestamps.getServers().getServer().isEmpty());
		Server server = SettingsTimestamp.of.createServer();
		server.setName("Local TSA");
		server.setProto("rfc3161");
		server.setValue("http://127.0.0.1:3180/tsa");
		server.setPort(3180);
		server.setPolicyAdd(true);
		server.setPolicyOID("1.3.6.1.4.1.0.1");
		server.setHash("SHA256");
		server.setAuthority(true);
		server.setUser("user");
		server.setPsw("c2VjcmV0");
		timestamps.getServers().getServer().add(server);
		timestamps.saveSettings();

		// the next start reads both files again
		Modules reloaded = new SettingsDevices(settingsDir).getModules();
		Module module = reloaded.getModule().get(reloaded.getModule().size() - 1);
		assertEquals("Token", module.getName());
		assertEquals("/opt/token/libpkcs11.so", module.getValue());
		assertEquals(Boolean.TRUE, module.isDisabled());
		assertEquals("Token", reloaded.getModulesel());
		assertEquals("2", reloaded.getSlotsel());

		Server account = new SettingsTimestamp(settingsDir).getServers().getServer().get(0);
		assertEquals("Local TSA", account.getName());
		assertEquals("rfc3161", account.getProto());
		assertEquals("http://127.0.0.1:3180/tsa", account.getValue());
		assertEquals(Integer.valueOf(3180), account.getPort());
		assertEquals(Boolean.TRUE, account.isPolicyAdd());
		assertEquals("1.3.6.1.4.1.0.1", account.getPolicyOID());
		assertEquals("SHA256", account.getHash());
		assertNull(account.isAskPsw());
		assertEquals(Boolean.TRUE, account.isAuthority());
		assertEquals("user", account.getUser());
		assertEquals("c2VjcmV0", account.getPsw());
	}
}
