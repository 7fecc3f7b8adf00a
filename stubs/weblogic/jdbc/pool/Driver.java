/*
 * Stand-in for WebLogic's connection pool driver, which can't be had here.
 * Registered with DriverManager when loaded, it connects "jdbc:weblogic:pool:NAME"
 * to the DataSource bound in JNDI under NAME.
 */
package weblogic.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Driver implements java.sql.Driver {

	static {
		register(new Driver());
	}

	private final String prefix;

	public Driver() {
		this("jdbc:weblogic:pool:");
	}

	/** A pool driver for the urls that start with prefix. */
	protected Driver(String prefix) {
		this.prefix = prefix;
	}

	protected static void register(java.sql.Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		try {
			return ((DataSource) new InitialContext().lookup(url.substring(prefix.length()))).getConnection();
		} catch (NamingException e) {
			throw new SQLException(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
