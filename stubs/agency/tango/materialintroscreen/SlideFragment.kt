// Stand-in for material-intro-screen's SlideFragment and SlideFragmentBuilder (the library is not
// served): the called members only. A built slide shows its image, title and description on its
// background colour.
package agency.tango.materialintroscreen

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

open class SlideFragment : Fragment() {
    @ColorRes
    open fun backgroundColor(): Int = requireArguments().getInt(BACKGROUND)

    @ColorRes
    open fun buttonsColor(): Int = requireArguments().getInt(BUTTONS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = requireArguments()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ImageView(context).apply { setImageResource(args.getInt(IMAGE)) })
            addView(TextView(context).apply { text = args.getString(TITLE); textSize = 22f })
            addView(TextView(context).apply { text = args.getString(DESCRIPTION); gravity = Gravity.CENTER })
        }
    }

    internal companion object {
        const val BACKGROUND = "background_color"
        const val BUTTONS = "buttons_color"
        const val IMAGE = "image"
        const val TITLE = "title"
        const val DESCRIPTION = "description"
    }
}

class SlideFragmentBuilder {
    private val args = Bundle()

    fun backgroundColor(@ColorRes color: Int) = apply { args.putInt(SlideFragment.BACKGROUND, color) }
    fun buttonsColor(@ColorRes color: Int) = apply { args.putInt(SlideFragment.BUTTONS, color) }
    fun image(@DrawableRes image: Int) = apply { args.putInt(SlideFragment.IMAGE, image) }
    fun title(title: String) = apply { args.putString(SlideFragment.TITLE, title) }
    fun description(description: String) = apply { args.putString(SlideFragment.DESCRIPTION, description) }
    fun build(): SlideFragment = SlideFragment().apply { arguments = args }
}
