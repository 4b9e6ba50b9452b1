/*
 * Reads one protocol's proxy address, port, login and password from the settings under the
 * internetOptions. prefix, with names such as http.address, one per GroupEntry. Values are read
 * once in the constructor. Only the password is decrypted, and that happens again on each
 * getPassword call.
 */
package it.torriro.jdigitalsign.net;

import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

public class ProtocolProxyOptions {
	/*
	 * types, constants and fields
	 */
	
	public static final String PREFIX = "internetOptions.";
	
	public enum GroupEntry {
		address, port, login, password
	}

	private final Map<GroupEntry, String> group = new HashMap<GroupEntry, String>(GroupEntry.values().length);

	public ProtocolProxyOptions(Settings settings, String protocol) {
		for (GroupEntry entry: GroupEntry.values()) {
			group.put(entry, 
					settings.getProperty2(PREFIX, protocol + "." + entry.name()));
		}
	}

	public String getAddress() {
		return group.get(GroupEntry.address);
	}

	public String getPort() {
		return group.get(GroupEntry.port);
	}

	public String getLogin() {
		return group.get(GroupEntry.login);
	}

	public String getPassword() throws UnsupportedEncodingException, GeneralSecurityException {
		return SecurityUtils.decryptString(group.get(GroupEntry.password));
	}

}
