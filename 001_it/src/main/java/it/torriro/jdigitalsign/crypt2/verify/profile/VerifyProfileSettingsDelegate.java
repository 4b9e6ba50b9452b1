/*
 * Serves the profile list interface from the application settings. It chooses between a profiles
 * file named in the settings and the internal profile service, then selects the profile the
 * settings name. It registers itself for security option changes and rebuilds this choice on every
 * change. All query and evaluation calls are forwarded to the chosen service, so setServiceFactory
 * and then loadProfiles must run before any of them.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.GuiProvider;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;

import java.util.Collection;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class VerifyProfileSettingsDelegate implements VerifyProfileListService, SettingsListener {

	private final static String PROP_PREFIX = "securityOptions.";
		
	private ServiceFactory sf;
	private VerifyProfileListService internal;
	/**
	 * Holds either a fresh service loaded from the settings file or the internal one, and stays
	 * null until loadProfiles runs.
	 */
	private VerifyProfileListService selected;
	
	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		settings.addSettingListener(SettingsListener.Topic.securityOptions, this);
		internal = (VerifyProfileListService) sf.getService(ServiceName.VerifyProfileInternal);
	}
	
	@Override
	public void onSettingsChanged(Topic topic) {
		// Reload on each change
		loadProfiles(null);
	}
	
	@Override
	public void evaluateTarget(ValidatorTarget target, RuleType type, Evaluator evaluator) throws LocalizedException {
		selected.evaluateTarget(target, type, evaluator);
	}
	
	@Override
	public void loadProfiles(Source src) {
		try {
			Settings settings = (Settings) sf.getService(ServiceName.Settings);
			String securityProfilesFile = settings.getProperty2(PROP_PREFIX, "securityProfilesFile");
			if (securityProfilesFile != null && !"".equals(securityProfilesFile)) {
				this.selected = new VerifyProfileServiceImpl();
				selected.setServiceFactory(sf);
				// The setting value is passed as a StreamSource system id, so it has to be a path
				// or URI the XML parser can resolve.
				selected.loadProfiles(new StreamSource(securityProfilesFile));
			}
			else {
				this.selected = internal;
			}
			
			String securityProfile = settings.getProperty2(PROP_PREFIX, "securityProfile");
			selected.selectProfile(securityProfile);
		}
		catch (Throwable t) {
			GuiProvider guiProvider = (GuiProvider) sf.getService(ServiceName.GuiProvider);
			guiProvider.reportException(t, "errordesc.securityProfile");
		}
	}
	
	@Override
	public Collection<String> getNames() {
		return selected.getNames();
	}

	@Override
	public String getId() {
		return selected.getId();
	}

	@Override
	public void selectProfile(String name) throws LocalizedException {
		selected.selectProfile(name);
	}

	@Override
	public String getName() {
		return selected.getName();
	}

	@Override
	public String getDescription() {
		return selected.getDescription();
	}

	@Override
	public String getSelectedProfile() {
		return selected.getSelectedProfile();
	}

	@Override
	public VerifyProfileService getProfile(String name) throws LocalizedException {
		return selected.getProfile(name);
	}
}
