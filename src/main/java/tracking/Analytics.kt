package tracking

import android.content.Context
import android.util.Log

enum class AnalyticsStatus { SUCCESS, FAILURE, PARTIAL_FAILURE }

/** One analytics event: its name, the error code of a failure (if any), and the outcome. */
data class AnalyticsEvent(val eventName: String, val errorCode: String?, val status: AnalyticsStatus)

/**
 * The app's analytics. No analytics service is served to this build, so events are recorded
 * locally: kept in [events] (newest last) and written to the log.
 */
object Analytics {
    /**
     * Grows for the life of the process; nothing is sent anywhere.
     */
    val events = mutableListOf<AnalyticsEvent>()

    /**
     * Any context returns the same object, so callers can write Analytics[context].
     */
    operator fun get(context: Context): Analytics = this

    fun track(event: AnalyticsEvent) {
        events += event
        Log.i("Analytics", event.toString())
    }
}
