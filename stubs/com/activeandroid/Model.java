// Replacement for ActiveAndroid's Model: one row of the table named by @Table, whose @Column
// fields are its columns and whose row id is the "Id" column.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.app.Application;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

	private static final String ID = "Id";

	/**
	 * Null until the row is first saved or read from the database.
	 */
	private Long _id;

	public final Long getId() {
		return _id;
	}

	/**
	 * Inserts the row when it has no id yet, otherwise updates the row with that id.
	 */
	public final void save() {
		SQLiteDatabase db = Application.getDatabase();
		ContentValues values = new ContentValues();
		for (Field field : getColumnFields(getClass())) {
			String name = field.getAnnotation(Column.class).name();
			Object value = get(field);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else {
				// Booleans, dates and model references are stored as their toString text in this
				// stub; ActiveAndroid stores booleans as 1 or 0, dates as epoch milliseconds and
				// references as the row id.
				values.put(name, value.toString());
			}
		}
		String table = getTableName(getClass());
		if (_id == null) {
			_id = db.insertOrThrow(table, null, values);
		} else {
			db.update(table, values, ID + " = ?", new String[] { _id.toString() });
		}
	}

	public final void delete() {
		Application.getDatabase().delete(getTableName(getClass()), ID + " = ?",
				new String[] { _id.toString() });
	}

	/**
	 * The row with this id, or null when there is none.
	 */
	public static <T extends Model> T load(Class<T> type, long id) {
		List<T> rows = new Select().from(type).where(ID + " = ?", id).execute();
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static String getTableName(Class<? extends Model> type) {
		return type.getAnnotation(Table.class).name();
	}

	/**
	 * Sets the id and every column field from the cursor's current row.
	 */
	public final void loadFromCursor(Cursor cursor) {
		_id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
		for (Field field : getColumnFields(getClass())) {
			int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
			Class<?> type = field.getType();
			Object value;
			if (type == int.class) {
				value = cursor.getInt(index);
			} else if (type == long.class) {
				value = cursor.getLong(index);
			} else if (type == float.class) {
				value = cursor.getFloat(index);
			} else if (type == double.class) {
				value = cursor.getDouble(index);
			} else {
				// Any other field type, boxed numbers and booleans included, is read as a string
				// here, so setting a non-null value fails; ActiveAndroid converts each type back.
				value = cursor.getString(index);
			}
			try {
				field.set(this, value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private Object get(Field field) {
		try {
			return field.get(this);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
