/*
 * Service that keeps one activation profile: load fills it from storage, store saves raw bytes
 * with their parsed data, getData returns it.
 */
package it.torriro.biosign.activation;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.Service;

public interface ActivationProfile extends Service {

	public static final String NAME = "biosign.ActivationProfile";

	void load() throws LocalizedException;

	void store(byte[] binary, ActivationProfileData data) throws Exception;

	ActivationProfileData getData();

}
