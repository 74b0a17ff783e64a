/*
 * Hides the soft keyboard through the input method service, using the window token of the focused
 * view; a fragment goes through its activity.
 */
package app.certificate

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

/** Hides the soft keyboard of a screen. */
object ActivityHelper {
    fun hideKeyboard(activity: Activity) {
        hide(activity, activity.currentFocus ?: View(activity))
    }

    fun hideKeyboard(fragment: Fragment) {
        // A detached fragment has no activity, so nothing is hidden.
        fragment.activity?.let { hideKeyboard(it) }
    }

    private fun hide(context: Context, view: View) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
