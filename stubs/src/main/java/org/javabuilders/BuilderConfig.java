/*
 * Stand-in for org.javabuilders.BuilderConfig of Swing JavaBuilders (no registry serves it):
 * the resource bundles the views take their texts from. See Builder for the view format.
 */
package org.javabuilders;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class BuilderConfig {

	private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/**
	 * Adds a bundle whose keys the views may use as texts
	 */
	public BuilderConfig addResourceBundle(ResourceBundle bundle) {
		bundles.add(bundle);
		return this;
	}

	/**
	 * The bundles, in the order they were added
	 */
	public List<ResourceBundle> getResourceBundles() {
		return bundles;
	}
}
