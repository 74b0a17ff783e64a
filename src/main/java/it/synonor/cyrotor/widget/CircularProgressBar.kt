/*
 * Draws a circular progress indicator: a half-transparent full ring with an arc on top that sweeps
 * clockwise from the top in proportion to progress. Colour, stroke thickness, starting progress
 * and bounds are read once from XML attributes during construction and baked into two Paint
 * objects. Every write to progress invalidates the view, so the animators started by
 * startAnimation and setProgressWithAnimation cause redraws just by assigning it. onMeasure must
 * run before onDraw because it sizes the arc rectangle.
 */
package it.synonor.cyrotor.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import it.synonor.cyrotor.R

class CircularProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private lateinit var backgroundPaint: Paint
    private lateinit var progressPaint: Paint
    private lateinit var arcRect: RectF

    private var strokeWidth = 4f
    private var minProgress = 0
    private var maxProgress = 100
    private val startAngle = -90

    /**
     * Holds a colour resource id until readAttributes replaces it with a resolved colour int,
     * using that resource as the default.
     */
    private var color = R.color.primaryColor
    private var progressAnimator: ValueAnimator? = null

    var progress = 0f
        set(value) {
            field = value
            invalidate()
        }

    init {
        readAttributes(context, attrs)
    }

    private fun applyAlpha(color: Int, alphaValue: Float): Int {
        val r: Int = Color.red(color)
        val g: Int = Color.green(color)
        val b: Int = Color.blue(color)
        // Scales the existing alpha rather than replacing it: an opaque colour with alphaValue 0.5
        // gives round(127.5) = 128.
        val a: Int = Math.round(Color.alpha(color) * alphaValue)
        return Color.argb(a, r, g, b)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {

        arcRect = RectF()

        val attrArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0)

        try {
            strokeWidth = attrArray.getDimension(R.styleable.CircularProgressBar_cpb_d_thickness, strokeWidth)

            progress = attrArray.getFloat(R.styleable.CircularProgressBar_cpb_c_progress, progress)

            color = attrArray.getColor(R.styleable.CircularProgressBar_cpb_e_color, context.getColor(color))

            minProgress = attrArray.getInt(R.styleable.CircularProgressBar_cpb_b_min, minProgress)

            maxProgress = attrArray.getInt(R.styleable.CircularProgressBar_cpb_a_max, maxProgress)
        } finally {
            attrArray.recycle()
        }

        // The paints copy strokeWidth and color at this point, so later changes to those fields do
        // not reach drawing.
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = applyAlpha(this@CircularProgressBar.color, 0.5f)
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@CircularProgressBar.color
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }
    }

    /**
     * Does nothing until startAnimation has stored an animator; after that it stops the animator
     * and clears the arc.
     */
    fun resetProgress() {
        progressAnimator?.apply {
            if (isRunning) {
                cancel()
            }
            progress = 0f
        }
    }

    // Method to complete the progress
    fun completeProgress() {
        progressAnimator?.apply {
            if (isRunning) {
                cancel()
            }
            progress = 100f
        }
    }

    fun startAnimation() {
        // Animates toward 98 over 20 seconds and slows near the end, so the arc creeps up but
        // stops short of 100.
        val animator = ValueAnimator.ofFloat(98f).apply {
            duration = 20000
            interpolator = DecelerateInterpolator()
            addUpdateListener { this@CircularProgressBar.onAnimationUpdate(this@CircularProgressBar, it) }
            start()
        }
        progressAnimator = animator
    }

    private fun onAnimationUpdate(bar: CircularProgressBar, animation: ValueAnimator) {
        bar.progress = animation.animatedValue as Float
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw background circle
       canvas.drawOval(arcRect, backgroundPaint)

        // Draw progress arc
        val sweepAngle = 360 * this.progress.toFloat() / maxProgress
        // Angles run clockwise with 0 at three o'clock, so the -90 start is twelve o'clock;
        // progress 25 with max 100 sweeps 360*25/100 = 90 degrees.
        canvas.drawArc(arcRect, startAngle.toFloat(), sweepAngle, false, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val min = Math.min(width, height)
        setMeasuredDimension(min, min)
        // Insetting by half the stroke keeps the centred stroke inside the square: with stroke 4
        // and side 200 the rect spans 2 to 198.
        arcRect.set(strokeWidth / 2, strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2)
    }

    fun setProgressWithAnimation(progress: Float) {
        // ObjectAnimator finds the progress getter and setter by this string and starts from the
        // current value, so renaming the property breaks the animation.
        val animator = ObjectAnimator.ofFloat(this, "progress", progress).apply {
            duration = 1500 // Animation duration
            interpolator = AccelerateInterpolator() // Interpolator for animation
        }
        animator.start()
    }

}
