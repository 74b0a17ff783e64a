package it.synonor.cyrotor

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the app's screens: fragment hosting, the loading overlay, and the ways a screen ends.
 */
open class BaseActivity : AppCompatActivity() {

    private var loadingDialog: Dialog? = null

    fun addFragment(fragment: Fragment, tag: String, addToBackStack: Boolean, containerId: Int) {
        // The tag identifies the fragment for later lookup. When addToBackStack is set, it also
        // names the back-stack entry.
        val transaction = supportFragmentManager.beginTransaction().add(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    fun replaceFragment(fragment: Fragment, tag: String, addToBackStack: Boolean, containerId: Int) {
        val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    /** Covers the screen with a progress indicator until [hideLoading]. */
    fun showLoading() {
        // Only one dialog is ever created, so repeated calls reuse it instead of stacking
        // overlays.
        val dialog = loadingDialog ?: Dialog(this).apply {
            setContentView(ProgressBar(context))
            // The overlay cannot be dismissed by the back button, only by hideLoading.
            setCancelable(false)
        }
        loadingDialog = dialog
        // Showing a dialog on a finishing activity would leak its window.
        if (!isFinishing && !dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        // This does nothing if showLoading was never called.
        loadingDialog?.dismiss()
    }

    /** Ends this screen once its work is handed on (a browser or the calling app). */
    fun closeActivity() {
        // No result is set here, so a caller waiting for one gets whatever was set earlier, or
        // RESULT_CANCELED by default.
        finish()
    }

    /** Abandons the authentication in progress: the caller gets a cancelled result. */
    fun cancelAuthentication() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /** The device does not meet the security the operation needs: the app closes. */
    fun onDeviceNotSecure() {
        // This closes every activity of this task below this one that shares its affinity, not
        // just this screen.
        finishAffinity()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        // Dismissing the overlay before destruction keeps its window from leaking.
        hideLoading()
        super.onDestroy()
    }
}
