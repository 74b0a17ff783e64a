/*
 * Loads a drawable through ResourcesCompat with no theme and sets it, leaving the image unchanged
 * when loading returns null.
 */
package app.ui

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

fun ImageView.setImageResource(context: Context, @DrawableRes res: Int) {
    ResourcesCompat.getDrawable(context.resources, res, null)?.also {
        setImageDrawable(it)
    }
}
