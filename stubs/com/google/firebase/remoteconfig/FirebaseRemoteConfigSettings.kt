// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config is not served):
// the called members only (app.builders.buildConfig builds one; nothing applies it, as no server is asked).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun build() = FirebaseRemoteConfigSettings()
    }
}
