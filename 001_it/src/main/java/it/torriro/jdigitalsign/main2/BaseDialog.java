/*
 * Base class for builder-generated dialogs. create stores the service factory, fetches the
 * settings service, builds the form into this instance and centers it on the owner. It then
 * restores persisted form state if asked and sets the default button. The modal result starts as
 * cancel and only ok or setModalResult change it, so any other way of closing reads as cancel.
 * close saves form state under the same persistence flags and then hides the dialog without
 * disposing it.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.DefaultSwingJavaBuilderConfig;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.javabuilders.BuildResult;
import org.javabuilders.Builder;

public abstract class BaseDialog extends JDialog implements BaseOwner {
	public static final ImageIcon DEFAULT_ICON = new ImageIcon(BaseDialog.class.getClassLoader().getResource("it/torriro/res/mainframe.png")); 

	protected BuildResult buildResult;
	protected ServiceFactory sf;
	protected SettingsForGui settings;
	/**
	 * Stays CANCEL_OPTION unless ok or setModalResult changes it.
	 */
	private int modalResult = JOptionPane.CANCEL_OPTION;
	private int persistProps;

	/**
	 * Creates a new dialog owned by the given window
	 */
	public BaseDialog (Window owner) {
		super(owner);
	}

	protected void create(ServiceFactory sf) {
		create(sf, SettingsForGui.PERSIST_FORM_ALL);
	}

	protected void create(ServiceFactory sf, int persistProps) {
		create(sf, persistProps, "okButton");
	}
	
	protected void create(ServiceFactory sf, int persistProps, String defaultButton) {
		this.sf = sf;
		this.persistProps = persistProps;
		setIconImage(DEFAULT_ICON.getImage());
		this.settings = (SettingsForGui)sf.getService(ServiceName.Settings);
		// Settings are fetched before the build, and subclasses read their component fields only
		// after this call.
		this.buildResult = Builder.build(DefaultSwingJavaBuilderConfig.getDefaultInstance(), this, new ResourceBundle[] {});
		// Centering runs before loadForm, so a position restored from settings wins.
		setLocationRelativeTo(getOwner());
		if (persistProps != SettingsForGui.PERSIST_FORM_NONE) {
			settings.loadForm(this, persistProps, new String[] {});
		}
		// A null name sets no default button, and a name that is not in the built form leaves none
		// set.
		if (defaultButton != null) {
			JButton defaultButtonComp = (JButton)buildResult.get(defaultButton);
			if (defaultButtonComp != null) {
				getRootPane().setDefaultButton(defaultButtonComp);
			}
		}
	}

	/**
	 * retrieves the dialog result
	 */
	public int getModalResult() {
		return modalResult;
	}

	/**
	 * sets the dialog result
	 */
	public void setModalResult(int modalResult) {
		this.modalResult = modalResult;
	}

	protected void ok() {
		setModalResult(JOptionPane.OK_OPTION);
		close();
	}

	protected void cancel() {
		close();
	}

	@Override
	public void close() {
		if (persistProps != SettingsForGui.PERSIST_FORM_NONE) {
			settings.saveForm(this, persistProps, new String[] {});
		}
		setVisible(false);
	}

}
