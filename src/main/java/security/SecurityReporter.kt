package security

import android.app.Activity
import android.util.Log

/** Security conditions a screen can meet. */
enum class SecurityIssue { NO_SECURE_DEVICE }

/** Records a security condition met on this device (the log is the app's only report channel). */
object SecurityReporter {
    /**
     * Grows with every report, duplicates included, for the life of the process.
     */
    val reported = mutableListOf<SecurityIssue>()

    fun report(activity: Activity, issue: SecurityIssue) {
        reported += issue
        Log.w("SecurityReporter", "${activity.javaClass.simpleName}: $issue")
    }
}
