package it.torriro.jdigitalsign.crypt2.verify;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class ValidationConst
{
    /**
     * Built in the JVM default time zone when the class loads, so the instant depends on that
     * zone.
     */
    public final static Date DATE_D3 = new GregorianCalendar(2009, Calendar.DECEMBER, 3, 23, 00).getTime();
}
