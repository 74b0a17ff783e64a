package app.cyrotor

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preferences for the holder and the PUK recovery: the recovery procedure in
 * progress (id and request date, written once the request is sent), the holder's first name and
 * the card serial (NIS) the recovery was asked for.
 */
class CyroTorPreferences private constructor(private val prefs: SharedPreferences) {

    /**
     * Every setter applies its own edit; setting null removes the key.
     */
    var procedureIdPuk: String?
        get() = prefs.getString("procedureIdPuk", null)
        set(value) = prefs.edit().putString("procedureIdPuk", value).apply()

    var requestDate: String?
        get() = prefs.getString("requestDate", null)
        set(value) = prefs.edit().putString("requestDate", value).apply()

    fun setFirstName(value: String?) = prefs.edit().putString("firstName", value).apply()

    fun setRepukNis(value: String?) = prefs.edit().putString("repukNis", value).apply()

    companion object {
        // Keeps only the application context, so a passed activity is not held; each call makes a
        // new instance over the same file.
        fun getInstance(context: Context) =
            CyroTorPreferences(context.applicationContext.getSharedPreferences("cyrotor_preferences", Context.MODE_PRIVATE))
    }
}
