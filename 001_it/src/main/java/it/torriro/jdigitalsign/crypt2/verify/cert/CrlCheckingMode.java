package it.torriro.jdigitalsign.crypt2.verify.cert;

import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;

/**
 * this enum define a setting for the CRL checking;
 * presently has no mark for differentiating a general 
 * CRL check from a specific CA Check.
 *
 */
public enum CrlCheckingMode {

	/**
	 * CRL checking is turned on
	 */
	active("crlChecking.on"),
	
	/**
	 * CRL checking is turned off (inactive)
	 */
	inactive("crlChecking.off");
	
	private final String res;

	private CrlCheckingMode(String res) {
		this.res = res;
	}
	
	/**
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Returns localized text, so code that needs a stable value should use name() instead.
		return LocalizationRes.getString(res);
	}
	
	/**
	 * helper method for retrieving a global option
	 * @param sf service factory
	 * @return the global setting as read from {@link ServiceName.Settings}
	 */
	public static CrlCheckingMode loadFromOptions(ServiceFactory sf) {
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		// parseBoolean yields false for a missing value or anything other than "true" in any case.
		// An unset option therefore means inactive.
		boolean checkRevokation = Boolean.parseBoolean(
				settings.getProperty2(null, "securityOptions.checkRevocation"));
		return checkRevokation ? active : inactive;
	}
	
	/**
	 * helper method for retrieving a global option
	 * @param sf service factory
	 * @return the global setting as read from {@link ServiceName.Settings}
	 */
	public static boolean loadOcspFromOptions(ServiceFactory sf) {
		Settings settings = (Settings) sf.getService(ServiceName.Settings);
		// Same rule: OCSP is enabled only when the option reads "true", ignoring case.
		boolean enableOcsp = Boolean.parseBoolean(
				settings.getProperty2(null, "securityOptions.enableOcsp"));
		return enableOcsp;
	}
	

}
