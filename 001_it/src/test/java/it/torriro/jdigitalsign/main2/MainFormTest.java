package it.torriro.jdigitalsign.main2;

import static it.torriro.testsupport.SwingTestSupport.find;
import static it.torriro.testsupport.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.testsupport.ProgramServices;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class MainFormTest {

	@Test
	void opensInitializesOnWindowOpenedAndEnablesActionsAsUpdateButtonsDecides() throws Exception {
		ProgramServices services = ProgramServices.assemble();
		MainForm form = onEdt(() -> new MainForm(services.sf, services));
		try {
			assertEquals("mainForm", form.getName());
			assertEquals(JFrame.DO_NOTHING_ON_CLOSE, form.getDefaultCloseOperation());
			// the services after the window are set up only by initialize(), bound to window-opened
			assertFalse(has(services, ServiceName.GuiProvider));
			onEdt(() -> { form.setVisible(true); return null; });
			for (int i = 0; i < 200 && !has(services, ServiceName.SignatureHandler); i++) {
				Thread.sleep(50);
			}
			assertTrue(has(services, ServiceName.GuiProvider));
			assertTrue(has(services, ServiceName.CertStoreManager));
			assertTrue(has(services, ServiceName.SignatureHandler));

			onEdt(() -> {
				// no document: the document menu and toolbars are hidden, the file actions disabled but Open
				for (String name : new String[] {"docMenu", "docToolbar", "closeToolbar"}) {
					assertFalse(((Component)form.buildResult.get(name)).isVisible(), name);
				}
				for (String name : new String[] {"fileNewAction", "fileSaveAction", "fileSaveAsAction", "fileSaveContentAction",
						"fileSaveAndLaunchAction", "fileCloseDocAction"}) {
					assertFalse(((Action)form.buildResult.get(name)).isEnabled(), name);
				}
				for (String name : new String[] {"fileOpenAction", "toolsOptionsAction", "toolsSecurityAction", "toolsCertStoreAction",
						"toolsTimestampAction", "toolsDevicesAction", "toolsBiosignActivateAction", "helpAboutAction", "fileExitAction"}) {
					assertTrue(((Action)form.buildResult.get(name)).isEnabled(), name);
				}
				for (String name : new String[] {"docSignAction", "docCountersignAction", "docPdfsignAction", "docBiosignAction",
						"docXmlsignAction", "docTimestampAction", "docRecipientsAction", "docViewcertAction", "docVerifyAtDateAction"}) {
					assertNotNull(form.buildResult.get(name), name);
				}
				// debug items only with the setting debug=true
				assertFalse(((Component)form.buildResult.get("debugVerifyResultItem")).isVisible());
				assertEquals(4, form.getJMenuBar().getMenuCount());
				assertTrue(find(form, "reportTree", Component.class) != null);
				assertFalse(((JMenu)form.buildResult.get("docMenu")).isVisible());
				return null;
			});

			// with a document open, the three toolbars show whole at the window's default size
			File document = File.createTempFile("document", ".txt");
			document.deleteOnExit();
			onEdt(() -> { form.filesDropped(new File[] { document }); return null; });
			Component docToolbar = (Component)form.buildResult.get("docToolbar");
			for (int i = 0; i < 200 && !onEdt(docToolbar::isShowing); i++) {
				Thread.sleep(50);
			}
			onEdt(() -> {
				form.validate();
				Container toolbars = (Container)form.buildResult.get("toolbars");
				for (String name : new String[] {"fileToolbar", "docToolbar", "closeToolbar"}) {
					Component toolbar = (Component)form.buildResult.get(name);
					assertTrue(toolbar.isShowing(), name);
					assertEquals(toolbar.getPreferredSize(), toolbar.getSize(), name);
					assertTrue(new Rectangle(toolbars.getSize()).contains(toolbar.getBounds()), name + " " + toolbar.getBounds());
				}
				return null;
			});
		} finally {
			onEdt(() -> { form.dispose(); return null; });
		}
	}

	private static boolean has(ProgramServices services, ServiceName name) {
		try {
			return services.sf.getService(name) != null;
		} catch (NullPointerException ex) {
			return false;
		}
	}
}
