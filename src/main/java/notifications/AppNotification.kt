package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import app.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * A system notification the app posts itself (not a push message). Subclasses build it, possibly
 * with slow work such as decoding images; [post] builds it off the main thread and shows it under
 * [id], so posting again with the same id replaces the earlier one.
 */
abstract class AppNotification(val id: Int) {

    abstract fun buildNotification(context: Context, channelId: String): Observable<Notification>

    fun post(context: Context, channelId: String) {
        val appContext = context.applicationContext
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, appContext.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        buildNotification(appContext, channelId)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { manager.notify(id, it) },
                { Log.w("AppNotification", "couldn't build notification $id", it) }
            )
    }
}
