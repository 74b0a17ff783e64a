// Stand-in for Google's OssLicensesMenuActivity (com.google.android.gms:play-services-oss-licenses is
// not served): the called members only. It lists the open-source libraries the app ships and their
// licences; the real one reads them from the licences that its Gradle plugin collects.
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class OssLicensesMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = Toolbar(this).apply { title = activityTitle }
        val list = TextView(this).apply {
            setPadding(32, 32, 32, 32)
            text = LIBRARIES.joinToString("\n\n")
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(ScrollView(context).apply { addView(list) })
        })
    }

    companion object {
        private var activityTitle: String? = null
        /**
         * Shown as one block of text. The library's screen lists each entry and opens its licence
         * text on a tap.
         */
        private val LIBRARIES = listOf(
            "AndroidX, Material Components, Data Binding — Apache License 2.0",
            "Dagger Hilt — Apache License 2.0",
            "Kotlin, kotlinx.coroutines — Apache License 2.0",
            "Retrofit, OkHttp, Gson — Apache License 2.0",
            "Dexter — Apache License 2.0",
            "android-gif-drawable — MIT License",
            "Bouncy Castle — Bouncy Castle Licence (MIT)",
        )

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }
}
