/*
 * Panel for connection settings: the direct and proxy radio buttons, timeout and attempts fields,
 * and one group of proxy fields per protocol held in an InternetProtocolsOptions. create binds
 * those groups to the built widgets before loading them from settings, then sets which widgets are
 * enabled. save writes the plain controls and the groups back and fires the internetOptions topic.
 */
package it.torriro.jdigitalsign.main2.option;

import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.main2.ValidateException;
import it.torriro.jdigitalsign.main2.option.InternetProtocolOptionGroup.GroupEntry;
import it.torriro.jdigitalsign.main2.option.InternetProtocolsOptions.Protocol;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class InternetOptions extends BasePanel {
	private static final String[] PROTOCOL_OPTION_NAMES = makeProtocolOptionNames();
	/**
	 * Builds one dotted name per protocol and savable group entry, e.g. "http.address",
	 * "http.port", "http.login", "http.password"; label entries are skipped, so three protocols
	 * give twelve names.
	 */
	private static String[] makeProtocolOptionNames() {
		List<String> options = new ArrayList<String>();
		for (Protocol protocol : Protocol.values()) {
			for (GroupEntry option : GroupEntry.values()) {
				if (option.isCanSave()) {
					options.add(protocol.name() + "." + option.name());
				}
			}
		}
		return options.toArray(new String[options.size()]);
	}

	private static final String[] OPTION_CONTROL_NAMES = new String[] {
		"directConn",
		"proxyConn",
		"useProxyForAll",
		"txtConnTimeout",
		"txtConnAttempts",
	};

	protected final InternetProtocolsOptions protocolsOptions = new InternetProtocolsOptions();
	protected JRadioButton directConn;
	protected JRadioButton proxyConn;
	protected JCheckBox useProxyForAll;

	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		super.create(sf, parent);

		// Must come first: each option's widget reference stays unset until init runs.
		protocolsOptions.init(buildResult);
		settings.loadObject(this, protocolsOptions, PROTOCOL_OPTION_NAMES);
		settings.loadControls(this, buildResult, OPTION_CONTROL_NAMES);
		// Runs after loading so that enablement matches the restored radio and checkbox state.
		connectionChanged();
	}

	@Override
	public void validateData() throws ValidateException {
		if (!buildResult.validate()) throw new ValidateException();
	}

	@Override
	public void save() {
		settings.saveControls(this, buildResult, OPTION_CONTROL_NAMES);
		settings.saveObject(this, protocolsOptions, PROTOCOL_OPTION_NAMES);
		settings.fireSettingChanged(SettingsListener.Topic.internetOptions);
	}

	/**
	 * Proxy fields and the use-for-all checkbox are enabled only for a proxy connection; in that
	 * case https and socks are then narrowed further by the checkbox.
	 */
	protected void connectionChanged() {
		boolean usingProxy = proxyConn.isSelected();
		protocolsOptions.enable(usingProxy);
		useProxyForAll.setEnabled(usingProxy);
		if (usingProxy) useProxyForAll();
	}

	protected void useProxyForAll() {
		protocolsOptions.enable(!useProxyForAll.isSelected(), Protocol.https, Protocol.socks);
	}
}
