/*
 * Stand-in for JEUS's connection pool driver, which can't be had here.
 * Registered with DriverManager when loaded, it connects "jdbc:jeus:pool:NAME"
 * to the DataSource bound in JNDI under NAME, as the WebLogic stand-in does for its prefix.
 */
package jeus.jdbc.pool;

public class Driver extends weblogic.jdbc.pool.Driver {

	static {
		register(new Driver());
	}

	public Driver() {
		super("jdbc:jeus:pool:");
	}
}
