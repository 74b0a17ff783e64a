/*
 * Runs an action on every scroll change that leaves the view at or past its bottom. The bottom is
 * taken as the first child's measured height minus the view's height.
 */
package app.ui

import android.util.Log
import android.view.View
import android.widget.ScrollView

fun ScrollView.onVerticalTotallyScrolled(action: () -> Unit) {
    this.setOnScrollChangeListener { view: View, _: Int, scrollY: Int, _: Int, _: Int ->
        notifyIfTotallyScrolled(this, action, view, scrollY)
    }
}

private fun notifyIfTotallyScrolled(scrollView: ScrollView, action: () -> Unit, view: View, y: Int) {
    val bottomDetector = scrollView.getChildAt(0).measuredHeight - view.measuredHeight
    Log.d("ScrollView","Max Y scroll = $bottomDetector, Current Y Scroll = $y")
    // For example, with a 1500 px child in a 1000 px view, the action fires whenever scrollY is
    // 500 or more.
    if (y >= bottomDetector) {
        action()
    }
}
