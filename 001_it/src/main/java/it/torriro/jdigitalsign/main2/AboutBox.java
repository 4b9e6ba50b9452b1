/*
 * Shows an about dialog with the product name, the product version and runtime details, and makes
 * the link label a clickable hyperlink. Its form properties are not persisted. A click pulls the
 * URL out of the label's HTML text and passes it to the system browser. Any failure is reported
 * through GuiUtils, including text with no matching anchor.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;

public class AboutBox extends BaseDialog {

	protected JLabel productName;
	protected JLabel productVersion;
	protected JLabel link;
	protected JLabel javaVersion;

	public AboutBox(Window owner, ServiceFactory sf) {
		super(owner);

		// form properties are not persisted
		create(sf, SettingsForGui.PERSIST_FORM_NONE);

		// The labels can only be set after create has run the builder.
		productName.setText(DefinesConst.getProductName(sf));
		productVersion.setText(DefinesConst.getProductVersion(sf));
		// A missing system property prints as the text null, for example on a VM without
		// sun.arch.data.model.
		javaVersion.setText(System.getProperty("java.vm.name") + ": " + System.getProperty("java.version") + " (" + System.getProperty("os.arch") + " - " + System.getProperty("sun.arch.data.model") + ")");
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseInputAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				JLabel l = (JLabel)evt.getSource();
				try {
					Desktop desktop = Desktop.getDesktop();
					String link = l.getText();
					// Group 1 captures the non-blank URL inside a single-quoted HREF, so a
					// double-quoted or unquoted href does not match.
					Matcher matcher = Pattern.compile("<A HREF='(\\S+)'>").matcher(link);
					if (!matcher.find()) {
						throw new LocalizedException("error.wrongHtml");
					}
					URI uri = new URI(matcher.group(1));
					desktop.browse(uri);
				} catch (Exception e) {
					GuiUtils.reportException(e, null);
				}
			}
		});

		pack();
	}

}
