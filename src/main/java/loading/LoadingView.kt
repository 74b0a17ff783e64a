package loading

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** A full-screen dimmed overlay with a spinning progress indicator, shown while a request runs. */
class LoadingView(context: Context) : FrameLayout(context) {
    private val progress = ProgressBar(context)

    init {
        // Alpha 120 of 255 makes the overlay black at about 47% opacity.
        setBackgroundColor(Color.argb(120, 0, 0, 0))
        // Clickable so touches stop at the overlay and never reach the screen under it.
        isClickable = true
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /** Shows the spinner (it runs while the view is attached). */
    fun start() {
        progress.isIndeterminate = true
        visibility = VISIBLE
    }
}
