/*
 * Shows a modal message with a custom title layout and a single neutral button. Pressing that
 * button dismisses the dialog and then calls NeutralListener.onNeutral. newInstance stores the
 * message as a CharSequence, so its spans survive, along with the button label in the arguments.
 * onCreate reads both back and onCreateDialog builds the AlertDialog from them. Each onResume then
 * recolors the buttons and title, sets the message's minimum height and makes web URLs in it
 * clickable.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import app.ui.getMessageView
import app.ui.getNegativeButton
import app.ui.getPositiveButton
import app.ui.getTitleView
import it.synonor.cyrotor.R
import androidx.core.content.ContextCompat

class CustomTitleNeutralDialog : DialogFragment() {
    interface NeutralListener {
        fun onNeutral()
    }

    /**
     * Kept only in memory; if it was never set, the neutral button just dismisses.
     */
    private var listener: NeutralListener? = null
    private var message: CharSequence? = null
    private var confirmText: String? = null
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    private fun onNeutral(dialog: DialogInterface, which: Int) {
        dismiss()
        listener?.onNeutral()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // getCharSequence keeps any spans the caller put in the message; requireArguments throws
        // unless the fragment came from newInstance.
        message = requireArguments().getCharSequence(messageKey)
        confirmText = requireArguments().getString(confirmTextKey)
    }

    override fun onResume() {
        super.onResume()
        // By onResume the dialog has already been shown in onStart, so its buttons and message
        // view exist.
        val alertDialog = requireDialog() as AlertDialog
        alertDialog.getPositiveButton().setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        alertDialog.getNegativeButton().setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        alertDialog.getTitleView().setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        val msgView = alertDialog.getMessageView()
        // Keep the message at least as tall as an accessible touch target
        val context = requireContext()
        msgView.minimumHeight = context.resources.getDimensionPixelSize(R.dimen.accessibility_touch)
        // Linkify turns web addresses in the message into URL spans, and LinkMovementMethod is
        // what lets taps on those spans open them.
        Linkify.addLinks(msgView, Linkify.WEB_URLS)
        msgView.setMovementMethod(LinkMovementMethod.getInstance())
        // Neither outside touches nor back close it (cancelable is false), so only the neutral
        // button does, and the listener is told.
        alertDialog.setCanceledOnTouchOutside(false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false

        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; setCustomTitle places it as the dialog's title view.
        val customTitleLayout = inflater.inflate(R.layout.custom_title_alert_dialog, null)

        builder.setCustomTitle(customTitleLayout)
        builder.setMessage(message)
        // onNeutral ignores the dialog and which arguments it is handed.
        builder.setNeutralButton(confirmText) { dialog, which -> onNeutral(dialog, which) }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun setListener(listener: NeutralListener) {
        this.listener = listener
    }

    /**
     * factory and tag just expose the companion itself and TAG.
     */
    companion object MessageDialogFactory {
        private val messageKey = "MESSAGE"
        private val confirmTextKey = "KEY_CONFIRM_BT_TEXT"
        val TAG = CustomTitleNeutralDialog::class.java.simpleName
        val factory get() = this
        val tag get() = TAG

        fun newInstance(message: CharSequence, confirmButton: String): CustomTitleNeutralDialog = CustomTitleNeutralDialog().apply {
            val args: Bundle = Bundle().apply {
                putCharSequence(messageKey, message)
                putString(confirmTextKey, confirmButton)
            }

            arguments = args
        }
    }
}
