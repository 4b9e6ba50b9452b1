/*
 * Loads verification profiles from XML with JAXB into a map keyed by profile id and marks one of
 * them as selected. The input root may hold several profiles plus shared validators, or a single
 * profile, and with no source a bundled default file is read. Name, id, description and rule
 * evaluation calls all go to the selected profile, so they return null or do nothing until a load
 * has selected one.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.schema.verify_profile.Profile;
import it.torriro.jdigitalsign.schema.verify_profile.Profiles;
import it.torriro.jdigitalsign.schema.verify_profile.Validators;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class VerifyProfileServiceImpl implements VerifyProfileListService {

	private VerifyProfile selectedProfile;
	private Map<String, VerifyProfile> profiles = new HashMap<>();
	
	@Override
	public void setServiceFactory(ServiceFactory sf) {
	}
	
	@Override
	public void loadProfiles(Source src) throws LocalizedException {
		InputStream is = null;
		Validators shared = null;
		List<Profile> profilesList = null;
		try {
			// Only this bundled stream is opened here, and it is closed in finally; a source
			// passed in by the caller is left alone.
			if (src == null) {
				is = getClass().getResourceAsStream("profiles-default.xml");
				src = new StreamSource(is);
			}
			
			JAXBContext jaxbContext = JAXBContext.newInstance(Profiles.class.getPackage().getName());
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			Object obj = unmarshaller.unmarshal(src);
			if (obj instanceof Profiles) {
				Profiles p = (Profiles) obj;
				shared = p.getValidators();
				profilesList = p.getProfile();
			}
			else if (obj instanceof Profile) {
				profilesList = Collections.singletonList((Profile) obj);
			}
			else {
				throw new LocalizedException("error.profileSyntax0");
			}
		}
		catch (Exception ex) {
			// The syntax error above keeps its own key; any other failure, such as a JAXB parse
			// error, is wrapped as a load error carrying its message.
			if (ex instanceof LocalizedException)
				throw (LocalizedException) ex;
				
			throw new LocalizedException("error.profileLoad", ex, ex.getMessage());
		}
		finally {
			try {if (is != null) is.close();} catch (Exception ex1) {}
		}
		
		// Shared validators are wrapped once and given to every profile as its second constructor
		// argument.
		VerifyProfile sharedProfile = shared == null ? null : new VerifyProfile(shared, null); 
		Map<String, VerifyProfile> profiles = new HashMap<>(profilesList.size());
		VerifyProfile selectedProfile = null;
		// With duplicate ids the later profile replaces the earlier one in the map, while the
		// selection stays on the first; an empty list leaves nothing selected.
		for (Profile p: profilesList) {
			VerifyProfile profile = new VerifyProfile(p, sharedProfile);
			profiles.put(profile.getId(), profile);
			if (selectedProfile == null)
				selectedProfile = profile;
		}
		
		// The fields change only after parsing and building have succeeded, so a failed load keeps
		// the previous profiles and selection.
		this.selectedProfile = selectedProfile;
		this.profiles = profiles;
	}

	@Override
	public Collection<String> getNames() {
		return profiles.keySet();
	}

	@Override
	public void selectProfile(String name) throws LocalizedException {
		this.selectedProfile = getProfile(name);
	}

	@Override
	public String getSelectedProfile() {
		return selectedProfile == null ? null : selectedProfile.getId();
	}

	@Override
	public VerifyProfile getProfile(String name) throws LocalizedException {
		// A null or unknown name fails with the name in the message instead of returning null.
		VerifyProfile profile = name == null ? null : profiles.get(name);
		if (profile == null) {
			throw new LocalizedException("error.profileName", name);
		}
		return profile;
	}

	@Override
	public void evaluateTarget(ValidatorTarget target, RuleType type, Evaluator evaluator) throws LocalizedException {
		if (selectedProfile != null)
			selectedProfile.evaluateTarget(target, type, evaluator);
	}

	@Override
	public String getId() {
		return selectedProfile == null ? null : selectedProfile.getId();
	}

	@Override
	public String getName() {
		return selectedProfile == null ? null : selectedProfile.getName();
	}

	@Override
	public String getDescription() {
		return selectedProfile == null ? null : selectedProfile.getDescription();
	}
}
