/*
 * Describes a single reminder attached to an event by eventId, with a delivery method and a lead
 * time in minutes.
 */
package com.valtalia.mobile.drjob.providers.model;

/**
 * A reminder of a calendar event: how (method) and how many minutes before its start.
 */
public class Reminder {

    /**
     * Ordinals are the provider's reminder method codes: DEFAULT 0, ALERT 1, EMAIL 2, SMS 3,
     * ALARM 4.
     */
    public enum ReminderMethod {
        /**
         * The constant order is the code mapping: fromInteger indexes values() by code, so
         * inserting or moving a constant changes what each stored code means.
         */
        DEFAULT, ALERT, EMAIL, SMS, ALARM;

        /**
         * Unknown codes read back as DEFAULT.
         */
        public static ReminderMethod fromInteger(int code) {
            ReminderMethod[] methods = values();
            // Example: 2 gives EMAIL; -1 and 5 are out of range and give DEFAULT.
            return (code >= 0 && code < methods.length) ? methods[code] : DEFAULT;
        }
    }

    private long eventId;
    private ReminderMethod method = ReminderMethod.DEFAULT;
    private int minutes;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public ReminderMethod getMethod() {
        return method;
    }

    public void setMethod(ReminderMethod method) {
        this.method = method;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
