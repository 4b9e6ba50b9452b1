/*
 * Builds Swing JavaBuilders configurations that carry the application's localization bundle, and
 * keeps one such configuration as a shared default.
 */
package it.torriro.jdigitalsign.gui2;

import it.torriro.jdigitalsign.utils.LocalizationRes;

import java.util.ResourceBundle;

import org.javabuilders.BuilderConfig;
import org.javabuilders.swing.SwingJavaBuilderConfig;

public abstract class DefaultSwingJavaBuilderConfig
{
    /**
     * Created once when the class is initialised; getDefaultInstance returns this same object to
     * every caller.
     */
    private static final BuilderConfig builderConfig = getNewInstance();

    public static BuilderConfig getNewInstance()
    {
        SwingJavaBuilderConfig config = new SwingJavaBuilderConfig();
        ResourceBundle bundle = LocalizationRes.getBundle();
        config.addResourceBundle(bundle);
        return config;
    }

    public static BuilderConfig getDefaultInstance()
    {
        return builderConfig;
    }
}
