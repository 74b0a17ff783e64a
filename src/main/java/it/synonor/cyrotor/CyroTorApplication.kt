/*
 * Starts the process: the application acts as Hilt's component manager, whose
 * ApplicationComponentManager builds one CyroTorComponent on first request. onCreate records the
 * instance in a static slot and registers remote-config defaults. appContext and getContext read
 * that slot, so neither may run before onCreate.
 */
package it.synonor.cyrotor

import android.app.Application
import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.internal.managers.ApplicationComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import java.util.Locale

/**
 * The application: Hilt's application component manager over the hand-written [CyroTorComponent],
 * and the process-wide accessors that the screens use.
 */
class CyroTorApplication : Application(), GeneratedComponentManager<Any> {

    private val componentManager = ApplicationComponentManager { CyroTorComponent(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        instance = this
        // These defaults are used for the two keys while no fetched value has been activated.
        config().setDefaultsAsync(
            mapOf("notificationPermissionTime" to 1440L, "notificationBannerLifeSecs" to 10L)
        )
    }

    companion object {
        @JvmStatic
        lateinit var instance: CyroTorApplication
            private set

        @JvmStatic
        val appContext: Context
            get() = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext

        /** The remote configuration, with the defaults set in [onCreate]. */
        @JvmStatic
        fun config(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        @JvmStatic
        fun getLanguage(): String = Locale.getDefault().language
    }
}
