/*
 * At construction, reads an integer font id from XML and hands it to the shared TypefaceCache,
 * keeping the existing typeface when the cache returns null.
 */
package it.synonor.cyrotor.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.certificate.TypefaceCache
import it.synonor.cyrotor.R

/**
 * A button whose typeface comes from the CustomTextView attribute set through TypefaceCache.
 */
class CustomButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    init {
        applyTypeface(attrs, context)
    }

    private fun applyTypeface(attrs: AttributeSet, context: Context) {
        val attrArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CustomTextView, 0, 0)
        // An absent attribute yields id 0, and the array is recycled even if reading throws.
        val typefaceId = try {
            attrArray.getInt(R.styleable.CustomTextView_customFont, 0)
        } finally {
            attrArray.recycle()
        }

        // TypefaceCache is skipped in the layout editor preview.
        if (!isInEditMode) {
            // A null result leaves the typeface that AppCompatButton already set.
            TypefaceCache.getInstance(context).getTypeface(typefaceId).let { typeface ->
                if (typeface != null) {
                    setTypeface(typeface)
                }
            }
        }
    }
}
