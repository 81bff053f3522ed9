package tw.com.dalvelio.appstore.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** The "No" action of a notification: cancels the notification named by "notificationId". */
class NotificationIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // -1 marks a missing extra, so an intent without an id cancels nothing.
        val id = intent.getIntExtra("notificationId", -1)
        if (id != -1) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }
    }
}
