/*
 * Sets FLAG_SECURE on the activity's window so the system blocks screenshots of it.
 */
package app.ui

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.disableScreenshots() {
    this.window.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
    )
}
