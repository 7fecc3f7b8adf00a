/*
 * Checks a {? = call ...} statement on mocked JDBC objects: building the JDFStatement registers
 * the OUT cursor, a string bind goes into the database charset, and JDFResultSet runs the call and
 * converts the cursor's string back.
 */
package com.icm.jdf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

public class JDFStatementTest {

	private static final String KOREAN = "\uD55C";
	/**
	 * What convertCharSet makes of KOREAN from UTF-8 to ISO-8859-1: its UTF-8 bytes read as
	 * Latin-1 chars.
	 */
	private static final String KOREAN_AS_LATIN1 = new String(KOREAN.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);

	@Test
	public void functionCallReadsItsOutCursorAndConvertsStrings() throws Exception {
		Connection conn = mock(Connection.class);
		CallableStatement call = mock(CallableStatement.class);
		ResultSet cursor = mock(ResultSet.class);
		// The mock matches the exact SQL, spaces included: the statement trims only for its
		// checks, and the charset conversion leaves this ASCII text as it is.
		when(conn.prepareCall(" { ? = call emps(?) }")).thenReturn(call);
		when(call.getObject(1, ResultSet.class)).thenReturn(cursor);
		when(cursor.next()).thenReturn(true, false);
		when(cursor.getString(1)).thenReturn(KOREAN_AS_LATIN1);

		JDFStatement stmt = new JDFStatement(conn, " { ? = call emps(?) }", "ISO-8859-1", "UTF-8");
		verify(call).registerOutParameter(1, Types.REF_CURSOR);
		assertTrue(stmt.getJDFCallableStatement().checkPreSetObject(1));
		assertFalse(stmt.getJDFCallableStatement().checkPreSetObject(2));
		stmt.setObject(2, KOREAN);
		verify(call).setObject(2, KOREAN_AS_LATIN1);

		JDFResultSet rs = new JDFResultSet(stmt, "ISO-8859-1", "UTF-8");
		verify(call).execute();
		// Building the result set executes the call and reads the OUT cursor, without
		// executeQuery.
		verify(call, never()).executeQuery();
		assertTrue(rs.next());
		assertEquals(KOREAN, rs.getString(1));
	}
}
