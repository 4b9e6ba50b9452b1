/*
 * Stand-in for org.javabuilders.BuildResult of Swing JavaBuilders (no registry serves it):
 * the named objects of a built view (components, actions, button groups, models), its texts and validators.
 * See Builder for the view format.
 */
package org.javabuilders;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.JTextComponent;

public class BuildResult extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	private final transient List<ResourceBundle> bundles;
	private final transient Object caller;
	final transient List<Map<String, Object>> validators = new ArrayList<Map<String, Object>>();

	BuildResult(Object caller, List<ResourceBundle> bundles) {
		this.caller = caller;
		this.bundles = bundles;
	}

	/**
	 * The text of a bundle key, or the key itself when no bundle has it
	 */
	public String getResource(String key) {
		for (ResourceBundle bundle : bundles) {
			if (bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		return key;
	}

	boolean hasResource(String key) {
		for (ResourceBundle bundle : bundles) {
			if (bundle.containsKey(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the validators of the view on its enabled components. When one fails, shows all the messages
	 * of the failed validators and returns false.
	 */
	public boolean validate() {
		StringBuilder messages = new StringBuilder();
		for (Map<String, Object> validator : validators) {
			String name = (String)validator.get("name");
			Object comp = get(name);
			if (comp == null) {
				throw new IllegalStateException("validator of unknown component " + name);
			}
			if (comp instanceof Component && !((Component)comp).isEnabled()) {
				continue;
			}
			if (!isValid(validator, valueOf(comp))) {
				if (messages.length() > 0) {
					messages.append('\n');
				}
				messages.append(getResource(String.valueOf(validator.get("message"))));
			}
		}
		if (messages.length() == 0) {
			return true;
		}
		JOptionPane.showMessageDialog(caller instanceof Component ? (Component)caller : null, messages.toString(),
				validationTitle(), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	private static String validationTitle() {
		String title = javax.swing.UIManager.getString("OptionPane.messageDialogTitle");
		return title == null ? "Message" : title;
	}

	private static String valueOf(Object comp) {
		if (comp instanceof JPasswordField) {
			return new String(((JPasswordField)comp).getPassword());
		}
		if (comp instanceof JTextComponent) {
			return ((JTextComponent)comp).getText();
		}
		if (comp instanceof JComboBox) {
			Object item = ((JComboBox<?>)comp).getSelectedItem();
			return item == null ? "" : item.toString();
		}
		if (comp instanceof AbstractButton) {
			return ((AbstractButton)comp).isSelected() ? "true" : "";
		}
		return comp.toString();
	}

	private static boolean isValid(Map<String, Object> validator, String value) {
		String text = value.trim();
		if (text.isEmpty()) {
			return !Boolean.TRUE.equals(validator.get("required"));
		}
		Object type = validator.get("type");
		try {
			if ("int".equals(type) || "long".equals(type)) {
				long number = Long.parseLong(text);
				if (("int".equals(type) && (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE))
						|| !inRange(validator, number)) {
					return false;
				}
			} else if ("number".equals(type)) {
				if (!inRange(validator, Double.parseDouble(text))) {
					return false;
				}
			} else if ("email".equals(type) && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return false;
			} else if (type != null && !"int".equals(type) && !"long".equals(type) && !"number".equals(type)
					&& !"email".equals(type)) {
				throw new IllegalArgumentException("unknown validator type " + type);
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		Object regex = validator.get("regex");
		if (regex != null && !Pattern.compile(regex.toString()).matcher(value).matches()) {
			return false;
		}
		Object minLength = validator.get("minLength");
		Object maxLength = validator.get("maxLength");
		return (minLength == null || value.length() >= ((Number)minLength).intValue())
				&& (maxLength == null || value.length() <= ((Number)maxLength).intValue());
	}

	private static boolean inRange(Map<String, Object> validator, double number) {
		Object min = validator.get("min");
		Object max = validator.get("max");
		return (min == null || number >= ((Number)min).doubleValue())
				&& (max == null || number <= ((Number)max).doubleValue());
	}
}
