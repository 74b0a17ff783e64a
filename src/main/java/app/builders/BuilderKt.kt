/*
 * Creates a fresh Remote Config settings builder, lets the caller's lambda configure it, then
 * builds it.
 */
package app.builders

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings as Config

fun buildConfig(init: Config.Builder.() -> Unit): Config {
    val builder = Config.Builder()
    init.invoke(builder)
    return builder.build()
}
