/*
 * Adapts a SettingsModifable store for Swing forms: most interface methods pass straight through,
 * while the form helpers map components to key prefixes and move values between controls and
 * string properties. Each key is prefixed by the component's name, or its class simple name when
 * unnamed, plus a dot. loadForm and saveForm persist window bounds through a RectangleWrapper
 * selected by PERSIST_FORM_* bit flags. loadControls and saveControls map control names to
 * property names by dropping a txt, chk or pwd prefix, and writing to disk stays a separate
 * saveSettings call.
 */
package it.torriro.jdigitalsign.utils.service;

import it.torriro.jdigitalsign.gui2.RectangleWrapper;
import it.torriro.jdigitalsign.utils.SecurityUtils;
import it.torriro.jdigitalsign.utils.service.itf.SettingsChild;
import it.torriro.jdigitalsign.utils.service.itf.SettingsListener;
import it.torriro.jdigitalsign.utils.service.itf.SettingsModifable;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

import org.freixas.jcalendar.JCalendarCombo;
import org.javabuilders.BuildResult;

public class SettingsForGui implements it.torriro.jdigitalsign.utils.service.itf.SettingsForGui {

	private final SettingsModifable impl;

	public SettingsForGui(SettingsModifable impl) {
		this.impl = impl;
	}

	/**
	 * Example: a frame named "main" gives "main.", and an unnamed JDialog gives "JDialog."; an
	 * empty name is treated like null.
	 */
	private static String getPrefix(Component component) {
		String name = component.getName();
		if (name == null || "".equals(name)) {
			name = component.getClass().getSimpleName();
		}
		return name + ".";
	}

	/**
	 * Example: "txtUserName" gives "userName" and "chkEnabled" gives "enabled"; a bare "txt" or
	 * "labelX" is returned unchanged, since at least one character must follow the prefix.
	 */
	private static String getPropertyName(String controlName) {
		String[] prefixes = new String[] { "txt", "chk", "pwd" };
		for (String prefix : prefixes) {
			if (controlName.startsWith(prefix) && controlName.length() > prefix.length()) {
				return Character.toLowerCase(controlName.charAt(prefix.length())) + controlName.substring(prefix.length() + 1);
			}
		}
		return controlName;
	}

	public String getProperty2(Container form, String key) {
		return getProperty2(getPrefix(form), key);
	}

	public void setProperty2(Container form, String key, String value) {
		setProperty2(getPrefix(form), key, value);
	}

	@Override
	public void loadForm(Container form, String... customProperties) {
		loadForm(form, PERSIST_FORM_ALL, customProperties);
	}

	@Override
	public void loadForm(Container form, int props, String... customProperties) {
		// Starts from the current bounds, so any group whose flag is not set keeps its present
		// value.
		RectangleWrapper rc = new RectangleWrapper(form.getBounds());
		if ((props & PERSIST_FORM_X) != 0) {
			loadObject(form, rc, PROPERTIES_FORM_X);
		}
		if ((props & PERSIST_FORM_Y) != 0) {
			loadObject(form, rc, PROPERTIES_FORM_Y);
		}
		// Loaded bounds are applied only when the rectangle lies wholly on screen; otherwise the
		// window keeps its current bounds.
		if (!checkOffScreen(rc.getRect())) {
			form.setBounds(rc.getRect());
		}
		// Custom properties are read onto the form object itself under the same prefix.
		if (customProperties != null && customProperties.length != 0) {
			loadObject(form, form, customProperties);
		}
	}

	private boolean checkOffScreen(Rectangle rect) {
		// Union of every screen device's bounds. Area.contains needs the whole rectangle inside,
		// so a window partly outside every screen counts as off screen.
		Area screen = new Area();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		for (GraphicsDevice gd: gs) {
			screen.add(new Area(gd.getDefaultConfiguration().getBounds()));
		}
		return !screen.contains(rect);
	}

	public <T> T loadObject(Container form, T obj, String... propertyNames) {
		return loadObject(getPrefix(form), obj, propertyNames);
	}

	public void loadControls(Container form, BuildResult buildResult, String... controlNames) {
		loadControls(getPrefix(form), buildResult, controlNames);
	}

	public void loadControls(String prefix, BuildResult buildResult, String... controlNames) {
		for (String controlName : controlNames) {
			String propertyName = getPropertyName(controlName);
			String value = getProperty2(prefix, propertyName);
			// A missing key leaves the control untouched.
			if (value != null) {
				// JPasswordField is tested before its superclass JTextComponent, so stored
				// passwords are decrypted. Booleans are parsed from text, combos select the stored
				// string, and calendars take epoch milliseconds; other control types are skipped.
				Object control = buildResult.get(controlName);
				if (control instanceof JPasswordField) {
					try {
						((JTextComponent) control).setText(SecurityUtils.decryptString(value));
					} catch (Exception e) {
					}
				} else if (control instanceof JTextComponent) {
					((JTextComponent) control).setText(value);
				} else if (control instanceof AbstractButton) {
					((AbstractButton) control).setSelected(Boolean.parseBoolean(value));
				} else if (control instanceof JComboBox) {
					((JComboBox) control).setSelectedItem(value);
				} else if (control instanceof JCalendarCombo) {
					((JCalendarCombo) control).setDate(new Date(Long.parseLong(value)));
				}
			}
		}
	}

	@Override
	public void saveForm(Container form, String... customProperties) {
		saveForm(form, PERSIST_FORM_ALL, customProperties);
	}

	@Override
	public void saveForm(Container form, int props, String... customProperties) {
		// As in loadForm, the flags choose which groups of bounds are written.
		RectangleWrapper rc = new RectangleWrapper(form.getBounds());
		if ((props & PERSIST_FORM_X) != 0) {
			saveObject(form, rc, PROPERTIES_FORM_X);
		}
		if ((props & PERSIST_FORM_Y) != 0) {
			saveObject(form, rc, PROPERTIES_FORM_Y);
		}
		if (customProperties != null && customProperties.length != 0) {
			saveObject(form, form, customProperties);
		}
	}

	public void saveObject(Container form, Object obj, String... propertyNames) {
		saveObject(getPrefix(form), obj, propertyNames);
	}

	public void saveControls(Container form, BuildResult buildResult, String... controlNames) {
		saveControls(getPrefix(form), buildResult, controlNames);
	}

	public void saveControls(String prefix, BuildResult buildResult, String... controlNames) {
		for (String controlName : controlNames) {
			String propertyName = getPropertyName(controlName);
			Object control = buildResult.get(controlName);
			String value = null;
			// Password text is stored encrypted, matching the decrypt step in loadControls.
			if (control instanceof JPasswordField) {
				value = ((JTextComponent) control).getText();
				if (value != null) {
					try {
						value = SecurityUtils.encryptString(value);
					} catch (Exception e) {
					}
				}
			} else if (control instanceof JTextComponent) {
				value = ((JTextComponent) control).getText();
			} else if (control instanceof AbstractButton) {
				value = Boolean.toString(((AbstractButton) control).isSelected());
			} else if (control instanceof JComboBox) {
				// No selection yields null, so nothing is written and the earlier stored value
				// remains.
				value = ((JComboBox) control).getSelectedItem() == null ? null : ((JComboBox) control).getSelectedItem().toString();
			} else if (control instanceof JCalendarCombo) {
				// Dates are stored as epoch milliseconds, the form loadControls parses back.
				value = Long.toString(((JCalendarCombo) control).getDate().getTime());
			}
			// A null value skips the write rather than clearing an existing entry.
			if (value != null) {
				setProperty2(prefix, propertyName, value);
			}
		}
	}

	/**
	 * The remaining methods forward unchanged to the wrapped store.
	 */
	@Override
	public void saveSettings() {
		impl.saveSettings();
	}

	@Override
	public void setProperty2(String prefix, String key, String value) {
		impl.setProperty2(prefix, key, value);
	}

	@Override
	public void fireSettingChanged(SettingsListener.Topic topic) {
		impl.fireSettingChanged(topic);
	}

	@Override
	public void saveObject(String prefix, Object obj, String... propertyNames) {
		impl.saveObject(prefix, obj, propertyNames);
	}

	@Override
	public String getSettingsDir() {
		return impl.getSettingsDir();
	}

	@Override
	public String getProperty2(String prefix, String key) {
		return impl.getProperty2(prefix, key);
	}

	@Override
	public <T> T loadObject(String prefix, T obj, String... propertyNames) {
		return impl.loadObject(prefix, obj, propertyNames);
	}

	@Override
	public void addSettingListener(SettingsListener.Topic topic, SettingsListener listener) {
		impl.addSettingListener(topic, listener);
	}

	@Override
	public void removeSettingListener(SettingsListener.Topic topic, SettingsListener listener) {
		impl.removeSettingListener(topic, listener);
	}

	@Override
	public <T extends SettingsChild> T getChildSettings(String name) {
		return impl.getChildSettings(name);
	}

	@Override
	public void setServiceFactory(ServiceFactory sf) {
		impl.setServiceFactory(sf);
	}
	
	@Override
	public Date readLastChangeTime() {
		return impl.readLastChangeTime();
	}

	@Override
	public void reloadSettings() {
		impl.reloadSettings();
	}
	
	@Override
	public void checkMigrateSettings() {
		impl.checkMigrateSettings();
	}
}
