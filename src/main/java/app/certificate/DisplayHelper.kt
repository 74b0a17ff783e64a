/*
 * Gives the window width in pixels. On Android 11 and above it comes from the current window
 * bounds; below that, from the real size of the default display.
 */
package app.certificate

import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

val WindowManager.windowWidth: Int
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // For Android 11 (R) and above
        currentWindowMetrics.bounds.width()
    } else {
        // For below Android 11 (R)
        val displayMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        defaultDisplay.getRealMetrics(displayMetrics)
        displayMetrics.widthPixels
    }
