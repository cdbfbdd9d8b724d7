package com.valtalia.mobile.drjob.providers;

/**
 * Checked exception for calendar provider failures, such as the default calendar not being
 * created.
 */
public class CalendarServiceException extends Exception {

    /**
     * Creates a new exception with the specified message
     */
    public CalendarServiceException(String message) {
        super(message);
    }

    /**
     * Creates a new exception with the specified message and original exception
     */
    public CalendarServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
