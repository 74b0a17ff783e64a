package it.synonor.cyrotor.home

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.certificate.AppSettings
import app.certificate.SessionManager
import it.synonor.cyrotor.R
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Home's notification/biometrics banner: shown by the rules that HomeViewModel reads. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerTest {
    /**
     * A getter, so each test reads its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens Home and returns the banner it shows, if any. */
    private fun banner(): DialogFragment? {
        // So Home opens itself instead of the tutorial.
        SessionManager.getInstance().introShown = true
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The banner lives in the child fragment manager of one of Home's fragments, so each is
        // searched.
        return home.supportFragmentManager.fragments.firstNotNullOfOrNull {
            it.childFragmentManager.findFragmentByTag("NotificationBannerFragment") as DialogFragment?
        }
    }

    @Test
    fun theBannerShowsOnlyWhenTheRulesSaySo() {
        // A device without biometrics: only the notifications are left to propose.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java))
            .setCanAuthenticate(false)
        // No personal code (the device is not certified): no banner.
        assertNull(banner())
        // A stored personal code is what makes the device count as certified.
        AppSettings.putString(app, "PERSONAL_CODE", "123456")
        // Certified, notifications off: the banner proposes them, and closes by itself.
        val shown = banner()!!
        assertEquals(app.getString(R.string.push_cartoon_description_only_notification),
            shown.requireView().findViewById<TextView>(R.id.cartoonText).text.toString())
        // Advances 11 s of looper time, which is enough for the banner to close by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertNull(shown.dialog?.takeIf { it.isShowing })
        // Asked again within notificationPermissionTime (a day): no banner.
        assertNull(banner())
        // A day later it is proposed again.
        SessionManager.settings.notificationPermissionTime -= TimeUnit.MINUTES.toMillis(1441)
        assertEquals(true, banner() != null)
        // Notifications on: nothing is left to propose.
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(true)
        AppSettings.putBoolean(app, "PERMISSION_ENABLED", true)
        // Moved back a day again, so the missing banner is down to the notifications alone.
        SessionManager.settings.notificationPermissionTime -= TimeUnit.MINUTES.toMillis(1441)
        assertNull(banner())
    }
}
