package it.torriro.testsupport;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * A PostgreSQL cluster of the installed server (Debian package postgresql-15) in a temporary folder, on a
 * free loopback port. The server refuses to run as root, so under root it runs as the system user
 * {@code postgres}. The test is skipped where the server is not installed.
 */
public final class PostgresCluster implements AutoCloseable {

	public static final String BIN = "/usr/lib/postgresql/15/bin/";

	private final Path dir;
	private final int port;

	private PostgresCluster(Path dir, int port) {
		this.dir = dir;
		this.port = port;
	}

	/** initdb and start a new cluster (user {@code postgres}, trust authentication) */
	public static PostgresCluster start() throws Exception {
		assumeTrue(new File(BIN + "pg_ctl").canExecute(), "PostgreSQL 15 not installed");
		Path dir = Files.createTempDirectory("dsl-pg");
		if (asRoot()) {
			UserPrincipalLookupService users = dir.getFileSystem().getUserPrincipalLookupService();
			Files.setOwner(dir, users.lookupPrincipalByName("postgres"));
		}
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		PostgresCluster cluster = new PostgresCluster(dir, port);
		cluster.run("initdb", "-D", dir + "/data", "-U", "postgres", "-A", "trust", "-E", "UTF8", "--no-sync");
		cluster.run("pg_ctl", "start", "-w", "-D", dir + "/data", "-l", dir + "/log",
				"-o", "-p " + port + " -k " + dir + " -c listen_addresses=127.0.0.1 -c fsync=off");
		return cluster;
	}

	private static boolean asRoot() {
		return "root".equals(System.getProperty("user.name"));
	}

	private void run(String tool, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		if (asRoot())
			command.addAll(Arrays.asList("runuser", "-u", "postgres", "--"));
		command.add(BIN + tool);
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(dir.resolve(tool + ".out").toFile()).start();
		if (process.waitFor() != 0)
			throw new IllegalStateException(tool + " failed: " + Files.readString(dir.resolve(tool + ".out")));
	}

	/** @return a new empty database's JDBC URL */
	public String createDatabase(String name) throws Exception {
		try (Connection conn = DriverManager.getConnection(url("postgres"), "postgres", "");
				Statement st = conn.createStatement()) {
			st.executeUpdate("CREATE DATABASE " + name);
		}
		return url(name);
	}

	public String url(String database) {
		return "jdbc:postgresql://127.0.0.1:" + port + "/" + database;
	}

	/** @return the datasource keys of main.properties for a database of this cluster, as the README shows them */
	public Properties mainProperties(String database) {
		Properties props = new Properties();
		props.setProperty("mode", "database");
		props.setProperty("datasource.class", "org.postgresql.ds.PGSimpleDataSource");
		props.setProperty("datasource.prop.url", url(database));
		props.setProperty("datasource.prop.user", "postgres");
		props.setProperty("datasource.prop.password", "");
		return props;
	}

	/** Stops the server and removes the folder */
	@Override
	public void close() throws Exception {
		try {
			run("pg_ctl", "stop", "-w", "-m", "fast", "-D", dir + "/data");
		} finally {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
