/*
 * Bundles the widgets of one protocol's proxy settings, keyed by GroupEntry; each widget name is
 * the entry's prefix plus the protocol suffix. The password is shown as plain text in its field
 * but goes through SecurityUtils encryption on get and decryption on set.
 */
package it.torriro.jdigitalsign.main2.option;

import it.torriro.jdigitalsign.utils.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import org.javabuilders.BuildResult;

public class InternetProtocolOptionGroup {
	/**
	 * canSave marks entries meant to be persisted; only label has it false.
	 */
	public enum GroupEntry {
		label("lbl", false),
		address("txtAddress"),
		port("txtPort"),
		login("txtLogin"),
		password("pwdPassword", true);

		private final String name;
		private final boolean canSave;
		private GroupEntry(String name) {
			this(name, true);
		}
		private GroupEntry(String name, boolean canSave) {
			this.name = name;
			this.canSave = canSave;
		}

		public String getName() {
			return name;
		}
		public boolean isCanSave() {
			return canSave;
		}
	}

	private final Map<GroupEntry, InternetProtocolOption> group = new HashMap<GroupEntry, InternetProtocolOption>(GroupEntry.values().length);

	/**
	 * Example: suffix "Http" gives widget names "lblHttp", "txtAddressHttp", "txtPortHttp",
	 * "txtLoginHttp" and "pwdPasswordHttp".
	 */
	public InternetProtocolOptionGroup(String suffix) {
		super();
		for (GroupEntry entry : GroupEntry.values()) {
			group.put(entry, new InternetProtocolOption(entry.getName() + suffix));
		}
	}

	public void init(BuildResult result) {
		for (InternetProtocolOption option : group.values()) {
			option.init(result);
		}
	}

	public String getAddress() {
		return group.get(GroupEntry.address).getValue();
	}
	public void setAddress(String address) {
		group.get(GroupEntry.address).setValue(address);
	}

	public String getPort() {
		return group.get(GroupEntry.port).getValue();
	}
	public void setPort(String port) {
		group.get(GroupEntry.port).setValue(port);
	}

	public String getLogin() {
		return group.get(GroupEntry.login).getValue();
	}
	public void setLogin(String login) {
		group.get(GroupEntry.login).setValue(login);
	}

	/**
	 * Returns the encrypted form of the field text; setPassword expects that form and puts the
	 * decrypted text in the field.
	 */
	public String getPassword() throws Exception {
		return SecurityUtils.encryptString(group.get(GroupEntry.password).getValue());
	}
	public void setPassword(String password) throws Exception {
		group.get(GroupEntry.password).setValue(SecurityUtils.decryptString(password));
	}

	/**
	 * Covers every entry, the label included.
	 */
	public void enable(boolean enabled) {
		for (InternetProtocolOption option : group.values()) {
			option.setEnabled(enabled);
		}
	}
}
