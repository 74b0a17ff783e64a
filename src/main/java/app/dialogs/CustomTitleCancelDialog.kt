/*
 * Shows a modal confirm/cancel alert with a custom title, a plain message and two buttons.
 * newInstance packs the four strings into the fragment arguments, and onCreate reads them back
 * into fields. onCreateDialog builds the AlertDialog from those fields, and onStart tints the
 * buttons and title once the dialog is showing. setCloseOnly and setListener only set fields, so
 * they must be called before the dialog is created and shown. Either button dismisses the fragment
 * and then calls the matching listener method.
 */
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
import app.certificate.HtmlTextUtils
import it.synonor.cyrotor.R
import androidx.core.content.ContextCompat

class CustomTitleCancelDialog : DialogFragment() {
    /**
     * Callbacks for the two buttons: onConfirm for the positive one and cancel for the negative
     * one, each called after dismiss().
     */
    interface ConfirmCancelListener {
        fun onConfirm()
        fun cancel()
    }

    /**
     * Held only in memory, not in the arguments; when it is null the buttons just dismiss the
     * dialog.
     */
    private var listener: ConfirmCancelListener? = null
    private var title: String? = null
    private var message: String? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    /**
     * When true, onCreateDialog leaves out the negative button; it is read only there, so it has
     * to be set before show().
     */
    private var closeOnly = false
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Dismisses first, then notifies; the dialog and which arguments are not used.
     */
    private fun onConfirm(dialog: DialogInterface, which: Int) {
        dismiss()
        listener?.onConfirm()
    }

    private fun onCancel(dialog: DialogInterface, which: Int) {
        dismiss()
        listener?.cancel()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // requireArguments throws when no arguments bundle was set, so the fragment has to be made
        // through newInstance.
        if (activity != null) {
            title = requireArguments().getString(titleKey)
            message = requireArguments().getString(messageKey)
            confirmText = requireArguments().getString(confirmTextKey)
            cancelText = requireArguments().getString(cancelTextKey)
        }
    }

    override fun onStart() {
        // super.onStart shows the dialog, and getButton only returns buttons once it is shown, so
        // the tinting has to come after this call.
        super.onStart()
        if (context != null) {
            val alertDialog = requireDialog() as AlertDialog
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darkGrayColor))
            // The platform title view is looked up by name to tint it as well
            val resources = alertDialog.context.resources
            // The fully qualified "package:type/name" form is passed, so the type and package
            // arguments can be null.
            val alertTitle = resources.getIdentifier("android:id/alertTitle", null, null)
            alertDialog.findViewById<TextView>(alertTitle)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.primaryColor))
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Turns off back-press and outside-touch dismissal, so the dialog closes only through its
        // buttons.
        isCancelable = false

        val builder = AlertDialog.Builder(requireContext())
        if (context != null) {
            val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val customTitleLayout = inflater.inflate(R.layout.custom_title_alert_cancel_dialog, null)
            // The title argument must be non-null here; newInstance always stores one.
            val customTitle = customTitleLayout.findViewById<TextView>(R.id.customTitleDialog)
            // The title is formatted as HTML, its styling spans kept.
            customTitle.text = HtmlTextUtils.fromHtml(title!!)
            builder.setCustomTitle(customTitleLayout)
            builder.setMessage(message)

            // With closeOnly set, only the positive button is added, so the dialog has a single
            // way out.
            if (!closeOnly) builder.setNegativeButton(cancelText) { dialog, which -> onCancel(dialog, which) }
            builder.setPositiveButton(confirmText) { dialog, which -> onConfirm(dialog, which) }
        }
        return builder.create()
    }


    /** Only the confirm button is shown (a message that can just be closed). */
    fun setCloseOnly(closeOnly: Boolean) {
        this.closeOnly = closeOnly
    }

    fun setListener(listener: ConfirmCancelListener) {
        this.listener = listener
    }

    fun show(fm: FragmentManager) {
        // commitAllowingStateLoss lets the add go through after the activity has saved its state
        // instead of throwing; the fragment is registered under TAG.
        fm.beginTransaction().add(this, TAG).commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * factory returns the companion itself and tag returns TAG, so callers can reach both through
     * either name.
     */
    companion object CancelDialogFactory {
        private val titleKey = "ERROR_TITLE"
        private val messageKey = "MESSAGE"
        private val cancelTextKey = "KEY_CANCEL_BT_TEXT"
        private val confirmTextKey = "KEY_CONFIRM_BT_TEXT"
        val TAG = CustomTitleCancelDialog::class.java.simpleName
        val factory get() = this
        val tag get() = TAG

        /**
         * All four strings go into the arguments bundle, so they survive fragment recreation;
         * closeOnly and the listener are not part of it.
         */
        fun newInstance(title: String, message: String, confirmButton: String, cancelButton: String): CustomTitleCancelDialog = CustomTitleCancelDialog().apply {
            val args = Bundle().apply {
                putString(titleKey, title)
                putString(messageKey, message)
                putString(confirmTextKey, confirmButton)
                putString(cancelTextKey, cancelButton)
            }
            arguments = args
        }
    }
}
