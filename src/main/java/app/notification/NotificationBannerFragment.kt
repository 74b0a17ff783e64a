/*
 * Shows a banner whose text and row type come from arguments; a tap opens the notification screen,
 * and both the tap and the optional timer close the banner through the view model's finish event.
 */
package app.notification

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.notification.NotificationActivity
import it.synonor.cyrotor.cartoon.CartoonViewModel

/**
 * Home's notification/biometrics banner ("cartoon"): its text, and a tap that opens the settings
 * rows of [rowType]. With a life span it closes by itself after that many seconds.
 */
class NotificationBannerFragment : DialogFragment() {

    private val viewModel: CartoonViewModel by viewModels()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notification_banner, container, false)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.cartoonText).text = args.getString(TEXT)
        view.findViewById<View>(R.id.cartoonOpen).setOnClickListener {
            NotificationActivity.start(requireContext(), args.getString(ROW_TYPE).orEmpty())
            // Closing goes through the finish event rather than dismissing here, so the tap and
            // the timer share one path.
            viewModel.requestFinish()
        }
        // Allows state loss so that a finish arriving after the state is saved still dismisses
        // instead of throwing.
        viewModel.getFinishEvent().observe(viewLifecycleOwner) { dismissAllowingStateLoss() }
        if (args.containsKey(LIFE_SECS)) {
            // Seconds to milliseconds: a life span of 5 posts the close 5000 ms later.
            handler.postDelayed({ viewModel.requestFinish() }, args.getLong(LIFE_SECS) * 1000)
        }
        return view
    }

    override fun onDestroyView() {
        // Drops a pending timed close so it cannot fire once the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    fun show(fragmentManager: FragmentManager) = show(fragmentManager, TAG)

    companion object {
        const val TAG = "NotificationBannerFragment"
        private const val LIFE_SECS = "LIFE_SECS"
        private const val TEXT = "TEXT"
        private const val ROW_TYPE = "ROW_TYPE"

        fun newInstance(lifeSecs: Long?, textCartoon: String, rowType: String) = NotificationBannerFragment().apply {
            arguments = Bundle().apply {
                // A null life span leaves the key out, which onCreateView reads as no timer.
                lifeSecs?.let { putLong(LIFE_SECS, it) }
                putString(TEXT, textCartoon)
                putString(ROW_TYPE, rowType)
            }
        }
    }
}
