/*
 * Holds one instant as either a Date or its XML Schema date, time or dateTime text. It converts to
 * the other form lazily on first request and caches the result in the matching field. Parsing goes
 * through one regular expression and a UTC calendar, and building always writes whole-second UTC
 * text ending in Z. The locale string is derived from the parsed Date and cached as well.
 */
package it.torriro.jdigitalsign.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlTime {

	/**
	 * Every part is optional: group 1 is the date, with sign 2 and year, month and day in 3-5;
	 * group 6 is the time, with 7-9; group 10 is the fraction; group 11 is the zone, with sign 13
	 * and offset 14-15.
	 */
	private static final Pattern regex = Pattern
			.compile("((\\-?)(\\d{1,4})\\-(\\d{1,2})\\-(\\d{1,2}))?T?((\\d{1,2})\\:(\\d{1,2})\\:(\\d{1,2})(\\.\\d+)?)?(Z|((\\+|\\-)(\\d{1,2})\\:(\\d{1,2})))?");

	private Date time;
	private String xml;
	private String localeString;

	public XmlTime(Date time) {
		this.time = time;
	}

	public XmlTime(String xml) {
		this.xml = xml;
	}

	public Date getTime() throws LocalizedException {
		parse();
		return time;
	}

	public String getXml() {
		build();
		return xml;
	}

	public String getLocaleString() {
		buildLocaleString();
		return localeString;
	}

	private void parse() throws LocalizedException {
		if (this.time != null) {
			return;
		}
		// parse by xs : Date, Time and DateTime types

		Matcher matcher = regex.matcher(xml);
		if (!matcher.matches()) {
			throw new LocalizedException("error.xmltime", xml);
		}

		String sign = null;
		// These defaults put a time-only value on the epoch day and a date-only value at midnight
		// UTC.
		int year = 1970;
		int month = 0;
		int day = 1;
		int hour = 0;
		int minute = 0;
		int second = 0;
		String tz = "Z";

		boolean datePresent;
		boolean timePresent;

		datePresent = !nullOrEmpty(matcher.group(1));
		timePresent = !nullOrEmpty(matcher.group(6));

		if (datePresent) { // CCYY-MM-DD
			sign = matcher.group(2);
			year = Integer.parseInt(matcher.group(3));
			month = Integer.parseInt(matcher.group(4)) - 1;
			day = Integer.parseInt(matcher.group(5));
		}
		if (timePresent) { // hh:mm:ss.s
			hour = Integer.parseInt(matcher.group(7));
			minute = Integer.parseInt(matcher.group(8));
			second = Integer.parseInt(matcher.group(9));
		}

		if ("-".equals(sign)) {
			year = -year; // fix for BC
		}

		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.set(year, month, day, hour, minute, second);
		// The fraction in group 10 is dropped, so the Date always holds whole seconds.
		cal.set(Calendar.MILLISECOND, 0);

		long time = cal.getTimeInMillis();

		// The zone is read only when both date and time are present; otherwise the value stays UTC
		// and any offset in the text is ignored.
		if (datePresent && timePresent) {
			tz = matcher.group(11);
		}

		if (tz != null && !"Z".equals(tz)) { // is not zulu
			String tzsign = matcher.group(13);
			int tzhours = Integer.parseInt(matcher.group(14));
			int tzminutes = Integer.parseInt(matcher.group(15));

			int tzoffsetmin = tzhours * 60 + tzminutes; // minutes
			if ("-".equals(tzsign)) {
				tzoffsetmin = -tzoffsetmin;
			}

			// Local time minus the offset gives UTC: +02:00 is 120 minutes, so 7,200,000 ms are
			// subtracted and 10:00 becomes 08:00.
			time -= tzoffsetmin * 60 * 1000;
		}

		this.time = new Date(time);
	}

	private static boolean nullOrEmpty(String string) {
		return string == null || "".equals(string);
	}

	private void build() {
		if (xml != null) {
			return;
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC")); // zulu
		xml = df.format(time);
	}

	private void buildLocaleString() {
		if (localeString != null) {
			return;
		}
		try {
			parse();
		} catch (LocalizedException e) {
			throw new IllegalStateException(e);
		}
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM);
		localeString = df.format(time);
	}

	@Override
	public String toString() {
		build();
		return xml;
	}

}
