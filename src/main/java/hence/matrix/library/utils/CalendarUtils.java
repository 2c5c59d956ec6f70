/*
 * Adds and removes reminder events in the device calendar through Android's calendar provider.
 * addCalendarEventRemind first gets the id of the app's local calendar from calendarId, which
 * finds it or creates it. It then inserts the event into that calendar, and then a reminder tied
 * to the event's id. Each step runs only if the one before it succeeded, and on every path that
 * returns the listener is called once: with success, or with the status of the step that failed.
 * deleteCalendarEventRemind matches events only by title, description and start.
 */
package hence.matrix.library.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Events with a reminder in the system calendar (Android's calendar provider), kept in a local calendar of the app's
 * own, made on first use.
 */
public class CalendarUtils {

    /**
     * The key by which the calendar is found again; with another value, the next call would create
     * a new calendar.
     */
    private static final String ACCOUNT = "industry_matrix";

    /**
     * Status names the step that failed. CALENDAR_ERROR means no calendar could be found or made,
     * EVENT_ERROR that the event insert failed (or, when deleting, that nothing matched), and
     * REMIND_ERROR that the reminder insert failed.
     */
    public interface onCalendarRemindListener {
        enum Status {CALENDAR_ERROR, EVENT_ERROR, REMIND_ERROR}

        void onFailed(Status error_code);

        void onSuccess();
    }

    /**
     * Returns the id of the first calendar whose account name is ACCOUNT, creating that calendar
     * when none exists, or -1 when the insert gives back no uri.
     */
    private static long calendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the cursor, and a null cursor falls through to creating the
        // calendar.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?",
                new String[]{ACCOUNT}, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        }
        // A new local calendar owned by this account, visible, in the device's current time zone.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "维保提醒");
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The calendar is inserted through the sync-adapter form of the uri, which names the same
        // account name and type as the values.
        Uri uri = resolver.insert(CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build(), values);
        // parseId reads the id at the end of the new row's uri.
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * @param advance minutes before start that the calendar reminds
     */
    public static void addCalendarEventRemind(Context context, String title, String description, long start, long end,
                                              int advance, onCalendarRemindListener listener) {
        long calendar = calendarId(context);
        if (calendar < 0) {
            listener.onFailed(onCalendarRemindListener.Status.CALENDAR_ERROR);
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendar);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // start and end are in milliseconds since the epoch, the unit the provider stores.
        event.put(CalendarContract.Events.DTSTART, start);
        event.put(CalendarContract.Events.DTEND, end);
        // Marks the event as having reminders; the reminder row itself is added below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            listener.onFailed(onCalendarRemindListener.Status.EVENT_ERROR);
            return;
        }
        ContentValues remind = new ContentValues();
        // The reminder points at the new event through the id at the end of the event's uri.
        remind.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // With advance 30, the alert comes 30 minutes before start.
        remind.put(CalendarContract.Reminders.MINUTES, advance);
        remind.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        if (context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, remind) == null) {
            listener.onFailed(onCalendarRemindListener.Status.REMIND_ERROR);
        } else {
            listener.onSuccess();
        }
    }

    /** Deletes the events of this title and description that start at time. */
    public static void deleteCalendarEventRemind(Context context, String title, String description, long time,
                                                 onCalendarRemindListener listener) {
        // The where clause has no calendar id, so any event with this exact title, description and
        // start is deleted, whatever calendar holds it; the start is passed as decimal text.
        int deleted = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DESCRIPTION + "=? AND "
                        + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, description, String.valueOf(time)});
        // Nothing matched (for instance, it was already deleted) is reported as EVENT_ERROR.
        if (deleted > 0) listener.onSuccess();
        else listener.onFailed(onCalendarRemindListener.Status.EVENT_ERROR);
    }
}
