/*
 * Service over a set of loaded profiles: it loads them from an XML source, lists their names,
 * selects one and returns any of them by name.
 */
package it.torriro.jdigitalsign.crypt2.verify.profile;

import it.torriro.jdigitalsign.utils.LocalizedException;

import java.util.Collection;

import javax.xml.transform.Source;

public interface VerifyProfileListService extends VerifyProfileService {
	
	void loadProfiles(Source source) throws LocalizedException;
	
	Collection<String> getNames();
	
	void selectProfile(String name) throws LocalizedException;
	
	String getSelectedProfile();
	
	VerifyProfileService getProfile(String name) throws LocalizedException;
}
