/*
 * Reads the JDBC URL once, from db.properties on the classpath, into URL, and opens a fresh
 * DriverManager connection on each getConnection call. ConnectionPool builds its pool from the
 * same URL.
 */
package model;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectDb {
	static final String URL = readUrl();

	private static String readUrl() {
		Properties settings = new Properties();
		try (InputStream in = ConnectDb.class.getResourceAsStream("/db.properties")) {
			settings.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return settings.getProperty("url");
	}

	public Connection getConnection() {
		Connection con = null;
		try {
			con = DriverManager.getConnection(URL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null is returned when connecting fails, because the SQLException is only printed.
		return con;
	}
}
