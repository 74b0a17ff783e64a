/*
 * Converts app HTML strings to spannable text and extracts URLs from plain text. It also names the
 * anchor hrefs that AuthenticationOutcomePresenter handles itself instead of opening.
 */
package app.certificate

import android.text.SpannableStringBuilder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import app.ui.disableScreenshots
import java.util.regex.Matcher
import java.util.regex.Pattern

object HtmlTextUtils {
    private val LINK_PATTERN: Pattern =
        Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL)

    @JvmStatic
    fun findLinks(s: String): List<String> {
        val links = mutableListOf<String>()

        val matcher: Matcher = LINK_PATTERN.matcher(s)
        while (matcher.find()) {
            val link = s.substring(matcher.start(1), matcher.end())
            links.add(link)
        }

        return links
    }

    private fun toSpannable(html: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        )
        return spannableStringBuilder
    }

    @JvmStatic
    fun fromHtml(text: String?): SpannableStringBuilder {
        // A null text leaves this empty, which gives an empty result.
        var html = ""
        text?.let {
            html = text
            // replace sub and sup tags to keep values inline
            html = html.replace("<sub>", "<sub><small><small>", true)
            html = html.replace("</sub>", "</small></small></sub>", true)
            html = html.replace("<sup>", "<sup><small><small>", true)
            html = html.replace("</sup>", "</small></small></sup>", true)
            // Newlines become breaks, because HTML parsing treats them as plain whitespace.
            html = html.replace("\n", "<br>", true)
            html = html.replace("<br/>", "<br>", true)
        }
        return toSpannable(html)
    }

    @JvmStatic
    fun setupActivity(activity: AppCompatActivity) {
        activity.disableScreenshots()
    }

    /**
     * These values appear as link hrefs in the HTML. AuthenticationOutcomePresenter compares the
     * tapped span's url with them exactly.
     */
    const val RESET_IT_NOW = "RESET_IT_NOW"
    const val OPEN_TUTORIAL_ANCHOR = "OPEN_TUTORIAL_ANCHOR"
    const val RESET_IT_PIN = "RESET_IT_PIN"
    const val REGISTER_CARD = "REGISTER_CARD"
    const val DEVICE_CERTIFICATION_ANCHOR = "DEVICE_CERTIFICATION_ANCHOR"
    const val RESET_IT_PUK = "RESET_IT_PUK"
}
