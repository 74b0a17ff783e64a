package it.synonor.cyrotor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.AuthnServer
import server.CertificationServer
import server.DeviceServer
import server.IdentityServer
import server.Level2Server
import server.RecoveryServer
import server.StubServer

/** What the device and the network would provide, for the tests and the start: the stand-ins. */
object Stubs {
    fun install() {
        AndroidKeyStoreProvider.install()
        IdentityServer.install()
        CertificationServer.install()
        RecoveryServer.install()
        Level2Server.install()
        DeviceServer.install()
        AuthnServer.install()
        StubServer.start()
    }
}

/** Runs the main looper until [done] holds (the stand-ins answer on other threads). */
fun waitFor(done: () -> Boolean) {
    // Gives up after ten seconds; each pass runs what the other threads posted to the main looper,
    // then sleeps 20 ms so their answers can arrive.
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // Checked again after the loop, so a condition that became true on the last pass still passes.
    assertTrue("timed out", done())
}

/** A person's touch on the link [span] inside [view]'s text, at the middle of its words: the text's movement method handles it. */
fun touchLink(view: TextView, span: ClickableSpan) {
    val spanned = view.text as Spanned
    // Middle offset of the link's characters: a span over 10..20 is touched at 15.
    val offset = (spanned.getSpanStart(span) + spanned.getSpanEnd(span)) / 2
    val line = view.layout.getLineForOffset(offset)
    // Layout coordinates become view coordinates: add the padding, take away the scroll.
    val x = view.layout.getPrimaryHorizontal(offset) + view.totalPaddingLeft - view.scrollX
    val y = (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop - view.scrollY
    // A down then an up at the same point is what the movement method reads as a click on the
    // span.
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
}

/**
 * The screens that a test opens, ended with it: the flows' event channels are process-wide, so a
 * screen left alive would take the next test's events.
 */
class Screens : ExternalResource() {
    private val started = mutableListOf<ActivityController<out Activity>>()

    /**
     * Added to the list before setup, so a screen whose setup throws is still ended in after.
     */
    fun <T : Activity> controller(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { started += it }.setup()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = controller(type, intent).get()

    /** [activity] is covered by the next screen, as on a device. */
    fun cover(activity: Activity) {
        // Throws if the activity was not opened through this rule.
        started.first { it.get() === activity }.pause().stop()
    }

    /**
     * Each screen is ended on its own inside runCatching, so one that fails does not keep the rest
     * alive.
     */
    override fun after() = started.forEach {
        runCatching {
            // The state is read once, before pausing, to decide which steps are still due.
            val state = (it.get() as ComponentActivity).lifecycle.currentState
            if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
            if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
            it.destroy()
        }
    }
}
