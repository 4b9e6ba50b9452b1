/*
 * Replaces characters with XML entity references from one lookup table, either all of them or, in
 * html mode, only the markup characters. The result is the StringBuilder itself, returned as a
 * CharSequence.
 */
package it.torriro.jdigitalsign.utils;

import java.util.HashMap;
import java.util.Map;

public abstract class XmlUtils {

	private static class EscapeString {

		private final String string;
		private final boolean html;

		public EscapeString(String string, boolean html) {
			this.string = string;
			this.html = html;
		}

		public String getString() {
			return string;
		}

		public boolean isHtml() {
			return html;
		}
	}

	private static final Map<Character, EscapeString> ESCAPE_CHARS = new HashMap<Character, EscapeString>();

	static {
		// xs
		ESCAPE_CHARS.put('"', new EscapeString("&quot;", false));
		ESCAPE_CHARS.put('\'', new EscapeString("&apos;", false));
		// html
		ESCAPE_CHARS.put('<', new EscapeString("&lt;", true));
		ESCAPE_CHARS.put('>', new EscapeString("&gt;", true));
		ESCAPE_CHARS.put('&', new EscapeString("&amp;", true));

		ESCAPE_CHARS.put('\r', new EscapeString("&#xD;", false));
		ESCAPE_CHARS.put('\n', new EscapeString("&#xA;", false));
		ESCAPE_CHARS.put('\t', new EscapeString("&#x9;", false));
	}

	public static CharSequence escapeXml(String xml, boolean html) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < xml.length(); i++) {
			char c = xml.charAt(i);
			EscapeString replacement = ESCAPE_CHARS.get(c);
			// In html mode only the entries marked html (<, > and &) are replaced, and quotes, CR,
			// LF and tab pass through; otherwise all eight are replaced, so a"<b becomes
			// a&quot;&lt;b.
			if (replacement != null && (replacement.isHtml() || !html)) {
				sb.append(replacement.getString());
			} else {
				sb.append(c);
			}
		}
		return sb;
	}

}
