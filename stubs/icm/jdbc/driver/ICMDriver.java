/*
 * Stand-in for the vendor's JDBC driver, which can't be had here.
 * ResultServlet only loads it before DriverManager.getConnection(url);
 * the url is served by the driver on the classpath that accepts it (H2 here).
 */
package icm.jdbc.driver;

public class ICMDriver {
}
