/*
 * Shows a non-cancelable message dialog built from its own root_dialog layout. The layout holds
 * the message, a toggle text that switches between the expand label and the details, and a confirm
 * button that dismisses. newInstance puts the message, details and button label into the
 * arguments, and onCreate reads them back. onCreateView wires the views, so DialogFragment hosts
 * this view in its default dialog.
 */
package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import it.synonor.cyrotor.R

class ExpandableMessageDialog : DialogFragment() {
    interface DetailsListener

    private var listener: DetailsListener? = null
    /**
     * Starts false on each new instance, matching the expand label set in onCreateView.
     */
    private var expanded: Boolean = false
    private var message: CharSequence? = null
    private var confirmText: String? = null
    private var details: CharSequence? = null
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Each tap flips expanded: the first tap (false to true) shows the details, and the next one
     * restores the expand label.
     */
    private fun onToggleDetails(textView: TextView, view: View) {
        expanded = !expanded

        if (expanded) {
            textView.text = details
        } else {
            textView.text = getString(R.string.expand)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        message = requireArguments().getCharSequence(messageKey)
        confirmText = requireArguments().getString(confirmTextKey)
        details = requireArguments().getCharSequence(detailsKey)
        // Set in onCreate, before the dialog exists, so DialogFragment applies it when creating
        // the dialog: back and outside taps don't close it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.root_dialog, container, false)
        val textView = root.findViewById<TextView>(R.id.expandableTextView)
        val messageView = root.findViewById<TextView>(R.id.message)
        messageView.text = message
        // The details stay hidden until the first tap on this text.
        textView.text = getString(R.string.expand)
        textView.setOnClickListener { onToggleDetails(textView, it) }
        // Back is disabled, so the confirm button is what closes the dialog.
        val confirmButton = root.findViewById<TextView>(R.id.confirmButton)
        confirmButton.text = confirmText
        confirmButton.setOnClickListener { dismiss() }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun setListener(listener: DetailsListener) {
        this.listener = listener
    }

    companion object ExpandableDialogFactory {
        private val errorTitleKey = "ERROR_TITLE"
        private val messageKey = "MESSAGE"
        private val detailsKey = "DETAILS"
        private val cancelTextKey = "KEY_CANCEL_BT_TEXT"
        private val confirmTextKey = "KEY_CONFIRM_BT_TEXT"
        /**
         * Private here; callers read it through tag.
         */
        private val TAG = ExpandableMessageDialog::class.java.simpleName
        val factory get() = this
        val tag get() = TAG

        /**
         * Message and details go in as CharSequences, so their spans are kept; only these three
         * keys are written.
         */
        fun newInstance(message: CharSequence, details: CharSequence, confirmButton: String): ExpandableMessageDialog = ExpandableMessageDialog().apply {
            val args = Bundle().apply {
                putCharSequence(messageKey, message)
                putCharSequence(detailsKey, details)
                putString(confirmTextKey, confirmButton)
            }
            arguments = args
        }
    }
}
