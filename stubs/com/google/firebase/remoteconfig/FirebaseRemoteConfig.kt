// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served): the
// called members only. It serves the defaults that the app sets; no server is asked for values.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        values.putAll(defaults)
    }

    /**
     * A default given as a String reads 0 here, while Remote Config would parse it into a long.
     */
    fun getLong(key: String): Long = (values[key] as? Number)?.toLong() ?: 0L

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
