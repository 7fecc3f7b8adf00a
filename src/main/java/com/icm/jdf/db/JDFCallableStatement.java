package com.icm.jdf.db;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The call statement of a JDFStatement.
 * In {? = call ...} the first marker is the function's result, a cursor, registered as OUT.
 */
public class JDFCallableStatement {

	final CallableStatement stmt;
	private final boolean returnsCursor;

	JDFCallableStatement(CallableStatement stmt, boolean returnsCursor) throws SQLException {
		this.stmt = stmt;
		this.returnsCursor = returnsCursor;
		if (returnsCursor) stmt.registerOutParameter(1, Types.REF_CURSOR);
	}

	/**
	 * @return true where index is an OUT parameter, so the caller binds its values past it
	 */
	public boolean checkPreSetObject(int index) {
		return returnsCursor && index == 1;
	}

	/**
	 * Runs the call and returns the cursor it answers.
	 */
	ResultSet executeCursor() throws SQLException {
		stmt.execute();
		return stmt.getObject(1, ResultSet.class);
	}
}
