/*
 * Covers Help's three actions under Robolectric. start() declares telephony and builds
 * HelpActivity, and next() returns the intent the last action started. Each test taps one action
 * and checks that intent's action and data: a FAQ page view, a mailto draft reached through the
 * contact dialog, and a call that goes ahead only once CALL_PHONE is granted.
 */
package it.synonor.cyrotor.help

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import it.synonor.cyrotor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Help's three actions: the FAQ link, the e-mail from the contact sheet, the call behind CALL_PHONE. */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    private fun start(): HelpActivity {
        // Telephony is declared before the activity is built, so it exists for the whole life of
        // the screen, the call action included.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        return Robolectric.buildActivity(HelpActivity::class.java).setup().get()
    }

    /**
     * Returns null when nothing was started; every test here expects one intent.
     */
    private fun HelpActivity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun faqLinkOpensTheFaqPage() {
        val activity = start()
        val text = activity.findViewById<TextView>(R.id.help_text)
        (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java).single().onClick(text)
        val intent = activity.next()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.helpdesk.example/assistenza/#FAQ", intent.dataString)
    }

    @Test
    fun contactSheetWritesAnEmail() {
        val activity = start()
        activity.findViewById<android.view.View>(R.id.help_email).performClick()
        // button1 inside the latest dialog is the button that sends the e-mail.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.button1).performClick()
        val intent = activity.next()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:support@helpdesk.example", intent.dataString)
    }

    @Test
    fun callButtonCallsOnceThePhonePermissionIsGranted() {
        // The permission is granted before start(), so the activity can find it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val activity = start()
        activity.findViewById<android.view.View>(R.id.help_number).performClick()
        // The permission is already granted: Dexter calls back without asking.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = activity.next()
        assertEquals(Intent.ACTION_CALL, intent.action)
        // The call intent carries the help number as a tel: URI.
        assertEquals("tel:800000000", intent.dataString)
    }
}
