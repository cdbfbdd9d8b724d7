/*
 * Wraps the Android calendar provider for the app: it finds or creates one calendar, then reads,
 * inserts, updates and deletes events and their reminders through the application's
 * ContentResolver. getInstance builds one shared object, and its constructor resolves the calendar
 * id once; addEvent and updateEvent write into that calendar. The read paths turn a time range
 * into an Instances URI, group the returned instance rows by event id into Event objects, and then
 * attach each event's reminders with one more query per event. The day, week and month helpers
 * compute millisecond bounds in the device's default time zone and pass them to
 * getEventInstancesInRange.
 */
package com.valtalia.mobile.drjob.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import com.valtalia.mobile.drjob.DrJobApplication;
import com.valtalia.mobile.drjob.providers.model.Event;
import com.valtalia.mobile.drjob.providers.model.Instance;
import com.valtalia.mobile.drjob.providers.model.Reminder;
import com.valtalia.mobile.drjob.providers.model.Reminder.ReminderMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The constructor is private, so callers reach this class only through getInstance, which holds
 * one instance per process.
 */
public class CalendarContentProviderManager {

    private static final String TAG = "CalendarContentProviderManager";

    private static final String CALENDAR_DEFAULT_NAME = "drjob";

    /**
     * Taken from the application context in the constructor and reused for every provider query,
     * insert, update and delete.
     */
    private ContentResolver _contentResolver;

    /**
     * Id of the calendar that addEvent and updateEvent write events into. It is fixed at
     * construction, so a calendar created or removed later is not seen by this instance.
     */
    private long _calendarId;

    private static CalendarContentProviderManager _calendarService;

    /**
     * The resolver must be assigned before getCalendarId runs, because that lookup queries through
     * it.
     */
    private CalendarContentProviderManager() throws CalendarServiceException {

        Context applicationContext = DrJobApplication.getApplication().getApplicationContext();

        _contentResolver = applicationContext.getContentResolver();

        _calendarId = getCalendarId();
    }

    /**
     * The instance is created on first call. If the constructor throws, the field stays null and
     * the next call tries the lookup again.
     */
    public static CalendarContentProviderManager getInstance() throws CalendarServiceException {
        if (_calendarService == null) {
            _calendarService = new CalendarContentProviderManager();
        }

        return _calendarService;
    }

    /**
     * Returns the id of the first visible calendar the provider lists. If there is none, it
     * creates a local calendar and reads its id back from the row URI the insert returned. Every
     * failure reaches the caller as a CalendarServiceException.
     */
    private long getCalendarId() throws CalendarServiceException {

        long result = 0;
        Cursor cur = null;
        String[] projection = new String[] { Calendars._ID };
        // A VISIBLE value of 0 marks a hidden calendar, so hidden calendars are never chosen.
        String selection = Calendars.VISIBLE + "<> ?";
        String[] selectionArgs = new String[] { "0" };

        try {
            cur = _contentResolver.query(Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

            // No sort order is given, so "first" is whatever order the provider returns.
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                result = cur.getLong(cur.getColumnIndex(Calendars._ID));
            } else { // No calendar...

                Uri uri = createDefaultCalendarWithName(DrJobApplication.getApplication().getApplicationContext(), CALENDAR_DEFAULT_NAME);

                // The empty first cursor is closed here because the finally block only closes the
                // cursor held at the end.
                if (cur != null) {
                    cur.close();
                }
                // The same VISIBLE filter still matches the new row because
                // createDefaultCalendarWithName inserts it with VISIBLE set to 1.
                cur = _contentResolver.query(uri, projection, selection, selectionArgs, null);

                if ((cur != null) && (cur.getCount() > 0)) {
                    cur.moveToFirst();
                    result = cur.getLong(cur.getColumnIndex(Calendars._ID));
                } else {
                    throw new CalendarServiceException("Default calendar creation failure....");
                }
            }
        } catch (Exception ex) {
            throw new CalendarServiceException("Calendar id lookup failure", ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    private Uri createDefaultCalendarWithName(Context applicationContext, String calendarName) {

        // The provider lets only a sync adapter, naming the calendar's account, insert calendars.
        Uri calendarsUri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, calendarName)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();

        // The new calendar takes the device's default time zone id.
        String timeZoneId = Calendar.getInstance().getTimeZone().getID();

        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, calendarName);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, calendarName);

        // These account values must match the ACCOUNT_NAME and ACCOUNT_TYPE query parameters on
        // the sync adapter URI for the insert to be accepted.
        values.put(Calendars.ACCOUNT_NAME, calendarName);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);

        values.put(Calendars.CALENDAR_COLOR, 0xFF0000);

        // Owner access lets this app write events into the calendar it creates.
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.CALENDAR_TIME_ZONE, timeZoneId);
        values.put(Calendars.CAN_PARTIALLY_UPDATE, 1);

        return applicationContext.getContentResolver().insert(calendarsUri, values);
    }

    /**
     * Returns one Reminder per reminder row of the event, and an empty list when there are none.
     * The stored integer method is mapped back through ReminderMethod.fromInteger.
     */
    private List<Reminder> getReminders(long eventId) {

        List<Reminder> result = new ArrayList<Reminder>();
        Cursor cur = null;
        String[] projection = new String[] { Reminders.METHOD, Reminders.MINUTES };

        try {
            cur = Reminders.query(_contentResolver, eventId, projection);
            if ((cur != null) && (cur.getCount() > 0)) {
                while (cur.moveToNext()) {
                    Reminder reminder = new Reminder();
                    reminder.setEventId(eventId);

                    int method = cur.getInt(cur.getColumnIndex(Reminders.METHOD));
                    int minutes = cur.getInt(cur.getColumnIndex(Reminders.MINUTES));

                    reminder.setMethod(ReminderMethod.fromInteger(method));
                    reminder.setMinutes(minutes);
                    result.add(reminder);
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * begin and end are epoch milliseconds. The Instances table expands recurring events, so one
     * event can produce several rows. Rows are merged into one Event per event id, each with its
     * list of Instance objects and its reminders. The result is never null: an empty list is
     * returned when nothing falls in the range.
     */
    public Collection<Event> getEventInstancesInRange(long begin, long end) {
        String[] projection = new String[] { Instances._ID, Instances.EVENT_ID, Instances.BEGIN, Instances.END,
                Instances.START_DAY, Instances.START_MINUTE, Instances.END_DAY, Instances.END_MINUTE, Events.CALENDAR_ID,
                Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.DURATION,
                Events.EVENT_TIMEZONE, Events.ALL_DAY, Events.RRULE, Events.RDATE };

        Collection<Event> result = null;
        Cursor cur = null;

        try {
            Builder builder = Instances.CONTENT_URI.buildUpon();
            // The Instances URI takes begin and then end as path segments, so these two calls must
            // stay in this order.
            ContentUris.appendId(builder, begin);
            ContentUris.appendId(builder, end);

            // No selection is passed, so instances from every calendar are returned, not only the
            // one in _calendarId.
            cur = _contentResolver.query(builder.build(), projection, null, null, null);
            if ((cur != null) && (cur.getCount() > 0)) {

                HashMap<Long, Event> events = new HashMap<Long, Event>();

                while (cur.moveToNext()) {

                    Event event;
                    long eventId = cur.getLong(cur.getColumnIndex(Instances.EVENT_ID));
                    // A weekly event that occurs twice in the range yields two rows with the same
                    // EVENT_ID. The second row finds the Event created by the first and adds a
                    // second Instance to it.
                    if (events.containsKey(eventId)) {
                        event = events.get(eventId);
                    } else {
                        event = new Event();
                        events.put(eventId, event);
                    }

                    // The event columns repeat on each instance row, so refilling the fields on a
                    // reused Event writes the same values again.
                    event.setId(eventId);
                    event.setCalendarId(cur.getLong(cur.getColumnIndex(Events.CALENDAR_ID)));
                    event.setTitle(cur.getString(cur.getColumnIndex(Events.TITLE)));
                    event.setEventLocation(cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION)));
                    event.setDescription(cur.getString(cur.getColumnIndex(Events.DESCRIPTION)));
                    event.setDtstart(cur.getLong(cur.getColumnIndex(Events.DTSTART)));
                    event.setDtend(cur.getLong(cur.getColumnIndex(Events.DTEND)));
                    event.setDuration(cur.getString(cur.getColumnIndex(Events.DURATION)));
                    event.setEventTimezone(cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE)));
                    event.setAllDay(cur.getInt(cur.getColumnIndex(Events.ALL_DAY)));
                    event.setRrule(cur.getString(cur.getColumnIndex(Events.RRULE)));
                    event.setRdate(cur.getString(cur.getColumnIndex(Events.RDATE)));

                    Instance instance = new Instance();
                    instance.setEvent(event);

                    instance.setBegin(cur.getLong(cur.getColumnIndex(Instances.BEGIN)));
                    instance.setEnd(cur.getLong(cur.getColumnIndex(Instances.END)));

                    instance.setStartDay(cur.getInt(cur.getColumnIndex(Instances.START_DAY)));
                    instance.setStartMinute(cur.getInt(cur.getColumnIndex(Instances.START_MINUTE)));
                    instance.setEndMinute(cur.getInt(cur.getColumnIndex(Instances.END_MINUTE)));
                    instance.setEndDay(cur.getInt(cur.getColumnIndex(Instances.END_DAY)));

                    traceInstance(instance);

                    event.getInstances().add(instance);
                }

                // Reminders are fetched once per distinct event, not once per instance row.
                for (Event event : events.values()) {
                    // Get reminders associated
                    event.setReminders(getReminders(event.getId()));
                }

                // The map's values view is returned directly, so the iteration order is the
                // HashMap's and not chronological.
                result = events.values();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result != null ? result : new ArrayList<Event>();
    }

    /**
     * Reads a single event row by id, without instances or reminders. It returns null when the id
     * matches no row.
     */
    public Event getEventById(long eventId) {
        Event result = null;
        String[] projection = new String[] { Events._ID, Events.CALENDAR_ID, Events.TITLE, Events.EVENT_LOCATION,
                Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.DURATION, Events.EVENT_TIMEZONE, Events.ALL_DAY,
                Events.RRULE, Events.RDATE };

        Cursor cur = null;
        Builder builder = Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, eventId);

        try {
            cur = _contentResolver.query(builder.build(), projection, null, null, null);
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();

                Event event = new Event();

                event.setId(cur.getLong(cur.getColumnIndex(Events._ID)));
                event.setCalendarId(cur.getLong(cur.getColumnIndex(Events.CALENDAR_ID)));
                event.setTitle(cur.getString(cur.getColumnIndex(Events.TITLE)));
                event.setEventLocation(cur.getString(cur.getColumnIndex(Events.EVENT_LOCATION)));
                event.setDescription(cur.getString(cur.getColumnIndex(Events.DESCRIPTION)));
                event.setDtstart(cur.getLong(cur.getColumnIndex(Events.DTSTART)));
                event.setDtend(cur.getLong(cur.getColumnIndex(Events.DTEND)));
                event.setDuration(cur.getString(cur.getColumnIndex(Events.DURATION)));
                event.setEventTimezone(cur.getString(cur.getColumnIndex(Events.EVENT_TIMEZONE)));
                event.setAllDay(cur.getInt(cur.getColumnIndex(Events.ALL_DAY)));
                event.setRrule(cur.getString(cur.getColumnIndex(Events.RRULE)));
                event.setRdate(cur.getString(cur.getColumnIndex(Events.RDATE)));

                traceEvent(event);

                result = event;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Writes debug log lines only. The event's time zone is applied to the Calendar so that the
     * logged fields show start and end in that zone.
     */
    private void traceEvent(Event event) {

        Log.d(TAG, "EVENT TITLE=" + event.getTitle() + " ALLDAY=" + event.getAllDay());

        Calendar calTmp = GregorianCalendar.getInstance();

        // Beginning
        calTmp.setTimeZone(TimeZone.getTimeZone(event.getEventTimezone()));

        Log.d(TAG, "INSTANCE TZ=" + calTmp.getTimeZone().getDisplayName());

        calTmp.setTimeInMillis(event.getDtstart());
        Log.d(TAG, "INSTANCE BEGIN:" + calTmp.toString());

        // End
        calTmp.setTimeInMillis(event.getDtend());
        Log.d(TAG, "INSTANCE END:" + calTmp.toString());
    }

    /**
     * Does the same as traceEvent, but for one instance's begin and end, using the time zone of
     * its parent event.
     */
    private void traceInstance(Instance instance) {

        Log.d(TAG, "INSTANCE TITLE=" + instance.getEvent().getTitle() + " ALLDAY=" + instance.getEvent().getAllDay());

        Calendar calTmp = GregorianCalendar.getInstance();

        // Beginning
        calTmp.setTimeZone(TimeZone.getTimeZone(instance.getEvent().getEventTimezone()));

        Log.d(TAG, "INSTANCE TZ=" + calTmp.getTimeZone().getDisplayName());

        calTmp.setTimeInMillis(instance.getBegin());
        Log.d(TAG, "INSTANCE BEGIN:" + calTmp.toString());

        // End
        calTmp.setTimeInMillis(instance.getEnd());
        Log.d(TAG, "INSTANCE END:" + calTmp.toString());
    }

    /**
     * Inserts the event into _calendarId, adds its reminders under the new id, and returns that
     * id. The passed Event is changed in place: its time zone may be filled in, and its id is set
     * from the created row.
     */
    public long addEvent(Event event) {

        ContentValues values = new ContentValues();
        // Set event properties

        values.put(CalendarContract.Events.CALENDAR_ID, _calendarId);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getEventLocation());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.DTSTART, event.getDtstart());
        // The provider expects DTEND for single events and DURATION for recurring ones, so a zero
        // dtend selects the duration form.
        if (event.getDtend() != 0) {
            values.put(CalendarContract.Events.DTEND, event.getDtend());
        } else {
            values.put(CalendarContract.Events.DURATION, event.getDuration());
        }

        // The provider requires EVENT_TIMEZONE on insert, so a missing zone is filled with the
        // device default and written back into the Event.
        if (event.getEventTimezone() == null) {
            event.setEventTimezone(TimeZone.getDefault().getID());
        }
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getEventTimezone());
        values.put(CalendarContract.Events.ALL_DAY, event.getAllDay());
        values.put(CalendarContract.Events.RRULE, event.getRrule());
        values.put(CalendarContract.Events.RDATE, event.getRdate());

        Uri createdUri = _contentResolver.insert(Events.CONTENT_URI, values);

        String[] projection = new String[] { CalendarContract.Events._ID };
        // The new id is read back by querying the returned row URI. If that query yields no row,
        // the Event keeps its previous id, and the reminders below use it.
        Cursor cur = _contentResolver.query(createdUri, projection, null, null, null);
        if ((cur != null) && (cur.getCount() > 0)) {
            cur.moveToFirst();
            event.setId(cur.getLong(cur.getColumnIndex(CalendarContract.Events._ID)));
        }
        if (cur != null) {
            cur.close();
        }

        // Add notifications (loop)
        Uri reminderUri = Reminders.CONTENT_URI;

        for (Reminder reminder : event.getReminders()) {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, event.getId());
            // The method is stored as ReminderMethod's ordinal, so reordering that enum's
            // constants changes the values written.
            reminderValues.put(CalendarContract.Reminders.METHOD, reminder.getMethod().ordinal());
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
            _contentResolver.insert(reminderUri, reminderValues);
        }

        return event.getId();
    }



    /**
     * Builds bounds on the calendar date of the given Date in the default time zone and returns
     * that day's event instances.
     */
    public Collection<Event> getEventInstancesInDay(Date date) {
        Calendar calTmp = GregorianCalendar.getInstance();
        calTmp.setTime(date);
        Log.i(TAG, "now: " + calTmp.toString());

        // Beginning
        calTmp.set(Calendar.HOUR_OF_DAY, 1);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 1);
        Log.i(TAG, "begin calendar: " + calTmp.toString());
        long begin = calTmp.getTimeInMillis();

        // End of day
        calTmp.set(Calendar.HOUR_OF_DAY, 23);
        // The end of the range is 23:59:59 on the same date as the start.
        calTmp.set(Calendar.MINUTE, 59);
        calTmp.set(Calendar.SECOND, 59);
        Log.i(TAG, "end calendar: " + calTmp.toString());
        long end = calTmp.getTimeInMillis();

        Log.i(TAG, "Instance in day begin: " + new Date(begin).toLocaleString() + " end: " + new Date(end).toLocaleString());

        return getEventInstancesInRange(begin, end);
    }

    /**
     * Covers seven days starting at midnight on the locale's first day of the week. For example, a
     * Wednesday in a Sunday-first locale gives the previous Sunday at 00:00:00 up to the next
     * Sunday at 00:00:00.
     */
    public Collection<Event> getEventInstancesInWeek(Date date) {
        Calendar calTmp = GregorianCalendar.getInstance();
        calTmp.setTime(date);
        Log.i(TAG, "now: " + calTmp.toString());
        // Beginning
        calTmp.set(Calendar.HOUR_OF_DAY, 0);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 0);
        // Setting DAY_OF_WEEK moves the date within the current week, which can be earlier than
        // the input date or the same day.
        calTmp.set(Calendar.DAY_OF_WEEK, calTmp.getFirstDayOfWeek());
        Log.i(TAG, "begin calendar: " + calTmp.toString());
        long begin = calTmp.getTimeInMillis();
        // End of week
        calTmp.add(Calendar.DAY_OF_MONTH, 7);
        Log.i(TAG, "begin calendar: " + calTmp.toString());
        long end = calTmp.getTimeInMillis();

        Log.i(TAG, "Instance in week begin: " + new Date(begin).toLocaleString() + " end: " + new Date(end).toLocaleString());

        return getEventInstancesInRange(begin, end);
    }

    /**
     * Starts at midnight on the 1st of the given date's month and spans nbMonth whole months. For
     * example, the 17th with nbMonth 2 gives the 1st of that month through the 1st two months
     * later.
     */
    public Collection<Event> getEventInstancesInNMonth(Date date, int nbMonth) {
        Calendar calTmp = GregorianCalendar.getInstance();
        calTmp.setTime(date);

        // Beginning
        calTmp.set(Calendar.HOUR_OF_DAY, 0);
        calTmp.set(Calendar.MINUTE, 0);
        calTmp.set(Calendar.SECOND, 0);
        calTmp.set(Calendar.DAY_OF_MONTH, 1);
        long begin = calTmp.getTimeInMillis();
        // End after nbMonth months
        calTmp.add(Calendar.MONTH, nbMonth);
        long end = calTmp.getTimeInMillis();

        Log.i(TAG, "Instance in month begin: " + new Date(begin).toLocaleString() + " end: " + new Date(end).toLocaleString());

        return getEventInstancesInRange(begin, end);
    }

    /**
     * Rewrites every event column on the row with the Event's id and moves the event into
     * _calendarId. Unlike addEvent, it sends the time zone as it is, including null.
     */
    public void updateEvent(Event event) {

        // Event
        ContentValues values = new ContentValues();
        // Set event properties

        values.put(CalendarContract.Events.CALENDAR_ID, _calendarId);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getEventLocation());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        values.put(CalendarContract.Events.DTSTART, event.getDtstart());
        if (event.getDtend() != 0) {
            values.put(CalendarContract.Events.DTEND, event.getDtend());
        } else {
            values.put(CalendarContract.Events.DURATION, event.getDuration());
        }
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getEventTimezone());
        values.put(CalendarContract.Events.ALL_DAY, event.getAllDay());
        values.put(CalendarContract.Events.RRULE, event.getRrule());
        values.put(CalendarContract.Events.RDATE, event.getRdate());

        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getId());
        // The id is part of the URI, so at most one row matches. A count of 0 in the log means no
        // event has that id.
        int rows = _contentResolver.update(eventUri, values, null, null);
        Log.i(TAG, "Event Rows updated: " + rows);

        // Notifications

        Uri reminderUri = Reminders.CONTENT_URI;
        // Reminders are replaced as a whole: all rows for the event are deleted, then the current
        // list is inserted, so an empty list leaves the event with no reminders.
        String reminderSelection = Reminders.EVENT_ID + "= ?";
        String[] reminderSelectionArgs = new String[] { Long.toString(event.getId()) };
        _contentResolver.delete(reminderUri, reminderSelection, reminderSelectionArgs);

        for (Reminder reminder : event.getReminders()) {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, event.getId());
            reminderValues.put(CalendarContract.Reminders.METHOD, reminder.getMethod().ordinal());
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
            _contentResolver.insert(reminderUri, reminderValues);
        }

    }

    public void deleteEvent(Event event) {
        // Only the event's id is used; its other fields are ignored.
        Uri deleteUri = ContentUris.withAppendedId(Events.CONTENT_URI, event.getId());
        int rows = _contentResolver.delete(deleteUri, null, null);
        Log.i(TAG, "Event Rows deleted: " + rows);
    }

}
