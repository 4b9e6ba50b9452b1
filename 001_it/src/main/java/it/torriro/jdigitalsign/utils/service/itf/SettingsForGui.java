/*
 * Writable settings tied to AWT containers. Properties are keyed by a container, and forms,
 * objects and builder controls are loaded and saved under path segments or a section.
 */
package it.torriro.jdigitalsign.utils.service.itf;

import java.awt.Container;

import org.javabuilders.BuildResult;

public interface SettingsForGui extends SettingsModifable {
	
    /**
     * Property name pairs for the horizontal and vertical bounds, which line up with the X and Y
     * flags below.
     */
    static final String[] PROPERTIES_FORM_X = {"x", "width"};
    static final String[] PROPERTIES_FORM_Y = {"y", "height"};
    
    int PERSIST_FORM_NONE = 0;
    int PERSIST_FORM_X = 1;
    int PERSIST_FORM_Y = 2;
    /**
     * The flags are combined with OR: X is 1 and Y is 2, so ALL is 1|2 = 3, and NONE (0) sets
     * neither bit.
     */
    int PERSIST_FORM_ALL = PERSIST_FORM_X | PERSIST_FORM_Y;
	
    String getProperty2(Container cnt, String name);
	
	void setProperty2(Container form, String name, String value);

	void loadForm(Container form, String ... path);

	void loadForm(Container form, int persist, String ... path);

	<T> T loadObject(Container form, T value, String ... path);

	void loadControls(Container cnt, BuildResult result, String ... path);

	void loadControls(String section, BuildResult result, String ... path);

	void saveForm(Container form, String ... path);

	void saveForm(Container form, int persist, String ... path);

	void saveObject(Container form, Object obj, String ... path);

	void saveControls(Container cnt, BuildResult result, String ... path);

	void saveControls(String section, BuildResult result, String ... path);


}
