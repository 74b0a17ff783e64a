/*
 * Holds a GIF view and a button that a host or subclass must hand in through the setters, because
 * this class never inflates or finds views itself. Until those setters run, setButtonState and
 * showImage do nothing to the missing view, since every access is null-safe. setButtonState
 * chooses the button's label and visibility and attaches the click handler. A click marks the
 * session as logged out, opens HomeActivity and finishes the current activity.
 */
package app.inject

import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.certificate.SessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

open class HomeStatusFragment : Fragment() {
    private var gifView: GifImageView? = null
    private var button: Button? = null
    private var imageResId = 0
    /**
     * requireActivity throws if the fragment is no longer attached. The logged-out flag is set
     * before HomeActivity starts.
     */
    private fun onButtonClick(view: View) {
        SessionManager.getInstance().setLoggedOut(true)
        HomeActivity.start(requireActivity())
        requireActivity().finish()
    }

    /**
     * The listener is attached again on each call. isFinish only picks the label, close or start,
     * while isShow alone decides visibility, enabled and clickable.
     */
    open fun setButtonState(isShow: Boolean, isFinish: Boolean) {
        bindClickListener()
        val text = if (isFinish) getString(R.string.close)
        else getString(R.string.title_btn_start)
        button?.text = text
        if (isShow) {
            button?.run {
                visibility = View.VISIBLE
                isEnabled = true
                isClickable = true
            }
        } else {
            button?.run {
                visibility = View.GONE
                isEnabled = false
                isClickable = false
            }
        }
    }

    /**
     * An id of zero means no image was given, so the view is left as it is. A loop count of 1
     * makes the GIF play once, and it applies only when the drawable is a GifDrawable.
     */
    open fun showImage() {
        if (imageResId != 0) {
            gifView?.visibility = View.VISIBLE
            gifView?.setImageResource(imageResId)
            (gifView?.drawable as? GifDrawable)?.loopCount = 1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Empty hook that subclasses override. Here it does not clear gifView or button.
     */
    open fun clearViews() {}
    open fun bindClickListener() {
        button?.setOnClickListener(::onButtonClick)
    }

    fun setImageResId(imageResId: Int) {
        this.imageResId = imageResId
    }

    fun setGifView(gifView: GifImageView?) {
        this.gifView = gifView
    }

    fun setButton(button: Button?) {
        this.button = button
    }

}
