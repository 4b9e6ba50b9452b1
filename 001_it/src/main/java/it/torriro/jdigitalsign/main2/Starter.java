/*
 * Application entry point. init first points log4j at a configuration file in the user settings
 * folder, and any failure in that step is ignored. It then registers the BouncyCastle security
 * provider and reads main.properties from the install settings folder. From these it picks a
 * database-backed or a filesystem-backed initializer, fills a ServiceFactory with it, sets the
 * system look and feel and returns the main form. Any failure after logging setup is reported
 * through GuiUtils and yields null, which main turns into exit status 1.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.StarterUtils;
import it.torriro.jdigitalsign.utils.db.DbProviderDatasource;
import it.torriro.jdigitalsign.utils.db.DbUtils;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializer;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializerDb;
import it.torriro.jdigitalsign.utils.service.ServiceFactoryInitializerFs;
import it.torriro.jdigitalsign.utils.service.itf.DbConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows to select between the different "Starter" options (i.e. fs or db).
 */
public abstract class Starter {

    /**
     * Key read from main.properties; only the exact value of MODE_PROP_DB selects database mode.
     */
    private static String MODE_PROP = "mode"; //$NON-NLS-1$
    private static String MODE_PROP_DB = "database"; //$NON-NLS-1$

    /**
     * @param args Not used
     */
    public static void main(String[] args) {
        final MainForm frame = init();
        // A null form means init has already shown the error to the user.
        if (frame == null) {
            System.exit(1);
        }
        frame.setVisible(true);
    }

    /**
     * Initializes the database access based on a properties file
     * @return The main form
     */
    public static MainForm init() {
        try {
            StarterUtils.copySettings("log4j.properties"); //$NON-NLS-1$

            // An explicit log4j.configuration system property wins. Otherwise log4j.xml is
            // preferred over log4j.properties in the user settings folder, and if neither exists
            // the property stays unset.
            String log4jurl = System.getProperty("log4j.configuration"); //$NON-NLS-1$
            if (log4jurl == null) {
                String log4jconfig = StarterUtils.getUserHome() + File.separator + StarterUtils.SETTINGS_PATH + File.separator + "log4j"; //$NON-NLS-1$
                File log4jfile = new File(log4jconfig + ".xml"); //$NON-NLS-1$
                if (log4jfile.exists()) {
                    log4jurl = log4jfile.toURI().toString();
                } else {
                    log4jfile = new File(log4jconfig + ".properties"); //$NON-NLS-1$
                    if (log4jfile.exists()) {
                        log4jurl = log4jfile.toURI().toString();
                    }
                }
                if (log4jurl != null) {
                    System.setProperty("log4j.configuration", log4jurl); //$NON-NLS-1$
                }
            }
        } catch (Exception e) {
            // NoOp: No logging...
        }

        try {
            Logger logger = LoggerFactory.getLogger(Starter.class);
            logger.debug(StarterUtils.getSystemInfo());

            // Adds the BouncyCastle provider at the end of the JCA provider list.
            Security.addProvider(new BouncyCastleProvider());

            String rootPorpsLocation = getRootPropsLocation();

            ServiceFactoryInitializer initializer = null;
            // If the file is missing or unreadable, or the data source fails, a warning is logged
            // and the filesystem initializer is used.
            try {
                Properties rootProps = loadRootProps(rootPorpsLocation);

                if (MODE_PROP_DB.equals(rootProps.getProperty(MODE_PROP))) {
                    DbConnectionFactory factory = new DbProviderDatasource(DbUtils.loadDataSource(new File(StarterUtils.getInstallPath()), rootProps));
                    initializer = new ServiceFactoryInitializerDb(factory);
                    logger.debug("using database properties");
                }
            } catch (Exception e) {
                logger.warn("failed to load root properties", e);
            }

            if (initializer == null) {
                initializer = new ServiceFactoryInitializerFs();
            }

            // Both kinds of initializer receive the same settings folder.
            initializer.setRootPropsLocation(rootPorpsLocation);

            ServiceFactory sf = new ServiceFactory(null);
            initializer.initializeServiceFactory(sf);

            // Set before MainForm is created, so the form is built with the system look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            return new MainForm(sf, initializer);
        } catch (Throwable t) {
            GuiUtils.reportException(t, "errordesc.initApp"); //$NON-NLS-1$
            return null;
        }

    }

    private static String getRootPropsLocation() throws IOException {
        return StarterUtils.getInstallPath() + File.separator + StarterUtils.SETTINGS_PATH;
    }

    /**
     * Loads main.properties from location and expands ${name} references with system properties.
     */
    private static Properties loadRootProps(String location) throws IOException {
        Properties rootProps = new Properties();
        InputStream is = new FileInputStream(location + File.separator + "main.properties"); //$NON-NLS-1$
        // The stream is closed even when loading fails.
        try {
            rootProps.load(is);
        } finally {
            is.close();
        }

        // Replace ${name} references with the matching system properties
        Pattern pattern = Pattern.compile("\\$\\{[^\\}]+\\}"); //$NON-NLS-1$
        for (Map.Entry<Object, Object> prop : rootProps.entrySet()) {
            String value = (String) prop.getValue();
            Matcher match = pattern.matcher(value);
            int start = 0;
            // Example: "${user.home}/x" with user.home set to "/home/u" becomes "/home/u/x", and
            // the next search starts at 7, just after the inserted text. Inserted values are
            // therefore never expanded again. An undefined reference stays literal and the search
            // moves past it.
            while (match.find(start)) {
                String property = value.substring(match.start() + 2, match.end() - 1);
                String sysprop = System.getProperty(property);
                if (sysprop != null) {
                    int end = match.start() + sysprop.length();
                    value = value.substring(0, match.start()) + sysprop + value.substring(match.end());
                    match = pattern.matcher(value);
                    start = end;
                } else {
                    start = match.end();
                }
            }
            rootProps.setProperty((String) prop.getKey(), value);
        }
        return rootProps;
    }
}
