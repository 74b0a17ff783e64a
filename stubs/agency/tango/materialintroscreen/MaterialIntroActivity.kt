// Stand-in for material-intro-screen's MaterialIntroActivity (the library is not served): the called
// members only. The slides show one at a time above a back and a next button; "next" on the last
// slide calls onLastSlidePassed(). Unlike the library's own layout it has a toolbar (R.id.toolbar),
// which the app's IntroActivity looks up.
package agency.tango.materialintroscreen

import agency.tango.materialintroscreen.animations.ViewTranslationWrapper
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import it.synonor.cyrotor.R

open class MaterialIntroActivity : AppCompatActivity() {
    private val slides = ArrayList<SlideFragment>()
    private var position = 0
    private lateinit var container: FrameLayout
    private lateinit var backButton: Button
    private lateinit var nextButton: Button
    private lateinit var backButtonTranslationWrapper: ViewTranslationWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this).apply { id = R.id.intro_slides }
        backButton = Button(this).apply { id = R.id.intro_back_button; setText(R.string.intro_back) }
        nextButton = Button(this).apply { id = R.id.intro_next_button }
        backButtonTranslationWrapper = ViewTranslationWrapper(backButton)
        backButton.setOnClickListener { showSlide(position - 1) }
        nextButton.setOnClickListener {
            if (position == slides.size - 1) onLastSlidePassed() else showSlide(position + 1)
        }
        val buttons = LinearLayout(this).apply {
            addView(backButton, LinearLayout.LayoutParams(0, -2, 1f))
            addView(nextButton, LinearLayout.LayoutParams(0, -2, 1f))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(Toolbar(context).apply { id = R.id.toolbar })
            addView(container, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(buttons)
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSlide(position)
    }

    fun addSlide(slide: SlideFragment) {
        slides.add(slide)
    }

    fun getBackButtonTranslationWrapper(): ViewTranslationWrapper = backButtonTranslationWrapper

    /** Called when the user moves on from the last slide. */
    open fun onLastSlidePassed() {}

    /**
     * Slides change only through the two buttons, never by swiping as in the library.
     */
    private fun showSlide(index: Int) {
        if (index !in slides.indices) return
        position = index
        val slide = slides[index]
        supportFragmentManager.beginTransaction().replace(R.id.intro_slides, slide).commitNow()
        // The slide's buttonsColor is never applied here, unlike the library.
        container.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()))
        backButton.isEnabled = index > 0
        backButtonTranslationWrapper.enterTranslate(if (index > 0) 1f else 0f)
        nextButton.setText(if (index == slides.size - 1) R.string.intro_start else R.string.intro_next)
    }
}
