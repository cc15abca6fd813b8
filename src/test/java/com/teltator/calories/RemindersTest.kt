/*
 * Checks meal reminders on the profile's reminders page: choosing slots stores their indices in
 * the profile, schedules alarms through AlarmManager and, when an alarm fires, posts the reminder
 * notification. Robolectric shadows of AlarmManager and NotificationManager record what was
 * scheduled and posted, and each test grants, withholds or disables notifications before the page
 * opens.
 */
package com.teltator.calories

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RemindersTest : AppTest() {
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))

    private fun openReminders() {
        tap(l.profile)
        tap(l.prof.reminders)
    }
    /**
     * Waits for the UI to settle, then turns each alarm's trigger time into minutes after local
     * midnight, so 08:30 becomes 510; sorting ignores the order alarms were set.
     */
    private fun alarmTimes() = compose.waitForIdle().let { alarms.scheduledAlarms }.map {
        Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }.let { c -> c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) }
    }.sorted()

    @Test
    fun slotsSetAlarmsThatPostTheReminder() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launch()
        openReminders()
        // Tapped out of order, yet the profile stores the indices sorted.
        tap(l.prof.remindSlots[3])
        tap(l.prof.remindSlots[0])
        assertEquals(listOf(0, 3), store.loadProfile().reminders)
        assertEquals(listOf(8 * 60 + 30, 19 * 60), alarmTimes())
        pressBack()
        compose.onNodeWithText("08:30 · 19:00").assertIsDisplayed()
        // Firing the first alarm's PendingIntent and draining the main looper lets the
        // notification get posted.
        alarms.scheduledAlarms.first().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val posted = notifications.allNotifications.single()
        assertEquals(l.prof.remindNoteTitle, posted.extras.getString("android.title"))
        assertEquals(l.prof.remindNoteText, posted.extras.getString("android.text"))
        // Back returned to the profile tab, so the reminders row is tapped directly.
        tap(l.prof.reminders)
        tap(l.prof.remindSlots[0])
        // Turning slot 0 off cancels only its alarm.
        assertEquals(listOf(19 * 60), alarmTimes())
    }

    @Test
    fun notificationsOffShowsHowToTurnThemOn() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Permission is granted but notifications are switched off, so the page shows how to turn
        // them on.
        notifications.setNotificationsEnabled(false)
        launch()
        openReminders()
        compose.onNodeWithText(l.prof.notifOffTitle).assertIsDisplayed()
        tap(l.prof.openSettings)
        var action: String? = null
        scenario!!.onActivity { action = shadowOf(it).nextStartedActivity.action }
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, action)
    }

    @Test
    fun refusedPermissionShowsBlocked() {
        // Without the permission, picking a slot asks for it; a denied answer shows the blocked
        // text and stores no slot.
        launch()
        openReminders()
        tap(l.prof.remindSlots[1])
        scenario!!.onActivity {
            val asked = shadowOf(it).lastRequestedPermission
            @Suppress("DEPRECATION")
            it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        compose.onNodeWithText(l.prof.remindBlocked).assertIsDisplayed()
        assertEquals(emptyList<Int>(), store.loadProfile().reminders)
    }
}
