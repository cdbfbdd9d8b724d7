// Replacement for ActiveAndroid's Application: opens the app's SQLite database when the
// application is created, running the SQL file of the assets the first time.
package com.activeandroid.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Application extends android.app.Application {

	private static SQLiteDatabase sDatabase;

	@Override
	public void onCreate() {
		super.onCreate();
		// ActiveAndroid builds its tables from the @Table models and takes the database name and
		// version from manifest metadata; this stub takes schema and file name from the first SQL
		// asset alone, at version 1, and never upgrades.
		sDatabase = new ScriptOpenHelper(this, findSqlAsset()).getWritableDatabase();
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	/**
	 * The first ".sql" file, by name, in the root of the assets.
	 */
	private String findSqlAsset() {
		try {
			String[] names = getAssets().list("");
			Arrays.sort(names);
			for (String name : names) {
				if (name.endsWith(".sql")) {
					return name;
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalStateException("No .sql file in the assets");
	}

	/**
	 * The database file is named after the SQL file (drjob.sql gives drjob.db); the SQL file runs,
	 * statement by statement, when that database is first created.
	 */
	private static class ScriptOpenHelper extends SQLiteOpenHelper {

		private final Context _context;
		private final String _script;

		ScriptOpenHelper(Context context, String script) {
			super(context, script.substring(0, script.length() - ".sql".length()) + ".db", null, 1);
			_context = context;
			_script = script;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String statement : splitStatements(readScript())) {
				db.execSQL(statement);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private String readScript() {
			try {
				InputStream in = _context.getAssets().open(_script);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				in.close();
				return out.toString("UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Splits on the semicolons outside quoted text; lines starting with "--" are comments.
		 */
		private static List<String> splitStatements(String script) {
			List<String> statements = new ArrayList<String>();
			StringBuilder current = new StringBuilder();
			boolean quoted = false;
			for (String line : script.split("\n")) {
				if (!quoted && line.trim().startsWith("--")) {
					continue;
				}
				for (char c : line.toCharArray()) {
					if (c == '\'') {
						quoted = !quoted;
					}
					if (c == ';' && !quoted) {
						addStatement(statements, current);
					} else {
						current.append(c);
					}
				}
				current.append('\n');
			}
			addStatement(statements, current);
			return statements;
		}

		private static void addStatement(List<String> statements, StringBuilder current) {
			if (current.toString().trim().length() > 0) {
				statements.add(current.toString().trim());
			}
			current.setLength(0);
		}
	}
}
