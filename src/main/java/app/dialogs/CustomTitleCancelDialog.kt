package app.dialogs

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.certificate.HtmlFormatter
import it.synonor.cyrotor.R
import x.c_2

/**
 * Shows a confirm/cancel alert whose title is formatted as HTML; create it only through
 * newInstance so the arguments bundle holds every text.
 */
class CustomTitleCancelDialog : DialogFragment() {
    interface ConfirmCancelListener {
        fun onConfirm()
        fun cancel()
    }

    private var listener: ConfirmCancelListener? = null
    private var title: String? = null
    private var message: String? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Both buttons dismiss the dialog before notifying, so the listener runs with the dialog
     * already going away; with no listener set, the click only dismisses.
     */
    private fun onConfirm(di: DialogInterface, i: Int) {
        e2()
        listener?.onConfirm()
    }

    private fun onCancel(di: DialogInterface, i: Int) {
        e2()
        listener?.cancel()
    }

    override fun A0(bundle: Bundle?) {
        super.A0(bundle)
        // The texts are read only when a host is attached; otherwise they stay null and the
        // title!! in onCreateDialog throws.
        if (y() != null) {
            title = D1().getString(titleKey)
            message = D1().getString(messageKey)
            confirmText = D1().getString(confirmTextKey)
            cancelText = D1().getString(cancelTextKey)
        }
    }

    override fun X0() {
        super.X0()
        if (A() != null) {
            // Button colours can be set only here and not at build time, because an AlertDialog
            // creates its buttons when it is shown.
            val d = g2() as AlertDialog
            d.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(c_2.c(requireContext(), R.color.primaryColor))
            d.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(c_2.c(requireContext(), R.color.darkGrayColor))
            // The platform title view is looked up by name to tint it as well
            val resources = d.context.resources
            // Returns 0 if the name does not resolve, and findViewById then yields null and the
            // colour call throws.
            val alertTitle = resources.getIdentifier("android:id/alertTitle", null, null)
            d.findViewById<TextView>(alertTitle)
                .setTextColor(c_2.c(requireContext(), R.color.primaryColor))
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press and outside touches cannot dismiss it, so only the two buttons close it.
        n2(false)

        val builder = AlertDialog.Builder(A())
        if (A() != null) {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customTitleLayout = inflater.inflate(R.layout.custom_title_alert_cancel_dialog, null)
            val customTitle = customTitleLayout.findViewById<TextView>(R.id.customTitleDialog)
            // The title goes through HtmlFormatter and then toString, which keeps the text but
            // drops any styling spans.
            customTitle.text = HtmlFormatter.format(title!!).toString()
            builder.setCustomTitle(customTitleLayout)
            builder.setMessage(message)

            builder.setNegativeButton(cancelText) { di, i -> onCancel(di, i) }
            builder.setPositiveButton(confirmText) { di, i -> onConfirm(di, i) }
        }
        return builder.create()
    }


    fun setListener(listener: ConfirmCancelListener) {
        this.listener = listener
    }

    fun show(fm: FragmentManager) {
        // Adds the fragment under TAG and commits; the same TAG lets callers look it up in the
        // manager.
        fm.l().f(this, TAG).j()
    }

    override fun H0() {
        super.H0()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object CancelDialogFactory {
        private val titleKey = "ERROR_TITLE"
        private val messageKey = "MESSAGE"
        private val cancelTextKey = "KEY_CANCEL_BT_TEXT"
        private val confirmTextKey = "KEY_CONFIRM_BT_TEXT"
        val TAG = CustomTitleCancelDialog::class.java.simpleName

        fun newInstance(title: String, message: String, confirmButton: String, cancelButton: String): CustomTitleCancelDialog = CustomTitleCancelDialog().apply {
            val args = Bundle().apply {
                putString(titleKey, title)
                putString(messageKey, message)
                putString(confirmTextKey, confirmButton)
                putString(cancelTextKey, cancelButton)
            }
            M1(args)
        }
    }
}
