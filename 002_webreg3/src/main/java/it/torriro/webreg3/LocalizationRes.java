package it.torriro.webreg3;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Provides access to the localized properties file.
 */
public class LocalizationRes {

	private static final ResourceBundle bundle;
	
	static {
		bundle = ResourceBundle.getBundle("it.torriro.webreg3.Localization",
				new UTF8Control());
	}
	
	/**
	 * @return	the properties object
	 */
	public static ResourceBundle getBundle() {
		return bundle;
	}
	
	/**
	 * Retrieves a string from the localized properties file.
	 * @param key		the key to use
	 * @return			the string corresponding to key in the current locale
	 */
	public static String getString(String key) {
		return bundle.getString(key);
	}

	/**
	 * Retrieves a string from the localized properties file and formats it.
	 * @param key		the key to use
	 * @param args		arguments to put into the string
	 * @return			the formatted string
	 */
	public static String formatString(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}

}
