/*
 * Gives read access to product properties, with an overload that takes a fallback value. It also
 * looks up the version, product name, manufacturer, title and manifest attributes.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import it.torriro.jdigitalsign.utils.service.Service;

public interface Defines extends Service {
	/**
	 * Key string for the product edition, which can be passed to getProperty.
	 */
	public static final String prod_ProductEdition = "prod.ProductEdition";

	public String getProperty(String key);
	
	public String getProperty(String key, String def);
	
	public String getVersion();
	
	public String getProductName();

	public String getManufacturer();
	
	// helper function to find value in Manifest
    public String getManifestAttribute(String key);

	public String getProductTitle();
}
