/*
 * Builds or starts ACTION_VIEW intents for a URL string, adding FLAG_ACTIVITY_NEW_TASK so a
 * non-activity Context can start them. Failures are logged, not thrown.
 */
package app.certificate

import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.Logger

object BrowserIntents {
    fun buildViewIntent(url: String?): Intent? {
        return try {
            // A null url throws here and ends in the catch, so the result is null.
            val uri = Uri.parse(url!!)

            Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } catch (t: Throwable) {
            Logger.error("Cannot create intent to open url: $t")
            null
        }
    }

    fun openUrl(context: Context, url: String?) {
        try {
            val uri = Uri.parse(url!!)

            val intent = Intent(Intent.ACTION_VIEW, uri)

            intent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Browsers that honour the application id reuse one tab for links from this app.
                putExtra(
                    "com.android.browser.application_id",
                    context.packageName
                )
            }

            context.startActivity(intent)
        } catch (t: Throwable) {
            Logger.error("startActivity - failed to open URL: $url - $t")
        }
    }
}
