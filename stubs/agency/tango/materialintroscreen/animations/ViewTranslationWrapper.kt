// Stand-in for material-intro-screen's animations (the library is not served): the called members
// only. The wrapper holds the translation that the intro applies to a button as a slide comes in.
package agency.tango.materialintroscreen.animations

import android.view.View

fun interface IViewTranslation {
    fun translate(view: View, percentage: Float)
}

class ViewTranslationWrapper(private val view: View) {
    private var enterTranslation: IViewTranslation? = null

    fun setEnterTranslation(translation: IViewTranslation): ViewTranslationWrapper {
        enterTranslation = translation
        return this
    }

    /** percentage: 0 on the first slide, 1 once a later slide has come in. */
    internal fun enterTranslate(percentage: Float) {
        enterTranslation?.translate(view, percentage)
    }
}
