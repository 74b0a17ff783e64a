/*
 * Handles taps on links in a TextView's HTML text for the given activity. When a finger lifts, it
 * finds the URLSpan under the touch point. If that span's url is one of the HtmlTextUtils anchor
 * constants, it starts the matching screen instead of opening a URI. Any other url is opened with
 * an ACTION_VIEW intent, and the default LinkMovementMethod handling runs if that fails.
 */
package app.certificate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import logging.Logger
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivity
import it.synonor.cyrotor.intro.NewIntroActivity
import it.synonor.cyrotor.pin.PinActivity
import it.synonor.cyrotor.lantadex.send_request.RepukOnboardingActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity

class AuthenticationOutcomePresenter(private val activity: Activity): LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {

        // Only ACTION_UP is handled here. Every other action falls through to LinkMovementMethod
        // at the end.
        if (event.action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Converts the touch from view coordinates to text-layout coordinates by removing
            // padding and adding scroll. Example: x = 120, totalPaddingLeft 16 and scrollX 0 give
            // 104 pixels into the layout.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)

            // This is the character offset nearest to x on that line. Any span covering it is the
            // link under the finger, and only the first one is used.
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = buffer.getSpans(offset, offset, URLSpan::class.java)

            if (links.isNotEmpty()) {
                val url = links[0].url
                when (url) {
                    // custom anchors
                    HtmlTextUtils.DEVICE_CERTIFICATION_ANCHOR -> {
                        DeviceCertificationActivity.start(activity)
                        // These anchors close the current screen. The tutorial and card
                        // registration anchors leave it open beneath the new one.
                        activity.finish()
                        // Returning true consumes the tap, so LinkMovementMethod does not also
                        // call the span's onClick on the anchor name.
                        return true
                    }
                    HtmlTextUtils.OPEN_TUTORIAL_ANCHOR -> {
                        NewIntroActivity.start(activity)
                        return true
                    }

                    HtmlTextUtils.RESET_IT_NOW -> {
                        DeviceCertificationActivity.start(activity)
                        activity.finish()
                        return true
                    }

                    HtmlTextUtils.RESET_IT_PIN -> {
                        UnlockChangePinActivity.start(activity, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
                        activity.finish()
                        return true
                    }

                    HtmlTextUtils.RESET_IT_PUK -> {
                        RepukOnboardingActivity.start(activity, true)
                        activity.finish()
                        return true
                    }

                    HtmlTextUtils.REGISTER_CARD -> {
                        PinActivity.start(activity)
                        return true
                    }

                    else -> {
                        return try {
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            true
                        } catch (t: Throwable) {
                            Logger.error("startActivity - failed to open URL: $url - $t")
                            // If parsing fails or no activity can open the url, the tap goes to
                            // LinkMovementMethod as if unhandled.
                            super.onTouchEvent(widget, buffer, event)
                        }
                    }
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }
}
