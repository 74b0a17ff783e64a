/*
 * Turns one phrase in a TextView's existing text into a clickable link that opens a URL. linkText
 * validates its inputs, reports each problem to Crashlytics and returns early. It then wraps the
 * phrase in the inner UrlClickableSpan, which opens the URL with the outer context.
 */
package app.certificate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.core.content.ContextCompat
import it.synonor.cyrotor.exception.LinkedTextViewHelperException
import logging.Logger

class LinkedTextHelper(
    private val textView: TextView,
    private val context: Context
) {
    fun linkText(text: String, highlightColor: Int, url: String, isUnderlined: Boolean = true) {

        // Checks the view's current text, which must already contain the phrase to link.
        if (textView?.text.isNullOrEmpty()) {
            FirebaseCrashlytics.getInstance()
                .recordException(LinkedTextViewHelperException("TextView null or text empty"))
            return
        }
        if(text.isEmpty()) {
            FirebaseCrashlytics.getInstance()
                .recordException(LinkedTextViewHelperException("Linked text is empty"))
            return
        }

        val spannable = SpannableString(textView.text)

        val clickableSpan = UrlClickableSpan(isUnderlined, url)

        // Only the first occurrence is linked. For "Read the terms" and "terms", start is 9 and
        // end is 14.
        val start = textView.text.indexOf(text)

        if(start < 0) {
            FirebaseCrashlytics.getInstance()
                .recordException(LinkedTextViewHelperException("Text $text not found in ${textView.text}"))
            return
        }

        val end = start+text.length

        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.text = spannable
        // Without LinkMovementMethod the span is drawn, but clicks never reach onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // highlightColor is a color resource id, resolved here into the color shown while the link
        // is pressed.
        textView.highlightColor = ContextCompat.getColor(context, highlightColor)
    }

    private inner class UrlClickableSpan(
        private var isUnderlined: Boolean,
        private val url: String?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context.startActivity(webIntent)
            } catch (e: Exception) {
                Logger.error("Exception ${e.message}")
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = isUnderlined
        }
    }
}
