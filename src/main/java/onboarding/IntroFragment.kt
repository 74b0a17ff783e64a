/*
 * Walks through the tutorial pages, taking each page's title and text from two string arrays by
 * the same index. The Next button advances the page, and on the last page it finishes instead.
 * Finishing marks the intro as shown, opens Home only if the hosting activity was started on boot,
 * and then closes that activity. The current page is saved and restored, so recreation keeps the
 * user's place.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.certificate.SessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.intro.NewIntroActivity

/**
 * The tutorial: its pages one after the other. After the last one the intro counts as shown; on
 * the app's boot it opens Home, otherwise it only closes.
 */
class IntroFragment : Fragment() {

    /**
     * Index into both arrays, so intro_texts must have at least as many entries as intro_titles.
     */
    private var page = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_intro, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the page after recreation; a fresh start begins at 0.
        page = savedInstanceState?.getInt(PAGE) ?: 0
        val titles = resources.getStringArray(R.array.intro_titles)
        val texts = resources.getStringArray(R.array.intro_texts)
        val title = view.findViewById<TextView>(R.id.introTitle)
        val text = view.findViewById<TextView>(R.id.introText)
        val next = view.findViewById<Button>(R.id.introNext)
        fun show() {
            title.text = titles[page]
            text.text = texts[page]
            // With three titles, pages 0 and 1 show intro_next and page 2 shows intro_start.
            next.setText(if (page == titles.size - 1) R.string.intro_start else R.string.intro_next)
        }
        next.setOnClickListener {
            if (page < titles.size - 1) {
                page++
                show()
            } else {
                finishIntro()
            }
        }
        show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PAGE, page)
    }

    private fun finishIntro() {
        // Set before Home starts, because HomeActivity sends the user back to the intro while
        // introShown is false.
        SessionManager.getInstance().introShown = true
        // The host must be NewIntroActivity; any other host makes the cast throw.
        val activity = requireActivity() as NewIntroActivity
        // HomeActivity starts the intro with true on a first run and with false from its tutorial
        // entry, so only the first run opens Home here.
        if (activity.isAppBoot) HomeActivity.start(activity)
        activity.finish()
    }

    companion object {
        const val TAG = "IntroFragment"
        private const val PAGE = "page"

        fun newInstance(): Fragment = IntroFragment()
    }
}
