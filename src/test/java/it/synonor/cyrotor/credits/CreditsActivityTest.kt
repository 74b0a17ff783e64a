/*
 * Checks that the credits screen shows the version text and that its licence link opens the
 * library's licence list.
 */
package it.synonor.cyrotor.credits

import android.widget.TextView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import it.synonor.cyrotor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreditsActivityTest {
    @Test
    fun showsTheVersionAndOpensTheLicences() {
        val activity = Robolectric.buildActivity(CreditsActivity::class.java).setup().get()
        assertEquals("Versione 1.7.20 (195)", activity.findViewById<TextView>(R.id.versionText).text.toString())
        activity.findViewById<TextView>(R.id.licenseLink).performClick()
        // nextStartedActivity returns the intent the click started; only its target class is
        // compared.
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
