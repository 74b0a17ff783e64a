package app.ui

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

fun ImageView.setImageResource(context: Context, @DrawableRes res: Int) {
    // Leaves the current image unchanged when no drawable is returned.
    z.f_2.d(context.resources, res, null)?.also {
        setImageDrawable(it)
    }
}
