/*
 * Builds and shows the app's dialogs from one object with no fields. It covers fragment dialogs
 * from the factories of CustomTitleCancelDialog, CustomTitleNeutralDialog and
 * ExpandableMessageDialog, plain AlertDialogs, a notification banner fragment, and Material bottom
 * sheets inflated from one shared layout. Fragment dialogs take their texts from the caller or
 * from CyroTorApplication.appContext resources, get the caller's listener and are shown through
 * the given FragmentManager. Two AlertDialog variants hold back their positive button for five
 * seconds: an OnShowListener takes over the button's clicks and starts a CountDownTimer, which
 * counts on the label and, when done, installs the handler that dismisses the dialog and calls
 * onNeutral. Bottom sheets report taps through BottomSheetListener.
 */
package app.certificate

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.dialogs.CustomTitleCancelDialog
import app.dialogs.CustomTitleNeutralDialog
import app.dialogs.ExpandableMessageDialog
import app.notification.NotificationBannerFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import java.util.Locale
import java.util.concurrent.TimeUnit

object DialogHelper {

    /**
     * Asks the user to turn on NFC with a confirm/cancel dialog whose four texts all come from
     * appContext string resources. The tag is read through this@run because inside apply, this is
     * the new dialog, not the factory.
     */
    fun showEnableNfcDialog(
        fragmentManager: FragmentManager,
        cancelDialogListener: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(
                CyroTorApplication.appContext.getString(R.string.abilita_nfc_title),
                CyroTorApplication.appContext.resources.getString(R.string.abilita_nfc_subtitle),
                CyroTorApplication.appContext.resources.getString(R.string.abilita_nfc),
                CyroTorApplication.appContext.resources.getString(R.string.annulla)
            ).apply {
                setListener(cancelDialogListener)
                show(fragmentManager, this@run.tag)
            }
        }
    }

    /**
     * Same shape as showEnableNfcDialog but for internet access; here show is called without the
     * factory tag.
     */
    fun showEnableInternetDialog(
        fragmentManager: FragmentManager,
        cancelDialogListener: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(
                CyroTorApplication.appContext.getString(R.string.abilita_internet_title),
                CyroTorApplication.appContext.resources.getString(R.string.abilita_internet_subtitle),
                CyroTorApplication.appContext.resources.getString(R.string.abilita_internet),
                CyroTorApplication.appContext.resources.getString(R.string.annulla)
            ).apply {
                setListener(cancelDialogListener)
                show(fragmentManager)
            }
        }
    }

    /**
     * Shows the extended APDU notice with only the termina text as a button label, and applies
     * setCloseOnly(true) before show.
     */
    fun showExtendedApduDialog(
        fragmentManager: FragmentManager,
        cancelDialogListener: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(
                CyroTorApplication.appContext.getString(R.string.extended_apdu_title),
                CyroTorApplication.appContext.resources.getString(R.string.extended_apdu_subtitle),
                CyroTorApplication.appContext.getString(R.string.termina), ""
            ).apply {
                setListener(cancelDialogListener)
                setCloseOnly(true)
                show(fragmentManager, this@run.tag)
            }
        }
        // Runs in the same call right after show, not from the listener, so EXTENDED_APDU_ENABLED
        // is stored as true on every call, whatever the user then taps.
        AppSettings.putBoolean(CyroTorApplication.appContext, "EXTENDED_APDU_ENABLED", true)
    }

    /**
     * Shows text with an expandable detail part and a termina button, with the caller's
     * DetailsListener attached before show.
     */
    fun showDetailDialog(
        fragmentManager: FragmentManager,
        text: CharSequence,
        detail: CharSequence,
        positiveClick: ExpandableMessageDialog.DetailsListener
    ) {
        ExpandableMessageDialog.factory.run {
            newInstance(text, detail,
                CyroTorApplication.appContext.getString(R.string.termina)
            ).apply {
                setListener(positiveClick)
                show(fragmentManager, CustomTitleNeutralDialog.factory.tag)
            }
        }
    }

    /**
     * Neutral dialog with the caller's text and a procedi button; the caller's NeutralListener is
     * attached before show.
     */
    fun showProceedDialog(
        fragmentManager: FragmentManager,
        text: CharSequence,
        positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) {
        CustomTitleNeutralDialog.factory.run {
            newInstance(
                text,
                CyroTorApplication.appContext.getString(R.string.procedi)
            ).apply {
                setListener(positiveClick)
                show(fragmentManager, this@run.tag)
            }
        }
    }

    /**
     * Same as showProceedDialog, but the message is the qr_code_error resource passed through
     * HtmlTextUtils.fromHtml before it reaches the dialog.
     */
    fun showQrCodeErrorDialog(
        fragmentManager: FragmentManager,
        positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) {
        CustomTitleNeutralDialog.factory.run {
            newInstance(
                HtmlTextUtils.fromHtml(CyroTorApplication.appContext.getString(R.string.qr_code_error)),
                CyroTorApplication.appContext.getString(R.string.procedi)
            ).apply {
                setListener(positiveClick)
                show(fragmentManager, this@run.tag)
            }
        }
    }

    /**
     * Plain AlertDialog with a custom title view and a procedi button that does nothing useful for
     * the first five seconds. It is not cancelable, so back presses and outside taps do not close
     * it. The countdown is started from an OnShowListener because getButton has no button to
     * return before the dialog is shown.
     */
    fun showMessageDialog(
        context: Context,
        text: CharSequence,
        positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customTitle = inflater.inflate(R.layout.custom_title_alert_dialog, null)
        // This dismiss lambda is the positive handler only until ProceedOnShowListener sets its
        // own OnClickListener on the button. That replaces AlertDialog's internal handler, so
        // after that this lambda no longer runs.
        val builder = AlertDialog.Builder(context)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(context.getText(R.string.procedi)) { di, _ ->
                di.dismiss()
            }
            .setCustomTitle(customTitle)
        val alertDialog = builder.create()
        alertDialog.setOnShowListener(ProceedOnShowListener(positiveClick))
        alertDialog.show()
    }

    /**
     * Like showMessageDialog but with no message: the body is the custom_message_image_dialog
     * layout, and a negative button with a one-space label and no listener is added. It uses
     * ConfirmOnShowListener, which keeps the caller's context and, unlike ProceedOnShowListener,
     * sets no content description.
     */
    fun showCustomTitleDialog(
        context: Context,
        positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customTitle = inflater.inflate(R.layout.custom_title_alert_dialog, null)
        val builder = AlertDialog.Builder(context)
            .setCancelable(false)
            .setPositiveButton(context.getText(R.string.procedi)) { di, _ ->
                di.dismiss()
            }
            .setNegativeButton(" ", null)
            .setCustomTitle(customTitle)
            .setView(R.layout.custom_message_image_dialog)
        val alertDialog = builder.create()
        alertDialog.setOnShowListener(ConfirmOnShowListener(context, positiveClick))
        alertDialog.show()
    }

    /**
     * Confirm/cancel dialog with the caller's title and subtitle, and the rimuovi and annulla
     * resources as button labels.
     */
    fun showRemoveConfirmDialog(
        fragmentManager: FragmentManager,
        text: String,
        subtitle: String,
        positiveClick: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(
                text, subtitle,
                CyroTorApplication.appContext.resources.getString(R.string.rimuovi),
                CyroTorApplication.appContext.resources.getString(R.string.annulla)
            ).apply {
                setListener(positiveClick)
                show(fragmentManager, this@run.tag)
            }
        }
    }

    /**
     * All texts but the second button label come from the caller; like showEnableInternetDialog,
     * it calls show without a tag.
     */
    fun showConfirmDialog(
        fragmentManager: FragmentManager,
        text: String,
        message: String,
        confirmButton: String,
        cancelDialogListener: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(text, message, confirmButton, "").apply {
                setListener(cancelDialogListener)
                show(fragmentManager)
            }
        }
    }

    /**
     * Uses the caller's text as title, the close resource as first button label, and empty strings
     * for the subtitle and second label.
     */
    fun showCloseDialog(
        fragmentManager: FragmentManager,
        text: String,
        cancelDialogListener: CustomTitleCancelDialog.ConfirmCancelListener
    ) {
        CustomTitleCancelDialog.factory.run {
            newInstance(
                text,
                "",
                CyroTorApplication.appContext.getString(R.string.close), ""
            ).apply {
                setListener(cancelDialogListener)
                show(fragmentManager, this@run.tag)
            }
        }
    }

    /**
     * Forwards to NotificationBannerFragment.newInstance. notificationBannerLifeSecs defaults to
     * null and comes before the required parameters, so callers that omit it must pass textCartoon
     * and rowType by name.
     */
    fun showNotificationBanner(
        fragmentManager: FragmentManager,
        notificationBannerLifeSecs: Long? = null,
        textCartoon: String,
        rowType: String,
    ) {
        NotificationBannerFragment.newInstance(
            notificationBannerLifeSecs,
            textCartoon,
            rowType
        ).show(fragmentManager)
    }

    /**
     * Not cancelable, so only one of the two buttons closes it. Each button dismisses the dialog
     * before running its callback, so the callback runs after the dialog is already closing.
     */
    fun showCertificationAbortDialog(
        context: Context,
        confirmAction: () -> Unit,
        abortAction: () -> Unit
    ) {
        val builder = AlertDialog.Builder(context)
            .setCancelable(false)
            .setPositiveButton(context.getText(R.string.certification_abort_yes)) { di, _ ->
                di.dismiss()
                confirmAction()
            }
            .setNegativeButton(context.getText(R.string.certification_abort_no)) { di, _ ->
                di.dismiss()
                abortAction()
            }
            .setTitle(context.getText(R.string.certification_abort_title))
            .setMessage(context.getText(R.string.certification_abort_message))

        builder.create().show()
    }

    /**
     * Tap callbacks for the bottom sheets. Which visible button fires which callback differs
     * between the show methods, so check the method before relying on an order.
     */
    interface BottomSheetListener {
        fun onFirstAction()
        fun onSecondAction()
        fun onThirdAction()
    }

    /**
     * Two-button sheet that shows nothing, and never calls the listener, when context is null. The
     * button1 label goes on the button3 view and fires onSecondAction. The button2 label stays on
     * the button2 view and fires onFirstAction. The button1 view is hidden, and onThirdAction is
     * never called.
     */
    fun showBottomSheetTwoButtons(
        context: Context?,
        button1: String,
        button2: String,
        title: String,
        subtitle: String,
        listener: BottomSheetListener
    ) {
        if (context != null) {
            val bottomSheetDialog = BottomSheetDialog(context).apply {
                // Disattiva il dismiss quando si clicca al di fuori del dialog
                setCancelable(false)
                // requestWindowFeature must come before setContentView, because Android throws if
                // a feature is requested after content has been added.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.bottom_sheet_dialog_layout)
                // Imposta la larghezza del dialog a MATCH_PARENT
                if (window != null) {
                    window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                }
            }

            // findViewById returns null for an id missing from the layout, so each view is
            // nullable and every later ?. call skips a missing view.
            val textViewTitle: TextView? = bottomSheetDialog.findViewById(R.id.title)
            val textViewSubTitle: TextView? = bottomSheetDialog.findViewById(R.id.subtitle)
            val textViewButton1: TextView? = bottomSheetDialog.findViewById(R.id.button1)
            val textViewButton2: TextView? = bottomSheetDialog.findViewById(R.id.button2)
            val textViewButton3: TextView? = bottomSheetDialog.findViewById(R.id.button3)

            textViewTitle?.apply {
                text = title
                visibility = View.VISIBLE
                // Ripristino la visibilità del testo
            }
            textViewSubTitle?.apply {
                // Only the subtitle goes through HtmlTextUtils.fromHtml; the title is set as
                // given.
                text = HtmlTextUtils.fromHtml(subtitle)
                visibility = View.VISIBLE
            }
            textViewButton3?.text = button1
            textViewButton2?.text = button2
            textViewButton1?.visibility = View.GONE

            textViewButton2?.setOnClickListener {
                bottomSheetDialog.dismiss()
                listener.onFirstAction()
            }
            textViewButton3?.setOnClickListener {
                bottomSheetDialog.dismiss()
                listener.onSecondAction()
            }

            bottomSheetDialog.show()
        }
    }

    /**
     * Three-button sheet with a direct mapping: button1 fires onFirstAction, button2 fires
     * onSecondAction and button3 fires onThirdAction, labels and views alike. Nothing happens when
     * context is null.
     */
    fun showBottomSheetThreeButtons(
        context: Context?,
        button1: String,
        button2: String,
        button3: String,
        title: String,
        subtitle: String,
        listener: BottomSheetListener
    ) {
        if (context != null) {
            val bottomSheetDialog = BottomSheetDialog(context).apply {
                // Disattiva il dismiss quando si clicca al di fuori del dialog
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.bottom_sheet_dialog_layout)
                // Imposta la larghezza del dialog a MATCH_PARENT
                if (window != null) {
                    window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                }
            }

            val textViewTitle: TextView? = bottomSheetDialog.findViewById(R.id.title)
            val textViewSubTitle: TextView? = bottomSheetDialog.findViewById(R.id.subtitle)
            val textViewButton1: TextView? = bottomSheetDialog.findViewById(R.id.button1)
            val textViewButton2: TextView? = bottomSheetDialog.findViewById(R.id.button2)
            val textViewButton3: TextView? = bottomSheetDialog.findViewById(R.id.button3)

            textViewTitle?.apply {
                text = title
                visibility = View.VISIBLE
                // Ripristino la visibilità del testo
            }
            textViewSubTitle?.apply {
                text = HtmlTextUtils.fromHtml(subtitle)
                visibility = View.VISIBLE
            }
            textViewButton1?.text = button1
            textViewButton2?.text = button2
            textViewButton3?.text = button3

            textViewButton1?.setOnClickListener {
                bottomSheetDialog.dismiss()
                listener.onFirstAction()
            }
            textViewButton2?.setOnClickListener {
                bottomSheetDialog.dismiss()
                listener.onSecondAction()
            }
            textViewButton3?.setOnClickListener {
                bottomSheetDialog.dismiss()
                listener.onThirdAction()
            }
            bottomSheetDialog.show()
        }
    }

    /**
     * One-button sheet, a no-op for a null context. The only visible button is the button3 view,
     * which carries the button1 label and calls onFirstAction. The button1 and button2 views are
     * set to GONE, so they also take no layout space.
     */
    fun showBottomSheetOneButton(
        context: Context?,
        button1: String,
        title: String,
        subtitle: String,
        listener: BottomSheetListener
    ) {
        if (context != null) {
            val bottomSheetDialog = BottomSheetDialog(context).apply {
                // Disattiva il dismiss quando si clicca al di fuori del dialog
                setCancelable(false)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.bottom_sheet_dialog_layout)
                // Imposta la larghezza del dialog a MATCH_PARENT
                if (window != null) {
                    window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                }
            }

            val textViewTitle: TextView? = bottomSheetDialog.findViewById(R.id.title)
            val textViewSubTitle: TextView? = bottomSheetDialog.findViewById(R.id.subtitle)
            val textViewButton1: TextView? = bottomSheetDialog.findViewById(R.id.button1)
            val textViewButton2: TextView? = bottomSheetDialog.findViewById(R.id.button2)
            val textViewButton3: TextView? = bottomSheetDialog.findViewById(R.id.button3)

            textViewTitle?.apply {
                text = title
                visibility = View.VISIBLE
                // Ripristino la visibilità del testo
            }
            textViewSubTitle?.apply {
                text = HtmlTextUtils.fromHtml(subtitle)
                visibility = View.VISIBLE
            }
            textViewButton3?.apply {
                text = button1
                setOnClickListener {
                    bottomSheetDialog.dismiss()
                    listener.onFirstAction()
                }
            }
            textViewButton1?.visibility = View.GONE
            textViewButton2?.visibility = View.GONE

            bottomSheetDialog.show()
        }
    }

    /**
     * Runs once the AlertDialog from showCustomTitleDialog is visible. It captures the positive
     * button's label, makes taps only disable the button, drops its background, and starts a
     * five-second ConfirmCountdownTimer.
     */
    private class ConfirmOnShowListener(
        private val context: Context,
        private val positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) : DialogInterface.OnShowListener {
        private val delayMillis = 5000 // 5 seconds
        override fun onShow(dialog: DialogInterface) {
            // The cast holds because this listener is attached only to android.app.AlertDialog
            // instances, in showCustomTitleDialog.
            val alertDialog: AlertDialog = dialog as AlertDialog
            val button: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Read before the timer edits the label, so every countdown text is built from the
            // original label rather than from an earlier "label (n)".
            val text: CharSequence = button.text
            button.setOnClickListener { view -> disableButtonClick(view) }
            button.background = null
            ConfirmCountdownTimer(button, text, context, alertDialog, positiveClick, delayMillis.toLong()).start()
        }

        /**
         * A tap during the countdown sets clickable to false. The setOnClickListener call in
         * onFinish makes the view clickable again, since View.setOnClickListener does that for a
         * non-clickable view.
         */
        private fun disableButtonClick(view: View) {
            view.isClickable = false
        }
    }

    /**
     * Ticks every 1000 ms for the total passed in by the listener, 5000 ms here.
     */
    private class ConfirmCountdownTimer(
        private val button: Button,
        private val text: CharSequence,
        private val context: Context,
        private val di: DialogInterface,
        private val positiveClick: CustomTitleNeutralDialog.NeutralListener,
        millis: Long
    ) : CountDownTimer(millis, 1000) {
        /**
         * With 5000 ms, a tick at 4999 ms gives toSeconds 4 plus 1, so the label reads "label
         * (5)"; a tick at 980 ms gives 0 plus 1 and shows (1). The +1 keeps the shown number above
         * 0 while time is left.
         */
        override fun onTick(millisUntilFinished: Long) {
            // Calculate remaining seconds
            val secondsRemaining: Long = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
            // Update button text with remaining seconds
            button.text = String.format(Locale.getDefault(), "%s (%d)", text, secondsRemaining)
        }

        /**
         * Only here is the handler that dismisses and calls onNeutral installed, so the caller is
         * notified only after the countdown has finished.
         */
        override fun onFinish() {
            // Timer finished, enable button click and set text to "Procedi"
            button.text = context.getText(R.string.procedi)
            val alertDialog: AlertDialog = di as AlertDialog
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { view -> onCountdownButtonClicked(di, positiveClick, view) }
        }

        /**
         * view is unused. dismiss runs before onNeutral, so the listener runs with the dialog
         * already dismissing.
         */
        private fun onCountdownButtonClicked(
            dialog: DialogInterface,
            positiveClick: CustomTitleNeutralDialog.NeutralListener,
            view: View
        ) {
            dialog.dismiss()
            positiveClick.onNeutral()
        }

    }

    /**
     * Same flow as ConfirmOnShowListener, for showMessageDialog, but it takes the context from the
     * dialog itself. Its timer also updates the button's content description for accessibility
     * services.
     */
    private class ProceedOnShowListener(
        private val positiveClick: CustomTitleNeutralDialog.NeutralListener
    ) : DialogInterface.OnShowListener {
        private val delayMillis = 5000 // 5 seconds

        override fun onShow(dialog: DialogInterface) {
            val alertDialog: AlertDialog = dialog as AlertDialog
            val button: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val context = alertDialog.context
            val text = button.text
            button.setOnClickListener { view -> disableButtonClick(view) }
            button.background = null
            // alertDialog and dialog are the same object passed twice: once typed as AlertDialog
            // for getButton and once as DialogInterface for dismiss.
            ProceedCountdownTimer(
                button,
                text, context,
                alertDialog,
                dialog,
                positiveClick,
                delayMillis.toLong()
            ).start()
        }

        /**
         * Same clickable toggle as in ConfirmOnShowListener; the setOnClickListener call in
         * onFinish undoes it.
         */
        private fun disableButtonClick(view: View) {
            view.isClickable = false
        }
    }

    private class ProceedCountdownTimer(
        private val button: Button,
        private val text: CharSequence,
        private val context: Context,
        private val dialog: AlertDialog,
        private val di: DialogInterface,
        private val positiveClick: CustomTitleNeutralDialog.NeutralListener,
        millis: Long
    ) : CountDownTimer(millis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Calculate remaining seconds
            val secondsRemaining: Long = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1
            // Update button text with remaining seconds
            button.text = String.format(Locale.getDefault(), "%s (%d)", text, secondsRemaining)
            // Screen readers get acc_go_on_in formatted with the same second count as the visible
            // label.
            button.contentDescription = context.getString(R.string.acc_go_on_in, secondsRemaining)
        }

        /**
         * Both the label and the content description go back to procedi, so the spoken text stops
         * counting together with the visible one.
         */
        override fun onFinish() {
            // Timer finished, enable button click and set text to "Procedi"
            button.text = context.getString(R.string.procedi)
            button.contentDescription = context.getString(R.string.procedi)
            // Replacing the listener here is what ends the disable-only behaviour set in onShow.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener { view -> onCountdownButtonClicked(di, positiveClick, view) }
        }

        private fun onCountdownButtonClicked(
            dialog: DialogInterface,
            positiveClick: CustomTitleNeutralDialog.NeutralListener,
            view: View
        ) {
            // Dismiss the AlertDialog and notify the listener
            dialog.dismiss()
            positiveClick.onNeutral()
        }
    }
}
