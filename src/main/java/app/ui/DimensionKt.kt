/*
 * Converts dp to pixels using the display metrics; for example, 10 dp at density 2.0 gives 20.0
 * px.
 */
package app.ui

import android.content.Context
import android.util.TypedValue

fun Context.dpToPx(@androidx.annotation.Dimension(unit = androidx.annotation.Dimension.DP) value: Int): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(),
        this.resources.displayMetrics
    )
}
