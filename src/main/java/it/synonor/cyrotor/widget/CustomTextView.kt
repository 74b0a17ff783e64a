package it.synonor.cyrotor.widget

import android.content.Context
import android.util.AttributeSet
import app.certificate.TypefaceCache as FontManager
import it.synonor.cyrotor.R.styleable as Styleables
import androidx.appcompat.widget.AppCompatTextView as BaseTextView

/**
 * A text view whose typeface comes from the CustomTextView attribute set through FontManager.
 */
class CustomTextView(context: Context, attrs: AttributeSet) : BaseTextView(context, attrs) {

    init {
        applyTypeface(attrs, context)
    }

    private fun applyTypeface(attrs: AttributeSet, context: Context) {
        val attrArray =
            context.theme.obtainStyledAttributes(attrs, Styleables.CustomTextView, 0, 0)
        // The typeface id is read before recycling. It defaults to 0 when the attribute is absent.
        val typefaceId = try {
            attrArray.getInt(0, 0)
        } finally {
            attrArray.recycle()
        }

        // FontManager is skipped in the layout editor preview.
        if (!isInEditMode) {
            FontManager.getInstance(context).getTypeface(typefaceId).let { typeface ->
                if (typeface != null) {
                    setTypeface(typeface)
                }
            }
        }
    }
}
