// Replacement for ActiveAndroid's Sqlable: a query that can be written out as SQL text.
package com.activeandroid.query;

public interface Sqlable {
	String toSql();
}
