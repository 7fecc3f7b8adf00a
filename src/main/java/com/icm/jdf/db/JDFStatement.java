package com.icm.jdf.db;

import com.icm.jdf.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A statement of the gateway: a PreparedStatement for plain SQL,
 * a CallableStatement for a JDBC call escape ({call ...}, {? = call ...}).
 * Strings go from the OS charset to the database charset.
 */
public class JDFStatement {

	final PreparedStatement stmt;
	private final JDFCallableStatement call;
	private final String dbCharset;
	private final String osCharset;

	public JDFStatement(Connection conn, String sql, String dbCharset, String osCharset) throws SQLException {
		this.dbCharset = dbCharset;
		this.osCharset = osCharset;
		sql = StrUtil.convertCharSet(sql, osCharset, dbCharset);
		if (sql.trim().startsWith("{")) {
			call = new JDFCallableStatement(conn.prepareCall(sql), sql.trim().matches("(?is)\\{\\s*\\?\\s*=\\s*call\\b.*"));
			stmt = call.stmt;
		} else {
			call = null;
			stmt = conn.prepareStatement(sql);
		}
	}

	/**
	 * @return the call statement, null unless the SQL is a call escape
	 */
	public JDFCallableStatement getJDFCallableStatement() {
		return call;
	}

	public void setObject(int index, Object value) throws SQLException {
		if (value instanceof String) value = StrUtil.convertCharSet((String) value, osCharset, dbCharset);
		stmt.setObject(index, value);
	}

	public boolean execute() throws SQLException {
		return stmt.execute();
	}

	public void close() throws SQLException {
		stmt.close();
	}
}
