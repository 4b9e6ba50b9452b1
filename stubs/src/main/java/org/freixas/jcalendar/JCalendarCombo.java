/*
 * Stand-in for org.freixas.jcalendar.JCalendarCombo of the JCalendar library (no registry serves it): a date and
 * time editor (a spinner over a SpinnerDateModel, shown in the given DateFormat), starting at now.
 * Not a JComboBox.
 */
package org.freixas.jcalendar;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class JCalendarCombo extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int DISPLAY_DATE = 1;
	public static final int DISPLAY_TIME = 2;

	private final SpinnerDateModel model = new SpinnerDateModel();
	private final JSpinner spinner = new JSpinner(model);

	/**
	 * @param selectedComponents DISPLAY_DATE, DISPLAY_TIME or both (3)
	 * @param isTodayDisplayed not used by this stand-in
	 */
	public JCalendarCombo(int selectedComponents, boolean isTodayDisplayed) {
		super(new BorderLayout());
		int dateStyle = (selectedComponents & DISPLAY_DATE) != 0 ? DateFormat.MEDIUM : -1;
		int timeStyle = (selectedComponents & DISPLAY_TIME) != 0 ? DateFormat.MEDIUM : -1;
		DateFormat format = dateStyle < 0 ? DateFormat.getTimeInstance(timeStyle)
				: timeStyle < 0 ? DateFormat.getDateInstance(dateStyle)
				: DateFormat.getDateTimeInstance(dateStyle, timeStyle);
		setDateFormat(format);
		add(spinner, BorderLayout.CENTER);
	}

	/**
	 * Shows the date in this format (its pattern, for a SimpleDateFormat)
	 */
	public void setDateFormat(DateFormat format) {
		String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat)format).toPattern()
				: new SimpleDateFormat().toPattern();
		spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
	}

	/**
	 * A copy of the selected date
	 */
	public Date getDate() {
		return new Date(model.getDate().getTime());
	}

	public void setDate(Date date) {
		model.setValue(new Date(date.getTime()));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spinner.setEnabled(enabled);
	}
}
