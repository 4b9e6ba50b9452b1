/*
 * Shared settings behaviour over java.util.Properties: optional key prefixes, per-topic change
 * listeners, named child settings, and copying bean properties to and from string values with
 * commons-beanutils. Subclasses fill the listener map and the children and supply the storage;
 * checkMigrateSettings is a hook that does nothing here.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.utils.service.itf.SettingsChild;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SettingsBase extends Properties implements
		SettingsModifable {


	private static final Logger logger = LoggerFactory
			.getLogger(SettingsBase.class);
	
	protected ServiceFactory sf;

	/**
	 * Must hold a set for every topic before listeners are added or fired, since lookups use get
	 * without creating one.
	 */
	protected final Map<SettingsListener.Topic, Set<SettingsListener>> listeners = new HashMap<SettingsListener.Topic, Set<SettingsListener>>();
	protected final Map<String, SettingsChild> childSettings = new HashMap<String, SettingsChild>(2);

	/**
	 * Reads the bundled SettingsDefault.properties; on an IOException it logs and returns null,
	 * which subclasses must allow for.
	 */
	protected Properties loadDefaults() {
        try {
			Properties defaults = new Properties();
        	defaults.load(SettingsBase.class.getClassLoader()
    				.getResourceAsStream(
    						"it/torriro/jdigitalsign/utils/service/SettingsDefault.properties"));
        	return defaults;
		} catch (IOException e) {
			logger.error("Error loading default settings",e);
			return null;
		}
	}

	@Override
	public String getProperty2(String prefix, String key) {
		// The prefix is joined without a separator: prefix "a." and key "b" read "a.b".
		if ( prefix != null ) {
			return getProperty(prefix + key);
		} else {
			return getProperty(key);
		}
	}
	
	@Override
	public void setProperty2(String prefix, String key, String value) {
		if ( prefix != null ) {
			setProperty(prefix + key, value);
		} else {
			setProperty(key, value);
		}
	}
	
	@Override
	public void addSettingListener(SettingsListener.Topic topic, SettingsListener listener) {
		listeners.get(topic).add(listener);
	}
	
	@Override
	public void removeSettingListener(SettingsListener.Topic topic, SettingsListener listener) {
		listeners.get(topic).remove(listener);
	}

	@Override
	public void fireSettingChanged(SettingsListener.Topic topic) {
		// A null topic notifies the listeners of every topic, each call receiving its own topic.
		if ( topic == null ) {
			for ( Map.Entry<SettingsListener.Topic, Set<SettingsListener>>  entries: listeners.entrySet() ) {
				fireSettingChanged(entries.getKey(), entries.getValue());
			}
		} else {
			fireSettingChanged(topic,listeners.get(topic));
		}
		
	}

	private static void fireSettingChanged(SettingsListener.Topic topic, Set<SettingsListener> listeners) {
		for ( SettingsListener listener: listeners ) {
			try {
				// A failing listener is logged at debug level and does not stop the rest.
				listener.onSettingsChanged(topic);
			} catch (Exception e) {
				logger.debug("error calling onSettingsChanged",e);
			}
		}
	}
	
	@Override
	public <T> T loadObject(String prefix,T obj,String ... properties) {
		for (String propertyName: properties) {
 			String value;
			if ( prefix != null ) {
				value = getProperty(prefix + propertyName);
			} else {
				value = getProperty(propertyName);
			}
			// An absent key leaves the bean's current value; a present one is converted to the
			// property's type, and a failed conversion or setter is logged and skipped.
			if ( value != null ) {
				try {
					Class<?> propertyType = PropertyUtils.getPropertyType(obj, propertyName);
					PropertyUtils.setProperty(obj, propertyName, ConvertUtils.convert(value, propertyType));
				} catch (Exception e) {
					logger.debug("Cannot load property", e);
				}
			}
		}
		return obj;
	}
	
	@Override
	public void saveObject(String prefix,Object obj,String ... propertyNames) {
		for ( String propertyName: propertyNames) {
			try {
				String value = ConvertUtils.convert(PropertyUtils.getProperty(obj, propertyName));
				// Null property values are not written, so any stored value for that key stays.
				if ( value !=null ) {
					if ( prefix != null ) {
						setProperty(prefix + propertyName, value);
					} else {
						setProperty(propertyName, value);
					}
				}
			} catch (Exception e) {
				logger.debug("Cannot save property",e);
			}
		}
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		this.sf = sf;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends SettingsChild> T getChildSettings(String name) {
		// Returns null for an unknown name.
		return (T) childSettings.get(name);
	}

	@Override
	public void checkMigrateSettings() {
	}

}
