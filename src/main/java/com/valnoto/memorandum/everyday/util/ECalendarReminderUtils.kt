/*
 * Stores note reminders in the system calendar under one local calendar owned by the app.
 * calendarId finds that calendar or creates it, and addCalendarEvent uses the id to insert the
 * event and then its alert. The returned event id is what deleteCalendarEvent later removes. Each
 * call catches exceptions, so errors such as a missing calendar permission come back as -1 or are
 * only logged.
 */
package com.valnoto.memorandum.everyday.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.provider.CalendarContract
import java.util.TimeZone

/** Note reminders as events with an alert in the system calendar (needs READ/WRITE_CALENDAR). */
object ECalendarReminderUtils {
    /**
     * Used as the calendar name, account name and owner, and as the key that finds the same
     * calendar again.
     */
    private const val ACCOUNT_NAME = "memorandum"
    private const val ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL

    /** The app's own local calendar, made on first use; -1 when the provider refuses. */
    private fun calendarId(context: Context): Long {
        // Looks up the app's calendar by account name and type, and returns the first match's id
        // if one exists.
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ? AND ${CalendarContract.Calendars.ACCOUNT_TYPE} = ?",
            arrayOf(ACCOUNT_NAME, ACCOUNT_TYPE), null)?.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "备忘录提醒")
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
        }
        // Creating a calendar must be done as a sync adapter, so the URI carries the caller flag
        // and the account that owns it.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE).build()
        // parseId reads the new row's id from the returned URI; a null URI gives -1.
        return context.contentResolver.insert(uri, values)?.let { ContentUris.parseId(it) } ?: -1L
    }

    /** Adds an event at reminderTime with an alert at that time; returns its id, or -1. */
    fun addCalendarEvent(context: Context, title: String, description: String, reminderTime: Long): Int {
        return try {
            val calId = calendarId(context)
            // -1 here means no calendar was available, so no event is written.
            if (calId < 0) return -1
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calId)
                put(CalendarContract.Events.TITLE, title)
                put(CalendarContract.Events.DESCRIPTION, description)
                put(CalendarContract.Events.DTSTART, reminderTime)
                // Each event lasts ten minutes, 600,000 ms: a start of 1,000,000 ends at
                // 1,600,000.
                put(CalendarContract.Events.DTEND, reminderTime + 10 * 60 * 1000)
                put(CalendarContract.Events.HAS_ALARM, 1)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            // A null insert result ends the call with -1 before any reminder is added.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return -1
            val eventId = ContentUris.parseId(eventUri)
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, eventId)
                // Zero minutes puts the alert at the event's start time, which is the reminder
                // time.
                put(CalendarContract.Reminders.MINUTES, 0)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
            // The Long id is narrowed to Int for callers.
            eventId.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * Deletes the event by its id URI. Failures are only printed, so callers get no signal.
     */
    fun deleteCalendarEvent(context: Context, eventId: Long) {
        try {
            context.contentResolver.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
