/*
 * Holds the file filter and property keys for locally stored lists. The default file name formats
 * the pattern with IT, giving TSL_signed_IT.xml.
 */
package it.torriro.jdigitalsign.crypt2.store.tsl;

public interface TslConstants {

	String FILTER_NAME = "filter.tsl";
	String[] FILTER_EXTENSION = new String[] { "xml" };

	String LOCAL_PATH_PROP_OLD = "securityOptions.cnipaTslLocalPath";
	String LOCAL_DIR_PROP = "securityOptions.cnipaTslLocalDir";
	String LOCAL_FILE_PATTERN = "TSL_signed_%s.xml";
	String LOCAL_FILE_NAME_DEAULT = String.format(LOCAL_FILE_PATTERN, "IT");

}
