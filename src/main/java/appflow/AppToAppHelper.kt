package appflow

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * The caller receives the constant's name as a string, so renaming a constant changes what the
 * caller reads.
 */
enum class AppFlowError { AUTHENTICATION_ERROR }

/** Hands a login's outcome back to the app that asked for it (the result is forwarded along the chain of screens). */
object AppToAppHelper {
    fun sendUrl(activity: Activity, url: String) {
        // This only sets the result. The activity still has to finish for the caller to get it.
        activity.setResult(Activity.RESULT_OK, Intent().setData(Uri.parse(url)))
    }

    fun sendError(activity: Activity, error: AppFlowError) {
        // The caller reads the reason from the "error" extra.
        activity.setResult(Activity.RESULT_CANCELED, Intent().putExtra("error", error.name))
    }
}
