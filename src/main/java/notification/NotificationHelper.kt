package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import flipboard.model.NotificationMessage
import flipboard.service.FlipboardManager

/**
 * Shows push messages as system notifications. A tap opens the message's action URL in the app,
 * or the app itself when the message has none.
 */
object NotificationHelper {
    const val CHANNEL_ID = "push_messages"
    const val EXTRA_USAGE_EVENT_TYPE = "extra_usage_event_type"

    /**
     * Shows [message] if it is meant for the signed-in user; a message for another uid is dropped.
     */
    fun showNotification(context: Context, message: NotificationMessage) {
        if (message.uid != FlipboardManager.instance.user.uid) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val title = message.title ?: context.applicationInfo.loadLabel(context.packageManager)
        val openIntent = (message.actionURL?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(context.packageName) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent())
            .putExtra(EXTRA_USAGE_EVENT_TYPE, message.usage_event_type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Each notification gets its own id, so a later message does not replace an earlier one.
        val notificationId = System.currentTimeMillis().toInt()
        val contentIntent = PendingIntent.getActivity(
            context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val icon = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(message.alert)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(notificationId, notification)
    }
}
