/*
 * Only the operations handled below are served: a plain events query, an update other than by
 * event id and a delete of a calendar all throw IllegalArgumentException, where Android's provider
 * carries them out.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for Android's calendar provider (authority com.android.calendar), backed by an
 * in-memory SQLite database: calendars, events, reminders and the instances of a time window
 * (one instance per event that overlaps the window; recurrence rules are not expanded). As on
 * Android, calendars are inserted only by a sync adapter (CALLER_IS_SYNCADAPTER, ACCOUNT_NAME and
 * ACCOUNT_TYPE query parameters).
 * Register it with Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
public class CalendarProvider extends ContentProvider {

	private static final int CALENDARS = 1;
	private static final int CALENDAR_ID = 2;
	private static final int EVENTS = 3;
	private static final int EVENT_ID = 4;
	private static final int REMINDERS = 5;
	private static final int INSTANCES_WHEN = 6;

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final int EPOCH_JULIAN_DAY = 2440588;

	private static final String[] INSTANCE_COLUMNS = { Instances._ID, Instances.EVENT_ID, Instances.BEGIN,
			Instances.END, Instances.START_DAY, Instances.START_MINUTE, Instances.END_DAY, Instances.END_MINUTE };

	private final UriMatcher _matcher = new UriMatcher(UriMatcher.NO_MATCH);
	private SQLiteDatabase _db;

	@Override
	public boolean onCreate() {
		String auth = CalendarContract.AUTHORITY;
		_matcher.addURI(auth, "calendars", CALENDARS);
		_matcher.addURI(auth, "calendars/#", CALENDAR_ID);
		_matcher.addURI(auth, "events", EVENTS);
		_matcher.addURI(auth, "events/#", EVENT_ID);
		_matcher.addURI(auth, "reminders", REMINDERS);
		_matcher.addURI(auth, "instances/when/#/#", INSTANCES_WHEN);

		_db = SQLiteDatabase.create(null);
		_db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Calendars.NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
				+ Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, "
				+ Calendars.CALENDAR_COLOR + " INTEGER, " + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, "
				+ Calendars.VISIBLE + " INTEGER DEFAULT 1, " + Calendars.SYNC_EVENTS + " INTEGER DEFAULT 0, "
				+ Calendars.CALENDAR_TIME_ZONE + " TEXT, " + Calendars.CAN_PARTIALLY_UPDATE + " INTEGER DEFAULT 0)");
		_db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.EVENT_LOCATION + " TEXT, "
				+ Events.DESCRIPTION + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
				+ Events.DURATION + " TEXT, " + Events.EVENT_TIMEZONE + " TEXT, "
				+ Events.ALL_DAY + " INTEGER DEFAULT 0, " + Events.RRULE + " TEXT, " + Events.RDATE + " TEXT)");
		_db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Reminders.EVENT_ID + " INTEGER, " + Reminders.METHOD + " INTEGER DEFAULT 0, "
				+ Reminders.MINUTES + " INTEGER DEFAULT -1)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (_matcher.match(uri)) {
		case CALENDARS:
			return _db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
		case CALENDAR_ID:
			return _db.query("calendars", projection, byId(selection), withId(uri, selectionArgs), null, null, sortOrder);
		case EVENT_ID:
			return _db.query("events", projection, byId(selection), withId(uri, selectionArgs), null, null, sortOrder);
		case REMINDERS:
			return _db.query("reminders", projection, selection, selectionArgs, null, null, sortOrder);
		case INSTANCES_WHEN:
			List<String> segments = uri.getPathSegments();
			long begin = Long.parseLong(segments.get(2));
			long end = Long.parseLong(segments.get(3));
			// Selection, selection arguments and sort order are ignored for instances, and rows
			// always come in start-time order; Android's provider applies all three.
			return queryInstances(projection, begin, end);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * One row per event whose [dtstart, dtend] meets [begin, end]; an event without dtend is taken
	 * as an instant. Days are Julian day numbers and minutes count from midnight, local time (UTC
	 * for all-day events).
	 */
	private Cursor queryInstances(String[] projection, long begin, long end) {
		Cursor events = _db.query("events", null,
				Events.DTSTART + " <= CAST(? AS INTEGER) AND COALESCE(" + Events.DTEND + ", " + Events.DTSTART
						+ ") >= CAST(? AS INTEGER)",
				new String[] { Long.toString(end), Long.toString(begin) }, null, null, Events.DTSTART + " ASC");
		String[] eventColumns = events.getColumnNames();
		if (projection == null) {
			List<String> all = new ArrayList<String>();
			for (String c : INSTANCE_COLUMNS) {
				all.add(c);
			}
			for (String c : eventColumns) {
				if (!all.contains(c)) {
					all.add(c);
				}
			}
			projection = all.toArray(new String[all.size()]);
		}
		MatrixCursor result = new MatrixCursor(projection);
		try {
			while (events.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < eventColumns.length; i++) {
					row.put(eventColumns[i], value(events, i));
				}
				long eventId = events.getLong(events.getColumnIndexOrThrow(Events._ID));
				long start = events.getLong(events.getColumnIndexOrThrow(Events.DTSTART));
				int dtendIdx = events.getColumnIndexOrThrow(Events.DTEND);
				long stop = events.isNull(dtendIdx) ? start : events.getLong(dtendIdx);
				boolean allDay = events.getInt(events.getColumnIndexOrThrow(Events.ALL_DAY)) != 0;
				TimeZone tz = allDay ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();

				// An instance's _id is its event id here; on Android, instances have ids of their
				// own in the instances table.
				row.put(Instances._ID, eventId);
				row.put(Instances.EVENT_ID, eventId);
				row.put(Instances.BEGIN, start);
				row.put(Instances.END, stop);
				row.put(Instances.START_DAY, julianDay(start, tz));
				row.put(Instances.START_MINUTE, minuteOfDay(start, tz));
				row.put(Instances.END_DAY, julianDay(stop, tz));
				row.put(Instances.END_MINUTE, minuteOfDay(stop, tz));

				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				result.addRow(values);
			}
		} finally {
			events.close();
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		switch (_matcher.match(uri)) {
		case CALENDARS:
			// As on Android, only a sync adapter naming its account may create a calendar.
			if (!uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false)
					|| uri.getQueryParameter(Calendars.ACCOUNT_NAME) == null
					|| uri.getQueryParameter(Calendars.ACCOUNT_TYPE) == null) {
				throw new IllegalArgumentException("Only sync adapters may insert calendars: " + uri);
			}
			table = "calendars";
			break;
		case EVENTS:
			// Events go in unchecked; Android's provider rejects an event with no calendar id,
			// start time or time zone, or one with neither an end nor a duration.
			table = "events";
			break;
		case REMINDERS:
			table = "reminders";
			break;
		default:
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long id = _db.insert(table, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (_matcher.match(uri) != EVENT_ID) {
			throw new IllegalArgumentException("Cannot update " + uri);
		}
		return _db.update("events", values, byId(selection), withId(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (_matcher.match(uri)) {
		case EVENT_ID:
			// An event's reminders go with it.
			_db.delete("reminders", Reminders.EVENT_ID + " = ?", new String[] { uri.getLastPathSegment() });
			return _db.delete("events", byId(selection), withId(uri, selectionArgs));
		case REMINDERS:
			return _db.delete("reminders", selection, selectionArgs);
		default:
			throw new IllegalArgumentException("Cannot delete " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Always null in this stub; Android's provider returns the content type of each of its
		// tables.
		return null;
	}

	private static String byId(String selection) {
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] withId(Uri uri, String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = Long.toString(ContentUris.parseId(uri));
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}

	private static Object value(Cursor cur, int i) {
		switch (cur.getType(i)) {
		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return cur.getLong(i);
		case Cursor.FIELD_TYPE_FLOAT:
			return cur.getDouble(i);
		default:
			return cur.getString(i);
		}
	}

	private static int julianDay(long millis, TimeZone tz) {
		return (int) Math.floorDiv(millis + tz.getOffset(millis), DAY_MILLIS) + EPOCH_JULIAN_DAY;
	}

	private static int minuteOfDay(long millis, TimeZone tz) {
		return (int) (Math.floorMod(millis + tz.getOffset(millis), DAY_MILLIS) / 60000);
	}
}
