/*
 * Base class for builder-generated child panels. create records the service factory and the owning
 * dialog, fetches the settings service and builds the form into this panel. A subclass that needs
 * fields ready before the build, as DocumentInfoPanel does with its background, must prepare them
 * before calling super.create.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.DefaultSwingJavaBuilderConfig;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.javabuilders.BuildResult;
import org.javabuilders.Builder;

public abstract class BasePanel extends JPanel implements BaseChild {

	protected BuildResult buildResult;
	protected ServiceFactory sf;
	protected SettingsForGui settings;
	protected BaseOwner parent;

	@Override
	public void create(ServiceFactory sf, BaseOwner parent) {
		this.sf = sf;
		this.parent = parent;
		this.settings = (SettingsForGui)sf.getService(ServiceName.Settings);
		this.buildResult = Builder.build(DefaultSwingJavaBuilderConfig.getDefaultInstance(), this, new ResourceBundle[] {});
	}

}
