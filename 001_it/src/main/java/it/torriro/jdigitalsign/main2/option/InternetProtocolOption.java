/*
 * Wraps one widget, looked up by name in the build result and read and written as text-field
 * content.
 */
package it.torriro.jdigitalsign.main2.option;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.javabuilders.BuildResult;

public class InternetProtocolOption {
	private final String name;
	private JComponent field;

	public InternetProtocolOption(String name) {
		super();
		this.name = name;
	}

	/**
	 * Has to run before the other methods, which all dereference the widget.
	 */
	public void init(BuildResult result) {
		this.field = (JComponent)result.get(name);
	}

	public String getValue() {
		return ((JTextField)field).getText();
	}
	public void setValue(String value) {
		((JTextField)field).setText(value);
	}

	public boolean isEnabled() {
		return field.isEnabled();
	}
	public void setEnabled(boolean enabled) {
		field.setEnabled(enabled);
	}
}
