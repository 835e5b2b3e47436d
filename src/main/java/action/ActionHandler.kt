package action

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the action URLs of clicked views. [init] must run once, with any context of the app,
 * before the first click.
 */
object ActionHandler {
    private lateinit var context: Context

    fun init(context: Context) {
        // Keeps the application context, so no activity is held for as long as this object lives.
        this.context = context.applicationContext
    }

    fun handleClick(pageId: String, actionUrl: String, messageId: String) {
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("pageId", pageId)
            .putExtra("messageId", messageId)
        context.startActivity(intent)
    }
}
