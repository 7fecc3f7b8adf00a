/*
 * Wraps the rows a JDFStatement produces and runs that statement in its constructor, so every bind
 * must be set through JDFStatement.setObject first. Only getString converts, from the database
 * charset to the OS charset; metadata, cursor moves, binary streams and LOBs come from the
 * underlying ResultSet unchanged.
 */
package com.icm.jdf.db;

import com.icm.jdf.util.StrUtil;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The rows of a JDFStatement: the OUT cursor of {? = call ...}, else those of executeQuery().
 * Strings go from the database charset back to the OS charset.
 */
public class JDFResultSet {

	private final ResultSet rs;
	private final String dbCharset;
	private final String osCharset;

	public JDFResultSet(JDFStatement stmt, String dbCharset, String osCharset) throws SQLException {
		this.dbCharset = dbCharset;
		this.osCharset = osCharset;
		JDFCallableStatement call = stmt.getJDFCallableStatement();
		// checkPreSetObject(1) is true only for {? = call ...}, whose call is executed and its OUT
		// cursor read; a plain {call ...} or plain SQL goes through executeQuery.
		rs = call != null && call.checkPreSetObject(1) ? call.executeCursor() : stmt.stmt.executeQuery();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public String getString(int i) throws SQLException {
		return StrUtil.convertCharSet(rs.getString(i), dbCharset, osCharset);
	}

	public InputStream getBinaryStream(int i) throws SQLException {
		return rs.getBinaryStream(i);
	}

	public Blob getBlob(int i) throws SQLException {
		return rs.getBlob(i);
	}

	public Clob getClob(int i) throws SQLException {
		return rs.getClob(i);
	}

	public void close() throws SQLException {
		rs.close();
	}
}
