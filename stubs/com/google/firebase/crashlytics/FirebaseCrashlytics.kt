// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). 18.4.3 is served,
// but it needs an initialised FirebaseApp (a google-services project) and a build id that only its
// Gradle plugin makes, and it sends reports to Google's servers. The called members only: reports
// go to the device log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun recordException(throwable: Throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal: $throwable", throwable)
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
