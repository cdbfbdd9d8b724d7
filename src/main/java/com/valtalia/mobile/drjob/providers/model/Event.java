/*
 * Holds one calendar event's columns as plain fields, plus two lists: the occurrences found for it
 * and its reminders. Nothing here reads or writes storage; other code fills an Event through its
 * setters and adds to the lists it gets from getInstances and getReminders. Both lists start
 * empty, and neither getter returns null.
 */
package com.valtalia.mobile.drjob.providers.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A calendar event as read from or written to the calendar provider, with its instances in a
 * queried window and its reminders.
 */
public class Event {

    private long id;
    private long calendarId;
    private String title;
    private String eventLocation;
    private String description;
    /**
     * The fields dtstart, dtend and duration are stored independently; nothing here checks that
     * they agree or that dtend follows dtstart.
     */
    private long dtstart;
    private long dtend;
    private String duration;
    private String eventTimezone;
    private int allDay;
    private String rrule;
    private String rdate;
    /**
     * Has no setter, so callers fill it through the live list that getInstances returns.
     */
    private List<Instance> instances = new ArrayList<Instance>();
    private List<Reminder> reminders = new ArrayList<Reminder>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEventTimezone() {
        return eventTimezone;
    }

    public void setEventTimezone(String eventTimezone) {
        this.eventTimezone = eventTimezone;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public List<Instance> getInstances() {
        return instances;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    public void setReminders(List<Reminder> reminders) {
        // A null argument becomes a new empty list, so getReminders never returns null. Any other
        // list is stored as given, not copied, so later changes by the caller show here.
        this.reminders = reminders != null ? reminders : new ArrayList<Reminder>();
    }
}
