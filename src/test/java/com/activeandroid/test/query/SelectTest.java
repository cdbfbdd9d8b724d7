/*
 * Checks the SQL text that Select builds. The expected string keeps the ? placeholder, so the
 * where argument 1 never appears in it.
 */
package com.activeandroid.test.query;

import com.activeandroid.query.Select;
import com.activeandroid.test.MockModel;

public class SelectTest extends SqlableTestCase {

	public void testSelect() {
		assertSqlEquals("SELECT * FROM MockModel", new Select().from(MockModel.class));
	}

	public void testSelectWhereOrderBy() {
		assertSqlEquals("SELECT * FROM MockModel WHERE Id = ? ORDER BY Id DESC",
				new Select().from(MockModel.class).where("Id = ?", 1).orderBy("Id DESC"));
	}
}
