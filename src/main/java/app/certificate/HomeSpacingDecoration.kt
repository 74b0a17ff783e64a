/*
 * Adds verticalSpaceHeight pixels below every RecyclerView item, the last one included, and no
 * space on other sides.
 */
package app.certificate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeSpacingDecoration(private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = verticalSpaceHeight
    }
}
