/*
 * Loads the Localization resource bundle once through UTF8Control and resolves message keys,
 * optionally filling MessageFormat placeholders such as {0} from the arguments.
 */
package it.torriro.jdigitalsign.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class LocalizationRes
{
    /**
     * The locale is the JVM default when the class loads; later locale changes are not picked up.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("it.torriro.jdigitalsign.utils.Localization", new UTF8Control());

    public static ResourceBundle getBundle() { return bundle; }

    public static String getString(String key) { return bundle.getString(key); }

    public static String formatString(String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
