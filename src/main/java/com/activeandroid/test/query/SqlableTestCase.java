/*
 * Abstract test base with one assertion: the SQL text a query builder produces through toSql must
 * exactly equal the expected string.
 */
package com.activeandroid.test.query;

import com.activeandroid.query.Sqlable;
import com.activeandroid.test.ActiveAndroidTestCase;

public abstract class SqlableTestCase extends ActiveAndroidTestCase
{
	//////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////

	public static void assertSqlEquals(String sql, Sqlable sqlable)
	{
		assertEquals(sql, sqlable.toSql());
	}
}
