package it.synonor.cyrotor.intro

import android.view.View
import app.certificate.SessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older intro: after its last slide it opens Home on a first run, and only closes otherwise. */
@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private fun runThrough(): IntroActivity {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // 3 pictures, the device and envelope slides, 2 videos: the 7th "next" passes the last slide.
        repeat(7) { activity.findViewById<View>(R.id.intro_next_button).performClick() }
        // After the last slide the intro always finishes.
        assertTrue(activity.isFinishing)
        return activity
    }

    @Test
    fun firstRunOpensHome() {
        // Marks this as a first run.
        SessionManager.getInstance().introShown = false
        val next = shadowOf(runThrough()).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // Passing the intro records it as shown.
        assertTrue(SessionManager.getInstance().introShown)
    }

    @Test
    fun laterRunOnlyCloses() {
        SessionManager.getInstance().introShown = true
        // On a later run nothing is started; the intro only closes.
        assertNull(shadowOf(runThrough()).nextStartedActivity)
    }
}
