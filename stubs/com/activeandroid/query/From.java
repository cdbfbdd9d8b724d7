// Replacement for ActiveAndroid's From: the table, WHERE and ORDER BY parts of a query, run on the
// application's database with the WHERE values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.app.Application;

import java.util.ArrayList;
import java.util.List;

public final class From implements Sqlable {

	private final Class<? extends Model> _type;
	private final String _verb;
	private String _where;
	private Object[] _args = new Object[0];
	private String _orderBy;

	From(Class<? extends Model> type, String verb) {
		_type = type;
		_verb = verb;
	}

	public From where(String clause, Object... args) {
		_where = clause;
		_args = args;
		return this;
	}

	public From orderBy(String orderBy) {
		_orderBy = orderBy;
		return this;
	}

	@Override
	public String toSql() {
		StringBuilder sql = new StringBuilder(_verb).append(" FROM ").append(Model.getTableName(_type));
		if (_where != null) {
			sql.append(" WHERE ").append(_where);
		}
		if (_orderBy != null) {
			sql.append(" ORDER BY ").append(_orderBy);
		}
		return sql.toString();
	}

	/**
	 * Runs the query: a select gives one model per row, a delete gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		SQLiteDatabase db = Application.getDatabase();
		List<T> rows = new ArrayList<T>();
		if (_verb.equals("DELETE")) {
			db.execSQL(toSql(), _args);
			// ActiveAndroid's execute gives null for a delete; this stub gives an empty list
			// instead.
			return rows;
		}
		String[] args = new String[_args.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(_args[i]);
		}
		Cursor cursor = db.rawQuery(toSql(), args);
		try {
			while (cursor.moveToNext()) {
				T row = (T) _type.getDeclaredConstructor().newInstance();
				row.loadFromCursor(cursor);
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}
}
