/*
 * Posts query batches to the result servlet and checks its answer. Each query adds one value to
 * each of seven parallel parameter arrays, and qry is the SQL followed by #TYPE#value pairs, one
 * per marker. prehandle queries only run, while each sql query is answered as #sqlid#"rows", by
 * default with ^t after every column and ^n after every row; an error code leads the answer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class ResultServletTest {

	/**
	 * One NUMBER bind of 0, so id > 0 keeps both inserted rows.
	 */
	private static final String ROWS = "SELECT id, name, born FROM emp WHERE id > ? ORDER BY id#NUMBER#0";

	@Test
	public void getSaysInstalledWithItsPath() throws Exception {
		Servlets.assertStatusPage(Servlets.start(new ResultServlet()), "Result");
	}

	@Test
	public void runsTheQueriesOfOnePost() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet());
		assertEquals("#q#\"1^tKim^t1990-05-01^t^n2^tLee^t1985-12-31^t^n\"", Servlets.post(servlet, employees("")));
	}

	@Test
	public void connectsThroughTheRequestsDburl() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet(), "dburl", "jdbc:nope:unused");
		// The configured dburl cannot connect, so these rows show that the request's non-empty
		// dburl is used instead.
		assertEquals("#q#\"1^tKim^t1990-05-01^t^n2^tLee^t1985-12-31^t^n\"", Servlets.post(servlet, employees("jdbc:h2:mem:fromurl")));
	}

	@Test
	public void hashesTravelAsBackspacesAndEmptyValuesBindAsEmptyStrings() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet());
		Servlets.Params params = query(new Servlets.Params(), "sql", "h", "SELECT 'a\b\bb', LENGTH(?), ? FROM DUAL#STRING##NUMBER#", "");
		// STRING and NUMBER each get an empty value: LENGTH of the bound string answers 0 and the
		// NUMBER column reads back as 0.0, while the backspaces in the SQL literal come back
		// unchanged.
		assertEquals("#h#\"a\b\bb^t0^t0.0^t^n\"", Servlets.post(servlet, params));
	}

	@Test
	public void errorsLeadTheAnswer() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet());
		Servlets.Params badSql = query(new Servlets.Params(), "sql", "bad", "SELEC 1", "");
		query(badSql, "sql", "good", "SELECT 1 FROM DUAL", "");
		// ER0405 names the failed query, which is answered with empty quotes, yet the next query
		// still runs and answers its row.
		assertEquals("ER0405#There are some problems in sql bad#bad#\"\"#good#\"1^t^n\"", Servlets.post(servlet, badSql));

		Servlets.Params noDb = query(new Servlets.Params(), "sql", "x", "SELECT 1 FROM DUAL", "jdbc:nope:x");
		assertEquals("ER0407#Can't connect jdbc/ubigateway through direct#x#\"\"", Servlets.post(servlet, noDb));

		Servlets.Params nothing = query(new Servlets.Params(), "prehandle", "p", "SELECT 1 FROM DUAL", "");
		// A post with no sql query, holding only prehandle entries or nothing at all, answers
		// ER0408 alone.
		assertEquals("ER0408#There are some problems in Result", Servlets.post(servlet, nothing));
		assertEquals("ER0408#There are some problems in Result", Servlets.post(servlet, new Servlets.Params()));
	}

	@Test
	public void lobsComeBackAsTheCodeWritesThem() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet());
		Servlets.Params params = query(new Servlets.Params(), "sql", "l", "SELECT CAST('a b' AS CLOB), CAST(X'41FF5C' AS BLOB) FROM DUAL", "");
		// The CLOB comes back as its text; the BLOB's bytes come back between <UBI^BLOB> tags,
		// escaped as UnicodeFormatter does, with a high byte as a backslash-u escape and a
		// backslash doubled.
		assertEquals("#l#\"a b^t<UBI^BLOB>A\\u00FF\\\\</UBI^BLOB>^t^n\"", Servlets.post(servlet, params));
	}

	@Test
	public void settingsShapeTheAnswer() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet(), "rowdim", "ENTER", "coldim", "|TAB", "commLang", "UTF8");
		Servlets.Params params = query(new Servlets.Params(), "sql", "u", "SELECT '\u00E9', 2 FROM DUAL", "");
		// Under these settings each column ends in | and an escaped tab, each row in an escaped
		// newline, and the non-ASCII character comes back as its backslash-u escape.
		assertEquals("#u#\"\\u00E9|\\t2|\\t\\n\"", Servlets.post(servlet, params));
	}

	@Test
	public void callEscapeBindsAndReadsRows() throws Exception {
		ResultServlet servlet = Servlets.start(new ResultServlet());
		Servlets.Params params = query(new Servlets.Params(), "prehandle", "a", "CREATE ALIAS IF NOT EXISTS RANGE_FROM FOR 'ResultServletTest.rangeFrom'", "");
		query(params, "sql", "c", "{call RANGE_FROM(?)}#NUMBER#2", "");
		// The prehandle entry makes RANGE_FROM an H2 alias of rangeFrom; this call escape has no
		// result marker, so its rows come through executeQuery: 2 and 3 for the bound 2.
		assertEquals("#c#\"2^t^n3^t^n\"", Servlets.post(servlet, params));
	}

	/** The rows from first to 3, for the call escape. */
	public static ResultSet rangeFrom(Connection conn, int first) throws SQLException {
		// H2 passes the current connection as the first argument when the alias's method starts
		// with a Connection parameter.
		return conn.createStatement().executeQuery("SELECT X FROM SYSTEM_RANGE(" + first + ", 3)");
	}

	/** Creates and fills a table, then reads it back: the viewer's usual request. */
	private static Servlets.Params employees(String dburl) {
		Servlets.Params params = query(new Servlets.Params(), "prehandle", "c", "CREATE TABLE emp(id INT, name VARCHAR(20), born DATE)", dburl);
		query(params, "prehandle", "i1", "INSERT INTO emp VALUES(?, ?, ?)#NUMBER#1#STRING#Kim#DATE#1990-05-01", dburl);
		query(params, "prehandle", "i2", "INSERT INTO emp VALUES(?, ?, ?)#NUMBER#2#STRING#Lee#DATE#1985-12-31", dburl);
		return query(params, "sql", "q", ROWS, dburl);
	}

	/** Adds one query's entry to each of the request's arrays. */
	private static Servlets.Params query(Servlets.Params params, String type, String sqlId, String qry, String dburl) {
		return params.add("dbid", "db1").add("type", type).add("sqlid", sqlId).add("dbCharset", "UTF-8")
			.add("dataSource", "jdbc/ubigateway").add("qry", qry).add("dburl", dburl);
	}
}
