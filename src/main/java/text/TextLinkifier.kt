/*
 * Turns phrases of a TextView's existing text into colored clickable spans, then puts the text
 * back with a movement method so that touches reach them.
 */
package text

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/** Makes each given phrase of a TextView's text a link, in [color], that runs its listener. */
object TextLinkifier {
    fun linkify(view: TextView, links: Array<Pair<String, View.OnClickListener>>, color: Int) {
        val text = SpannableString(view.text)
        for ((phrase, listener) in links) {
            // Only the first occurrence is linked, and a phrase missing from the text is skipped
            // rather than failing.
            val start = text.indexOf(phrase)
            if (start < 0) continue
            val end = start + phrase.length
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = listener.onClick(widget)
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the view would not route touches to the ClickableSpans.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.text = text
    }
}
