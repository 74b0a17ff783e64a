package browser

import android.app.Activity
import app.certificate.BrowserIntents

/** Opens an address handed back by the identity server in the app that handles it. */
object UrlLauncher {
    fun open(activity: Activity, url: String) {
        // When no intent can be built, nothing opens and no error is raised.
        BrowserIntents.buildViewIntent(url)?.let { activity.startActivity(it) }
    }
}
