/*
 * Calendar combo box that shows and edits both date and time in the component's locale, using
 * medium date and time styles.
 */
package it.torriro.jdigitalsign.gui2;

import java.text.DateFormat;

import org.freixas.jcalendar.JCalendarCombo;

public class JDateTimePicker extends JCalendarCombo
{
    public JDateTimePicker() {
        super(3, false);
        setDateFormat(DateFormat.getDateTimeInstance(
            DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale()));
    }
}
