/*
 * Builds a set of ripple circles centred in the layout and pulses them outward in staggered waves.
 * All configuration is read once from XML in the constructor, which creates the child RippleViews,
 * one shared Paint and an AnimatorSet that scales each ripple from 1 to the configured factor
 * while fading it out. startRipple and stopRipple toggle visibility and the animation, and the
 * running flag makes repeated calls do nothing.
 */
package it.synonor.cyrotor.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import it.synonor.cyrotor.R
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class CustomRippleBackground(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private lateinit var paint: Paint
    private lateinit var animatorSet: AnimatorSet
    private var strokeWidth = 0f
    private val running = AtomicBoolean(false)
    private val rippleViews = ArrayList<RippleView>()

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        // In the layout editor nothing is built and paint and animatorSet stay uninitialised, so
        // startRipple must not run there.
        if (isInEditMode) return
        requireNotNull(attrs) { "Attributes should be provided to this view," }

        context.obtainStyledAttributes(attrs, R.styleable.RippleBackground).run {
            val rippleColor = getColor(
                R.styleable.RippleBackground_rb_color,
                ContextCompat.getColor(context, R.color.rippelColor)
            )
            strokeWidth = getDimension(
                R.styleable.RippleBackground_rb_strokeWidth,
                this@CustomRippleBackground.resources.getDimension(R.dimen.rippleStrokeWidth)
            )
            val radius = getDimension(
                R.styleable.RippleBackground_rb_radius,
                this@CustomRippleBackground.resources.getDimension(R.dimen.rippleRadius)
            )
            val duration =
                getInt(R.styleable.RippleBackground_rb_duration, DEFAULT_DURATION)
            val rippleAmount =
                getInt(R.styleable.RippleBackground_rb_rippleAmount, DEFAULT_RIPPLE_COUNT)
            val scale = getFloat(R.styleable.RippleBackground_rb_scale, DEFAULT_SCALE)
            val type = getInt(R.styleable.RippleBackground_rb_type, FILL_STYLE)
            recycle()

            // Integer spacing between wave starts: the defaults 3000 / 6 give 500 ms, and an
            // amount of 0 throws ArithmeticException.
            val rippleDelay = duration / rippleAmount

            paint = Paint().apply {
                isAntiAlias = true
                style = if (type == FILL_STYLE) {
                    // Filled ripples have no stroke, so both the inset in RippleView.onDraw and
                    // the padding in rippleParams below drop to zero.
                    this@CustomRippleBackground.strokeWidth = 0.0f
                    Paint.Style.FILL
                } else {
                    Paint.Style.STROKE
                }
                color = rippleColor
            }

            // Each ripple view is square with room for the stroke on both sides: radius 64 and
            // stroke 2 give 132 pixels.
            val rippleParams = LayoutParams(
                ((radius + strokeWidth) * 2).toInt(),
                (2 * (radius + strokeWidth)).toInt()
            ).apply {
                addRule(CENTER_IN_PARENT, TRUE)
            }

            animatorSet = AnimatorSet().apply {
                interpolator = AccelerateDecelerateInterpolator()
            }
            val animatorList = ArrayList<Animator>()

            for (i in 0 until rippleAmount) {
                val rippleView = RippleView(context)
                addView(rippleView, rippleParams)
                rippleViews.add(rippleView)

                // The animator resolves setScaleX from this name, and scaling pivots on the view
                // centre by default, so the circle grows in place.
                ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.RESTART
                    // The delay applies only before the first run and repeats restart at once, so
                    // each ripple keeps a fixed lag, such as 1000 ms for ripple 2 with defaults.
                    startDelay = (i * rippleDelay).toLong()
                    this.duration = duration.toLong()
                    animatorList.add(this)
                }
                ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.RESTART
                    startDelay = (i * rippleDelay).toLong()
                    this.duration = duration.toLong()
                    animatorList.add(this)
                }
                ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f).apply {
                    repeatCount = ObjectAnimator.INFINITE
                    repeatMode = ObjectAnimator.RESTART
                    startDelay = (i * rippleDelay).toLong()
                    this.duration = duration.toLong()
                    animatorList.add(this)
                }
            }

            // All children start at once, each carrying its own delay and infinite repeat, so the
            // set runs until stopRipple ends it.
            animatorSet.playTogether(animatorList)
        }
    }

    fun startRipple() {
        if (!isRunning) {
            // Ripples are created INVISIBLE and are only shown here.
            rippleViews.forEach {
                it.visibility = VISIBLE
            }
            animatorSet.start()
            running.set(true)
        }
    }

    fun stopRipple() {
        if (isRunning) {
            with(animatorSet) {
                // Listeners are removed first so that stopping the set fires no callbacks to them.
                removeAllListeners()
                end()
                cancel()
            }
            clearAnimation()
            rippleViews.forEach {
                it.visibility = GONE
            }
            running.set(false)
        }
    }

    val isRunning: Boolean
        get() = running.get()

    /**
     * Declared inner so that drawing reads the outer paint and strokeWidth, which every ripple
     * shares.
     */
    private inner class RippleView(context: Context) : View(context) {
        init {
            visibility = INVISIBLE
        }

        // With a 132-pixel view and stroke 2, the circle is centred at (66, 66) with radius 64.
        override fun onDraw(canvas: Canvas) {
            // Integer half of the smaller side, used as both center and outer radius
            (width.coerceAtMost(height) / 2).toFloat().let { radius ->
                canvas.drawCircle(
                    radius, radius,
                    radius - strokeWidth,
                    paint
                )
            }
        }
    }

    /**
     * These defaults apply when XML omits the attribute; an rb_type equal to FILL_STYLE selects a
     * filled circle, and any other value strokes it.
     */
    companion object {
        private const val DEFAULT_RIPPLE_COUNT = 6
        private const val DEFAULT_DURATION = 3000
        private const val DEFAULT_SCALE = 6.0f
        private const val FILL_STYLE = 0
    }
}
