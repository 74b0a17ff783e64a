/*
 * Shows the status of a PUK recovery request and lets the user go on to OTP verification, cancel
 * the request, retry it or go home. onCreate fills in the request summary from CyroTorPreferences
 * and PukSessionManager. If procedureId or userId is missing, it sends the user back to
 * onboarding. Otherwise it configures the shared AppSettings object with user id, base URL,
 * listener and context, shows a full-screen loading overlay and asks AppSettings for the status.
 * Results come back through the PukListener callbacks onEvent and onError, which close the overlay
 * and restyle the status image, texts and both buttons. The pukAvailable flag written in onEvent
 * is read later by the cancel button.
 */
package it.synonor.cyrotor.lantadex.check_status

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import app.certificate.DialogHelper
import app.certificate.HtmlTextUtils
import app.cyrotor.CyroTorPreferences
import app.dialogs.CustomTitleCancelDialog
import it.synonor.cyrotor.R.id as ViewIds
import app.ui.setImageResource
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.lantadex.finalize_repuk.RepukVerifyOTPActivity
import it.synonor.cyrotor.lantadex.send_request.RepukOnboardingActivity
import it.synonor.cyrotor.widget.CustomTextView
import loading.LoadingView
import config.AppSettings
import config.PukListener
import session.PukSessionManager
import events.CheckStatusEventType
import events.RecoveryEvent
import events.RecoveryEventType
import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import logging.Logger

/**
 * La classe `RepukCheckStatusActivity` implementa l'interfaccia `PukListener`, quindi gestisce
 * gli eventi relativi al controllo dello stato del recupero del PUK.
 */
class RepukCheckStatusActivity : AppCompatActivity() , PukListener {
    // Indica se il PUK è disponibile (variabile booleana).
    private var pukAvailable = false

    /**
     * Overlay shown while a status request runs. onCreate creates it and showLoading recreates it
     * if it is null. It is attached directly to the WindowManager, not to the layout.
     */
    private var loadingView: LoadingView? = null

    /**
     * Prepares AppSettings the same way as startPukCheckWithLoading and calls cancelPukRecovery,
     * but shows no overlay. The cancel success and error branches of onEvent update the screen
     * afterwards.
     */
    private fun requestPukCancellation(userId: String?) {
        AppSettings
            .apply {
                this.userId = userId
                this.setBaseUrl("https://recuperopuk.servizicie.interno.gov.it/repuk/api/")
                // Listener and context are set on the shared AppSettings object before the call,
                // so the callbacks for this request reach this activity instance.
                this.setPukListener(this@RepukCheckStatusActivity)
                this.setContext(this@RepukCheckStatusActivity)
                this.cancelPukRecovery()
            }
    }

    /**
     * Full-screen, application-level, translucent window parameters, so the LoadingView added with
     * them covers the whole activity while the check runs.
     */
    private val loadingLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT
    )

    private fun startPukCheckWithLoading(userId: String?) {
        AppSettings
            .apply {
                this.userId = userId
                this.setBaseUrl("https://recuperopuk.servizicie.interno.gov.it/repuk/api/")
                this.setPukListener(this@RepukCheckStatusActivity)
                this.setContext(this@RepukCheckStatusActivity)
                // The overlay goes up before checkPukRecoveryStatus starts, so the hideLoading
                // call at the top of onEvent or onError has something to close.
                showLoading()
                this.checkPukRecoveryStatus()
            }
    }

    fun showLoading() {
        Logger.i("showLoading")
        // onCreate already creates the view, so this only covers the case where loadingView is
        // null.
        if (loadingView == null) {
            loadingView = LoadingView(this)
        }
        loadingView!!.apply {
            this.start()
            // WindowManager throws if a view that is already attached is added again. The
            // isAttachedToWindow guard lets showLoading be called repeatedly.
            if (!isAttachedToWindow) windowManager.addView(this, loadingLayoutParams)
        }
    }

    /**
     * Does nothing when loadingView is null. The second removal's exception is caught and logged,
     * so hiding never propagates an error to the callbacks.
     */
    private fun hideLoading() {
        Logger.i("hideLoading")
        loadingView?.apply {
            if (isAttachedToWindow) windowManager.removeView(this)
            // Rimozione ripetuta: un eventuale errore viene solo registrato
            try {
                windowManager.removeView(this)
            } catch (e: Throwable) {
                Logger.e(e)
            }
        }
    }

    /**
     * Per ogni tipo di evento viene mostrato un messaggio differente.
     *
     * @param event indica un oggetto di tipo RecoveryEvent utilizzato per capire quale evento notificare all' utente
     */
    override fun onEvent(event: RecoveryEvent) {
        // Every event closes the overlay first, including cancel events, for which showLoading was
        // never called.
        hideLoading()

        if (event.eventType == CheckStatusEventType.PUK_CHECK_STATUS_SUCCESS) {
            // isAvailable is nullable, so comparing with true treats null as not available and
            // takes the else branch.
            if (event.isAvailable == true) {
                findViewById<ImageView>(ViewIds.image_puk_status).setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_puk_available,
                        null
                    )
                )
                findViewById<TextView>(ViewIds.text_puk_status).text = getString(R.string.puk_code_available)
                findViewById<TextView>(ViewIds.text_puk_message).text =
                    event.infoMessage
                // Full alpha plus clickable is this screen's "enabled" look. The listener set in
                // onCreate then opens RepukVerifyOTPActivity.
                findViewById<Button>(ViewIds.button_continue)
                    .apply {
                        this.alpha = 1f
                        this.isClickable = true
                    }
                // The cancel button reads this flag to decide whether the continue button must be
                // dimmed again.
                pukAvailable = true
            } else {
                // When the PUK is not available, only the message and the continue button change.
                // The image and the status text keep their current values.
                findViewById<TextView>(ViewIds.text_puk_message).text = event.infoMessage
                findViewById<Button>(ViewIds.button_continue)
                    .apply {
                        this.alpha = 0.5f
                        this.isClickable = false
                    }
                pukAvailable = false
            }
        } else if (event.eventType == CheckStatusEventType.CANCEL_PUK_RECOVERY_SUCCESS) {
            // The cancel click handler disabled this button, so it is re-enabled here. Its text
            // and listener are replaced below.
            findViewById<Button>(ViewIds.button_cancel_request).isClickable = true
            // After a successful cancel, the stored session and AppSettings are wiped. The
            // listener is set again just before clearAppSettings runs.
            PukSessionManager.getSession(this).clear(this)
            AppSettings.apply {
                this.setPukListener(this@RepukCheckStatusActivity)
                this.clearAppSettings()
            }
            // The continue button is enabled here, but its listener is replaced below. From now on
            // it restarts onboarding instead of opening OTP verification.
            findViewById<Button>(ViewIds.button_continue).alpha = 1f
            findViewById<Button>(ViewIds.button_continue).isClickable = true
            findViewById<ImageView>(ViewIds.image_puk_status).setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_puk_not_available, null)
            )
            findViewById<TextView>(ViewIds.text_request_status).text = getString(R.string.repuk_refused)
            findViewById<TextView>(ViewIds.text_request_status).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.redColor, null
                )
            )
            findViewById<TextView>(ViewIds.text_puk_status).text = getString(R.string.puk_code_not_available)
            findViewById<TextView>(ViewIds.text_puk_message).text =
                event.infoMessage

            // Pulsante per ripetere la richiesta
            findViewById<Button>(ViewIds.button_continue).text = getString(R.string.retry_puk)
            // clearTop = true is passed when the recovery flow is restarted from this screen.
            findViewById<Button>(ViewIds.button_continue).setOnClickListener {
                // Riavvia il flusso di richiesta PUK
                RepukOnboardingActivity.start(this, clearTop = true)
            }

            // Pulsante per tornare alla HOME
            findViewById<Button>(ViewIds.button_cancel_request).text = getString(R.string.back_to_home)
            // The former cancel button now only navigates home, so a second cancel cannot be
            // requested from this state.
            findViewById<Button>(ViewIds.button_cancel_request).setOnClickListener {
                openHome()
            }

        } else if (event.eventType == RecoveryEventType.PUK_CHECK_STATUS_ERROR) {
            // The event's infoMessage is sent as the analytics error code, or an empty string when
            // it is null.
            Analytics
                .get(this)
                .track(
                    AnalyticsEvent(
                        eventName = "repuk_error",
                        errorCode = event.infoMessage ?: "",
                        status = AnalyticsStatus.FAILURE,
                    )
                )

            findViewById<TextView>(ViewIds.text_puk_status).text = getString(R.string.puk_code_not_available)
            // The check ignores case, so "REFUSED" and "refused" both match. Any other status,
            // such as "PENDING", only changes text_puk_status and leaves the buttons and image as
            // they were.
            if (!event.brokerResponseStatus.isNullOrEmpty() &&
                event.brokerResponseStatus.equals(
                    "REFUSED",
                    ignoreCase = true
                )
            ) {
                findViewById<ImageView>(ViewIds.image_puk_status).setImageDrawable(
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_puk_not_available, null)
                )
                findViewById<TextView>(ViewIds.text_puk_message).text = event.infoMessage
                findViewById<TextView>(ViewIds.text_request_status).text = getString(R.string.repuk_refused)
                findViewById<TextView>(ViewIds.text_request_status).setTextColor(getColor(R.color.redColor))
                findViewById<Button>(ViewIds.button_continue).alpha = 1f
                findViewById<Button>(ViewIds.button_continue).isClickable = true

                // Pulsante per ripetere la richiesta
                findViewById<Button>(ViewIds.button_continue).text = getString(R.string.retry_puk)
                findViewById<Button>(ViewIds.button_continue).setOnClickListener {
                    // Riavvia il flusso di richiesta PUK
                    RepukOnboardingActivity.start(this, clearTop = true)
                }

                // Pulsante per tornare alla HOME
                findViewById<Button>(ViewIds.button_cancel_request).text = getString(R.string.back_to_home)
                findViewById<Button>(ViewIds.button_cancel_request).setOnClickListener {
                    openHome()
                }

                // A refused request is final here, so the stored session and AppSettings are
                // cleared, the same as after a successful cancel.
                clearPukState()
            }
        } else if (event.eventType == RecoveryEventType.CANCEL_PUK_RECOVERY_ERROR) {
            // After a failed cancel, the cancel button becomes clickable again but only leads
            // home. The continue button keeps whatever state it had.
            findViewById<Button>(ViewIds.button_cancel_request).isClickable = true
            findViewById<ImageView>(ViewIds.image_puk_status).setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_puk_not_available,
                    null
                )
            )
            findViewById<TextView>(ViewIds.text_puk_message).text =
                event.infoMessage

            // Pulsante per tornare alla HOME
            findViewById<Button>(ViewIds.button_cancel_request).text = getString(R.string.back_to_home)
            findViewById<Button>(ViewIds.button_cancel_request).setOnClickListener {
                openHome()
            }

        } else if (event.eventType == RecoveryEventType.GENERAL_ERROR) {
            Analytics
                .get(this)
                .track(
                    AnalyticsEvent(
                        eventName = "repuk_error",
                        errorCode = "general_error",
                        status = AnalyticsStatus.FAILURE,
                    )
                )

            // Both the confirm and cancel callbacks go home, so a general error always leaves this
            // screen once the dialog is closed.
            DialogHelper.showConfirmDialog(
                supportFragmentManager,
                getString(R.string.generic_error_dialog_title),
                getString(R.string.generic_error_dialog_subtitle),
                getString(R.string.close_lowecase),
                object : CustomTitleCancelDialog.ConfirmCancelListener {
                    override fun onConfirm() {
                        openHome()
                    }

                    override fun cancel() {
                        openHome()
                    }
                })
        } else if (event.eventType == RecoveryEventType.ON_NO_INTERNET_CONNECTION) {
            Analytics
                .get(this)
                .track(
                    AnalyticsEvent(
                        eventName = "repuk_error",
                        errorCode = "no_internet_connection",
                        status = AnalyticsStatus.FAILURE,
                    )
                )

            // Confirming opens the system settings screen. Cancelling does nothing and leaves this
            // screen unchanged, with no new status request.
            DialogHelper.showEnableInternetDialog(
                supportFragmentManager,
                object : CustomTitleCancelDialog.ConfirmCancelListener {
                    override fun onConfirm() {
                        startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
                    }

                    override fun cancel() {
                    }
                })
        }
    }

    /**
     * Recupera da CyroTorPreferences e PukSessionManager i dati della richiesta dell' utente.
     * Formatta il testo con la data della richiesta e l' identificativo utente mascherato
     * e lo imposta nella TextView delle informazioni sulla richiesta.
     * Se mancano procedureId o userId avvia RepukOnboardingActivity e chiude questa schermata,
     * altrimenti avvia il controllo dello stato del recupero del PUK.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repuk_check_status_2)
        // The overlay is created here so showLoading can attach it without allocating one.
        loadingView = LoadingView(this)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        HtmlTextUtils.setupActivity(this)
        // The !! calls assume the toolbar view exists in this layout and was installed as the
        // action bar on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Continue starts dimmed until onEvent reports a successful check with isAvailable true.
        findViewById<Button>(ViewIds.button_continue).alpha = 0.5f
        findViewById<Button>(ViewIds.button_continue).isClickable = false
        findViewById<Button>(ViewIds.button_continue).setOnClickListener {
            RepukVerifyOTPActivity.start(this)
        }
        findViewById<Button>(ViewIds.button_cancel_request).setOnClickListener {
            // The user id is read from the session again at click time, not taken from the value
            // read in onCreate.
            requestPukCancellation(PukSessionManager.getSession(this).getUserId(this))
            findViewById<Button>(ViewIds.button_cancel_request).isClickable = false
            // If the PUK was not available, the continue button is already dimmed. This only
            // undoes the enabling done by the available branch of onEvent.
            if (pukAvailable) {
                findViewById<Button>(ViewIds.button_continue).alpha = 0.5f
                findViewById<Button>(ViewIds.button_continue).isClickable = false
            }
        }

        val requestDate = CyroTorPreferences.getInstance(this).requestDate
        val procedureId = CyroTorPreferences.getInstance(this).procedureIdPuk
        val userId = PukSessionManager.getSession(this).getUserId(this)

        // Every digit in userId is masked before display; for example, "AB12C3" becomes "AB**C*".
        // The request date is inserted as stored.
        val text = getString(
            R.string.info_request_send, requestDate, userId.replace("[0-9]".toRegex(), "*")
        )
        findViewById<TextView>(ViewIds.text_request_info).text = text

        // Both values are required. If either is null or empty, onboarding restarts with clearTop
        // set to true and this activity finishes, so no status check is sent.
        if (procedureId.isNullOrEmpty() || userId.isNullOrEmpty()) {
            RepukOnboardingActivity.start(this, true)
            finish()
        } else {
            startPukCheckWithLoading(userId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button. The result of the super call is
            // still returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Wipes the stored PUK session and the AppSettings state. onEvent uses it after a refused
     * request. Unlike the cancel success branch, it does not set the listener again before
     * clearAppSettings.
     */
    fun clearPukState() {
        PukSessionManager.getSession(this@RepukCheckStatusActivity).clear(this)
        AppSettings.apply {
            clearAppSettings()
        }
    }

    /**
     * Starts HomeActivity without finishing this activity.
     */
    fun openHome() {
        HomeActivity.start(this)
    }

    /**
     * Mostra il layout del messaggio con il titolo indicato; l' immagine e il sottotitolo
     * indicano se la richiesta dell' utente è andata a buon fine o meno.
     *
     * @param isSuccess indica se la richiesta è andata a buon fine
     * @param title titolo del messaggio da mostrare
     */
    private fun showResult(isSuccess: Boolean, title: String) {
        // Makes the message panel visible and sets its close button to finish this activity.
        findViewById<LinearLayout>(ViewIds.layout_message).visibility = View.VISIBLE
        findViewById<CustomTextView>(ViewIds.text_message_title).text = title
        findViewById<Button>(ViewIds.button_message_close).setOnClickListener(View.OnClickListener {
            finish()
        })
        findViewById<CustomTextView>(ViewIds.text_message_title).text = title

        if (isSuccess) {
            findViewById<CustomTextView>(ViewIds.text_message_subtitle).text = ""
            findViewById<ImageView>(ViewIds.message_image).setImageResource(this, R.drawable.ic_pratica_lavorazione)
        } else {
            findViewById<ImageView>(ViewIds.message_image).setImageResource(this, R.drawable.ic_attenzione)
            findViewById<CustomTextView>(ViewIds.text_message_subtitle).text =
                getText(R.string.message_error_status_recovery_puk)
            findViewById<CustomTextView>(ViewIds.text_message_subtitle).setTextColor(getColor(R.color.redColor))

            // Imposta un messaggio di errore comune
            if (TextUtils.isEmpty(title)) {
                findViewById<CustomTextView>(ViewIds.text_message_title).text =
                    getText(R.string.general_error_status_check_puk)
            }
        }
    }

    override fun onError(error: Throwable) {
        // Every error reported through the listener is shown with the same generic message, with
        // the loading overlay closed first. The contents of the Throwable are not used.
        hideLoading()
        // The title passed to showResult is never empty, so it is shown as given, with the error
        // image and red subtitle.
        val message = getString(R.string.general_error_status_check_puk)
        showResult(false, message)
    }

    companion object {
        /**
         * Avvia l' activity `RepukCheckStatusActivity` da qualsiasi attività chiamante.
         *
         * Questo metodo crea un nuovo `Intent` e avvia `RepukCheckStatusActivity`
         * utilizzando l'attività fornita come contesto.
         *
         * @param activity L'attività che chiama
         */
        fun start(activity: Activity) {
            // No extras are passed. This screen reads everything it needs from CyroTorPreferences
            // and PukSessionManager.
            val intent = Intent(activity, RepukCheckStatusActivity::class.java)
            // The activity starts on top of the caller's task with default intent flags.
            activity.startActivity(intent)
        }
    }
}
