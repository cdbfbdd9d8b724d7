/*
 * Holds one occurrence of an Event as plain fields: begin and end as long values, and the same
 * span split into day and minute pairs. The event field links back to the owning Event, whose
 * instances list points the other way. Neither setter updates the other side, so callers must keep
 * both links in step.
 */
package com.valtalia.mobile.drjob.providers.model;

/**
 * One occurrence of an event in a queried window. Days are Julian day numbers and minutes count
 * from midnight, as the provider gives them.
 */
public class Instance {

    private Event event;
    private long begin;
    private long end;
    private int startDay;
    /**
     * The setters accept any values; no check ties the day and minute fields to begin and end.
     */
    private int startMinute;
    private int endDay;
    private int endMinute;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndDay() {
        return endDay;
    }

    public void setEndDay(int endDay) {
        this.endDay = endDay;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }
}
