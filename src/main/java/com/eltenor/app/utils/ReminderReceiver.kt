/*
 * Turns a reminder broadcast into a high-priority notification with the alarm sound. onReceive
 * reads the title, message and id from the intent extras under the companion keys, registers the
 * channel, builds the notification and posts it. If posting throws SecurityException, it shows a
 * Toast with the title instead. The companion's schedule and cancel set and clear the AlarmManager
 * alarm that sends this broadcast at a saved reminder's time.
 */
package com.eltenor.app.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.eltenor.app.data.local.entity.ReminderEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Receives the reminder broadcast and shows a notification. If notifications are not permitted,
 * shows a Toast so the user still sees the reminder.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "یادآور دبیر یار"
        val message = intent.getStringExtra(EXTRA_MESSAGE) ?: ""
        // A missing id defaults to 0, so reminders sent without one share id 0 and each replaces
        // the one shown before.
        val id = intent.getIntExtra(EXTRA_ID, 0)

        // Registered on every broadcast, before building, so the channel exists before notify;
        // registering an existing id again keeps the user's settings for it.
        val channel = NotificationChannel(
            "eltenor_reminders",
            "یادآورهای دبیر یار",
            NotificationManager.IMPORTANCE_HIGH
        )
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        val notification = NotificationCompat.Builder(context, "eltenor_reminders")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(soundUri)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (e: SecurityException) {
            // Notifications not permitted. Show Toast so user still sees the reminder.
            Toast.makeText(context, title, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Extra keys that whoever sends the broadcast must use.
     */
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_ID = "id"

        /** Sets the alarm that sends this broadcast at the reminder's "yyyy-MM-dd HH:mm"; an unreadable time sets none. */
        fun schedule(context: Context, r: ReminderEntity) {
            val at = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(r.dateTime)!!.time }.getOrNull() ?: return
            context.getSystemService(AlarmManager::class.java)?.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, alarmIntent(context, r))
        }

        fun cancel(context: Context, r: ReminderEntity) =
            context.getSystemService(AlarmManager::class.java)?.cancel(alarmIntent(context, r))

        // One PendingIntent per reminder id, so scheduling again replaces its alarm.
        private fun alarmIntent(context: Context, r: ReminderEntity): PendingIntent = PendingIntent.getBroadcast(
            context, r.id.toInt(),
            Intent(context, ReminderReceiver::class.java).putExtra(EXTRA_TITLE, r.title)
                .putExtra(EXTRA_MESSAGE, r.message).putExtra(EXTRA_ID, r.id.toInt()),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
