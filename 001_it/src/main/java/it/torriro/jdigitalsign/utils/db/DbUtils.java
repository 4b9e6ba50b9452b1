/*
 * Static helpers around the database. They seed device settings from devices.xml into an empty
 * table, and build a DataSource from properties with an optional jar class loader. They also read
 * and write the per-store update timestamps in JDS_STORES_PROPERTIES that the settings classes use
 * to detect changes.
 */
package it.torriro.jdigitalsign.utils.db;

import it.torriro.jdigitalsign.schema.devices.Modules;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.StarterUtils;
import it.torriro.jdigitalsign.utils.service.SettingsDevices;
import it.torriro.jdigitalsign.utils.service.itf.DbProvider;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.xbean.classloader.JarFileClassLoader;

public abstract class DbUtils {
	/**
	 * Property keys read by loadDataSource: a semicolon list of jar paths, the DataSource class
	 * name, and a prefix for bean properties set on the new instance.
	 */
	public static String DATASOURCE_JARS_PROP = "datasource.jars";
	public static String DATASOURCE_CLASS_PROP = "datasource.class";
	public static String DATASOURCE_PROPS_PREFIX = "datasource.prop.";

	public static void copyDevicesXml(DbProvider database) throws SQLException {
		// Seeding happens only when JDS_DEVICES has no rows, so existing device settings are never
		// overwritten; setCommit(true) is reached only when the check, load and save all succeed.
		final TransactedConnection conn = new TransactedConnection(database.getConnection());
		try {
			if (!SettingsDevicesDb.checkModulesExist(conn)) {
				Modules modules;
				modules = SettingsDevices.ensureModules(SettingsDevices.loadSections(StarterUtils.getSettings("devices.xml"), null));
				SettingsDevicesDb.saveModules(conn, modules);
			}
			conn.setCommit(true);
		} finally {
			conn.finalizeSession();
		}
	}

	public static DataSource loadDataSource(File base, Properties props) throws LocalizedException {
		try {
			ClassLoader loader;
			final String jars = props.getProperty(DATASOURCE_JARS_PROP);
			// With no jar list, or an empty one, the DataSource class must already be visible to
			// this class's own loader.
			if ((jars == null) || "".equals(jars)) {
				loader = DbUtils.class.getClassLoader();
			} else {
				// "a.jar; lib/b.jar" gives two URLs, each name trimmed and resolved against base.
				// The new loader is given this class's loader as its parent.
				final String[] jarsArray = jars.split(";");
				final URL[] jarUrls = new URL[jarsArray.length];
				int i = 0;
				for (final String jarFileName : jarsArray) {
					final File jarFile = new File(base, jarFileName.trim());
					jarUrls[i++] = jarFile.toURI().toURL();
				}
				loader = new JarFileClassLoader("jDigitalSign Datasource classloader", jarUrls,
						DbUtils.class.getClassLoader());
			}
			final DataSource dataSource = (DataSource) loader.loadClass(props.getProperty(DATASOURCE_CLASS_PROP))
					.newInstance();

			// A key "datasource.prop.url" sets the bean property "url", with the string value
			// converted to that property's type, so "5" becomes an int for an int setter. Any
			// failure here or above, including a missing class property, is wrapped in a
			// LocalizedException with key error.dataSource.
			for (final Map.Entry<Object, Object> prop : props.entrySet()) {
				String name = (String) prop.getKey();
				if (name.startsWith(DATASOURCE_PROPS_PREFIX)) {
					name = name.substring(DATASOURCE_PROPS_PREFIX.length());
					final Class<?> propertyType = PropertyUtils.getPropertyType(dataSource, name);
					PropertyUtils.setProperty(dataSource, name, ConvertUtils.convert(prop.getValue(), propertyType));
				}
			}
			return dataSource;
		} catch (final Throwable t) {
			throw new LocalizedException("error.dataSource", t);
		}
	}

	/**
	 * Returns the update time stored for one store name, or null when that store has no row.
	 */
	public static Timestamp getMetadata(Connection conn, String name) throws SQLException {
		final PreparedStatement ps = conn
				.prepareStatement("SELECT UPDATE_DATE FROM JDS_STORES_PROPERTIES WHERE STORE = ?");
		try {
			ps.setString(1, name);
			final ResultSet rs = ps.executeQuery();
			try {
				if (rs.next())
					return rs.getTimestamp("UPDATE_DATE");
				return null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Update first and insert only when no row matched, so the first save of a store creates its
	 * row and later saves overwrite it. Both statements are prepared up front and both are closed.
	 */
	public static void setMetadata(Connection conn, String name, Timestamp updateDate) throws SQLException {
		final PreparedStatement updateProperties = conn
				.prepareStatement("UPDATE JDS_STORES_PROPERTIES SET UPDATE_DATE = ? WHERE STORE = ?");
		final PreparedStatement insertProperties = conn
				.prepareStatement("INSERT INTO JDS_STORES_PROPERTIES (UPDATE_DATE, STORE) VALUES (?, ?)");
		try {
			updateProperties.setTimestamp(1, updateDate);
			updateProperties.setString(2, name);
			if (updateProperties.executeUpdate() == 0) {
				insertProperties.setTimestamp(1, updateDate);
				insertProperties.setString(2, name);
				insertProperties.executeUpdate();
			}
		} finally {
			insertProperties.close();
			updateProperties.close();
		}
	}
}
