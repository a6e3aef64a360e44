/*
 * Hands out connections from one MariaDB pool that every instance shares, built from ConnectDb.URL
 * on first use.
 */
package model;

import java.sql.Connection;
import java.sql.SQLException;

import org.mariadb.jdbc.MariaDbPoolDataSource;

public class ConnectionPool {
	private static MariaDbPoolDataSource pool;

	public Connection getConnection() {
		Connection con = null;
		try {
			// The class lock makes concurrent first calls build only one pool.
			synchronized (ConnectionPool.class) {
				if (pool == null) {
					pool = new MariaDbPoolDataSource(ConnectDb.URL);
				}
			}
			con = pool.getConnection();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return con;
	}
}
