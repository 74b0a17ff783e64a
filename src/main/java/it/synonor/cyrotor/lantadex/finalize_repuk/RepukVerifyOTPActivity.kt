/*
 * Runs the one-time-code step of PUK recovery: it asks the backend to send a code, can fill that
 * code in from an SMS the user agrees to share, and hands the card number and code to the NFC
 * screen for step two. onCreate shows the contact hint, starts SMS user consent, registers
 * smsReceiver and calls startPukRecovery. Backend replies come back to this activity, registered
 * as PukListener, through onEvent and onError. smsReceiver forwards the consent intent to
 * consentLauncher, whose result fills the PIN view. Confirm sends the code to NFCActivity through
 * nfcLauncher, whose returned LantaDexStatus picks the next screen or dialog. canResend and
 * resendRequested tie the resend link to these backend replies.
 */
package it.synonor.cyrotor.lantadex.finalize_repuk

import tracking.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.chaos.view.PinView
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import app.ui.registerReceiverCompat
import app.dialogs.CustomTitleCancelDialog.ConfirmCancelListener
import events.CheckStatusEventType
import events.RecoveryEvent
import events.RecoveryEventType
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.nfc.NFCActivity.NfcType
import logging.Logger
import recovery.LantaDexStatus
import recovery.LantaDexStatus.PukStepStatus
import session.PukSessionManager
import config.AppSettings
import config.PukListener
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import app.certificate.DialogHelper
import it.synonor.cyrotor.R.id as ViewIds

class RepukVerifyOTPActivity : BaseActivity(), PukListener {

    /**
     * Set only by a resend tap and reset in onCreate. A RESEND_OTP_SUCCESS event shows its dialog
     * only when this is true, so the request sent automatically from onCreate stays silent.
     */
    private var resendRequested: Boolean = false
    /**
     * Blocks repeat resend requests while one is pending. onResendClick clears it, and onEvent or
     * onError set it again when the backend answers.
     */
    private var canResend: Boolean = true

    /**
     * Receives the answer from the SMS consent prompt opened by smsReceiver. Only an accepted
     * message (RESULT_OK) is parsed, and a null or empty code leaves the PIN view as it was.
     */
    private val consentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->

        if (result.resultCode == RESULT_OK) {
            // For example, a message "your code 482913" gives "482913", which goes into the PIN
            // view.
            val otp: String? = extractOtpCode(result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE))
            if (!otp.isNullOrEmpty()) {
                findViewById<PinView>(ViewIds.otpPinView).setText(otp)
            }
        }
    }

    /**
     * Listens for SMS_RETRIEVED_ACTION broadcasts. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private val smsReceiver = object :BroadcastReceiver(){

        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras: Bundle? = intent.extras
                // The extras and the status are forced non-null and cast, so a broadcast of this
                // action without them throws here.
                val status: Status = extras!!.get(SmsRetriever.EXTRA_STATUS) as Status

                // Only SUCCESS carries a consent intent; every other status code makes the
                // receiver return without acting.
                when (status.getStatusCode()) {
                    CommonStatusCodes.SUCCESS -> {
                        try {
                            val consentIntent: Intent? = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
                            // Opens the system prompt asking whether the app may read the message;
                            // the user's answer arrives in consentLauncher.
                            consentLauncher.launch(consentIntent)
                        } catch (ex: ActivityNotFoundException) {
                        }
                    }

                    else -> return
                }
            }
        }
    }

    /**
     * Sends the recovery request for this card number (NUN); AppSettings is a shared object, so the context
     * and listener set here take the place of any set by another screen, and results come back
     * through onRecoveryEvent and onError.
     */
    private fun startPukRecovery(nun: String) {
        // Clears any code typed for an earlier request, since a new send makes it stale.
        findViewById<PinView>(ViewIds.otpPinView).setText("")
        AppSettings.setNun(nun)
        AppSettings.setBaseUrl("https://recuperopuk.servizicie.interno.gov.it/repuk/api/")
        AppSettings.setContext(this)
        AppSettings.setPukListener(this)
        AppSettings.start()
    }

    /**
     * Reads the LantaDexStatus that the NFC screen returns; with no status in the result this
     * screen finishes.
     */
    private val nfcLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->

        val data: Intent? = result.data
        // The "LantaDexStatus" key must match the extra name the NFC screen puts in its result.
        val status = data?.getParcelableExtra<Parcelable>("LantaDexStatus") as? LantaDexStatus
        // A result with no status finishes the screen. Status values other than the three handled
        // leave the screen open and do nothing.
        status?.also { pukStepStatus ->
            Logger.i("status : %s", pukStepStatus)
            when (pukStepStatus.statusValue) {

                PukStepStatus.SUCCESS_STEP_2 -> {
                    val analyticsEvent = AnalyticsEvent(
                        eventName = "repuk_success_step_2",
                        errorCode = null,
                        status = AnalyticsStatus.SUCCESS
                    )
                    Analytics.get(this@RepukVerifyOTPActivity)
                        .track(analyticsEvent)
                    // On success the value carries the PUK, which RepukGetActivity then displays.
                    showStepTwoResult(true, pukStepStatus.value)
                }

                // show dialog to go home
                PukStepStatus.ERROR_STEP_2_CLOSED -> {
                    val analyticsEvent = AnalyticsEvent(
                        eventName = "repuk_fail_step_2",
                        errorCode = "repuk_generic_error",
                        status = AnalyticsStatus.FAILURE
                    )
                    Analytics.get(this@RepukVerifyOTPActivity)
                        .track(analyticsEvent)
                    // In the closed case, either dialog button leads home, which ends the flow.
                    showClosedResult(false, pukStepStatus.value)
                }

                PukStepStatus.ERROR_STEP_2 -> {
                    val analyticsEvent = AnalyticsEvent(
                        eventName = "repuk_fail_step_2",
                        errorCode = "repuk_generic_error",
                        status = AnalyticsStatus.FAILURE
                    )
                    Analytics.get(this@RepukVerifyOTPActivity)
                        .track(analyticsEvent)
                    showStepTwoResult(false, pukStepStatus.value)

                }

                else -> Unit
            }
        } ?: finish()
    }

    /**
     * Returns null for null or empty text, "" when no run of six digits is found, and otherwise
     * the leftmost run of six digits. For example, "code 1234567" gives "123456", because the
     * match starts at the first digit.
     */
    private fun extractOtpCode(sms: String?): String? {
        if (!(sms.isNullOrEmpty())) {
            val otpRegex = Regex("([0-9]{6})")
            val otpMatchResult = otpRegex.find(sms)
            val otp: String? = otpMatchResult?.value

            if (otp.isNullOrEmpty() || otp.length < 6)
                return ""

            return otp
        } else
            return null
    }

    private fun showStepTwoResult(
        success: Boolean,
        result: String
    ) {
        // The result string carries the PUK on success and the error text on failure. An empty
        // error text is replaced by the general recovery message.
        if (success) {
            RepukGetActivity.RepukGetLauncher.start(this, result)
        } else {
            // Both buttons only close the dialog, so the user stays on this screen and can enter
            // another code.
            DialogHelper.showConfirmDialog(
                fragmentManager = supportFragmentManager,
                text = getString(R.string.error_otp),
                message = if (TextUtils.isEmpty(result)) getText(R.string.general_error_recovery_puk)
                    .toString() else result,
                confirmButton = getString(R.string.close_lowecase),
                object : ConfirmCancelListener {
                    override fun onConfirm() {
                        //Error Puk, do nothing
                    }

                    override fun cancel() {
                        //Error Puk, do nothing
                    }


                })
        }
    }

    private fun showClosedResult(
        success: Boolean,
        result: String
    ) {
        // Unlike the failure dialog in showStepTwoResult, both buttons here go home.
        DialogHelper.showConfirmDialog(
            fragmentManager = supportFragmentManager,
            text = getString(R.string.error_otp),
            message = if (TextUtils.isEmpty(result)) getText(R.string.general_error_recovery_puk)
                .toString() else result,
            confirmButton = getString(R.string.close_lowecase),
            object : ConfirmCancelListener {
                override fun onConfirm() {
                    goHome()
                }

                override fun cancel() {
                    goHome()
                }
            }
        )
    }

    /**
     * Every backend reply hides the loader and re-enables resend before its type is checked. Event
     * types not listed here are ignored.
     */
    override fun onEvent(event: RecoveryEvent) {
        hideLoading()
        canResend = true
        when (event.type) {
            CheckStatusEventType.RESEND_OTP_SUCCESS -> {
                if (resendRequested) {
                    DialogHelper.showConfirmDialog(
                        supportFragmentManager,
                        text = getText(R.string.resend_otp_popup_title).toString(),
                        message = getText(R.string.success_resend_otp).toString(),
                        confirmButton = getString(R.string.close_lowecase),
                        object : ConfirmCancelListener {
                            override fun onConfirm() {
                                //Puk Resend resend otp success
                            }

                            override fun cancel() {
                                //Puk Resend resend otp success
                            }
                        })

                }
            }

            RecoveryEventType.RESEND_OTP_ERROR -> {
                val message = event.message
                val analyticsEvent = AnalyticsEvent(
                    eventName = "repuk_error",
                    errorCode = message ?: "",
                    status = AnalyticsStatus.FAILURE
                )
                Analytics.get(this).track(analyticsEvent)
                DialogHelper.showConfirmDialog(
                    fragmentManager = supportFragmentManager,
                    text = getString(R.string.error_otp),
                    message = if (!message.isNullOrEmpty()) message else getText(R.string.general_error_resend_otp).toString(),
                    confirmButton = getString(R.string.close_lowecase),
                    object : ConfirmCancelListener {

                        override fun onConfirm() {
                            //Resend OTP error, do nothing
                        }

                        override fun cancel() {
                            //Resend OTP error, do nothing
                        }
                    }
                )
            }

            RecoveryEventType.PUK_STEP2_ERROR_CLOSED -> {
                val analyticsEvent = AnalyticsEvent(
                    eventName = "repuk_fail_step_2",
                    errorCode = "repuk_generic_error",
                    status = AnalyticsStatus.FAILURE
                )
                Analytics.get(this).track(analyticsEvent)
                // A null message becomes empty, and showClosedResult then falls back to the
                // general recovery error text.
                showClosedResult(false, event.message.orEmpty())
            }

            RecoveryEventType.GENERAL_ERROR -> {
                val analyticsEvent = AnalyticsEvent(
                    eventName = "repuk_error",
                    errorCode = "general_error",
                    status = AnalyticsStatus.FAILURE
                )
                Analytics.get(this).track(analyticsEvent)
                DialogHelper.showConfirmDialog(
                    fragmentManager = supportFragmentManager,
                    text = getString(R.string.error_otp),
                    message = getText(R.string.general_error_resend_otp).toString(),
                    confirmButton = getString(R.string.close_lowecase),
                    object : ConfirmCancelListener {

                        override fun onConfirm() {
                            //General Error, do nothing
                        }

                        override fun cancel() {
                            //General Error, do nothing
                        }
                    })

            }

            RecoveryEventType.ON_NO_INTERNET_CONNECTION -> {
                val analyticsEvent = AnalyticsEvent(
                    eventName = "repuk_error",
                    errorCode = "no_internet_connection",
                    status = AnalyticsStatus.FAILURE
                )
                Analytics.get(this).track(analyticsEvent)
                DialogHelper.showEnableInternetDialog(
                    supportFragmentManager,
                    object : ConfirmCancelListener {
                        override fun onConfirm() {
                            // Opens the device settings so the user can turn on a connection; the
                            // request is sent again only on a resend tap.
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        }

                        override fun cancel() {

                        }
                    }
                )
            }

            else -> Unit

        }

    }

    /**
     * Loads the session from storage before reading the contacts. Phone is checked before email,
     * so when both are saved the email hint and the masked email are what stay shown.
     */
    fun populateContactHints() {
        PukSessionManager.getSession(this).loadSession(this)
        val phone = PukSessionManager.getSession(this).getPhone()
        val email = PukSessionManager.getSession(this).getEmail()

        if (phone != null && phone.trim().isNotEmpty()) {
            findViewById<TextView>(ViewIds.otpHintText).text = getText(R.string.insert_otp_phone)
            findViewById<TextView>(ViewIds.contactText).text = PukSessionManager.getSession(this).maskPhone(phone)
        }
        if (email != null && email.trim().isNotEmpty()) {
            findViewById<TextView>(ViewIds.otpHintText).text = getText(R.string.insert_otp_email)
            findViewById<TextView>(ViewIds.contactText).text = PukSessionManager.getSession(this).maskEmail(email)
        }
    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_repuk_verify_otpactivity)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        populateContactHints()
        // Waits for the next incoming code SMS from any sender, since the sender argument is null;
        // the broadcast is handled by smsReceiver.
        SmsRetriever.getClient(this).startSmsUserConsent(null)

        resendRequested = false

        findViewById<Button>(ViewIds.confirmButton).setOnClickListener { onConfirmClick(it) }
        findViewById<TextView>(ViewIds.resendOtpText).setOnClickListener { onResendClick(it) }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Pairs with unregisterReceiver in onDestroy, which removes the receiver when the screen
        // is destroyed.
        registerReceiverCompat(smsReceiver, intentFilter, true)

        val nun = PukSessionManager.getSession(this).getNun(this)
        // Sends the first code request as soon as the screen opens.
        startPukRecovery(nun)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(smsReceiver)
    }

    /**
     * A failed request also re-enables resend so the user can try again, and it shows the general
     * resend error.
     */
    override fun onError(e: Throwable) {
        hideLoading()
        canResend = true
        DialogHelper.showConfirmDialog(
            supportFragmentManager,
            text = getString(R.string.error_otp),
            message = getText(R.string.general_error_resend_otp).toString(),
            confirmButton = getString(R.string.close_lowecase),
            object : ConfirmCancelListener {
                override fun onConfirm() {
                    //Nothing to do
                }

                override fun cancel() {
                    //Nothing to do
                }

            })
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // The toolbar up arrow takes the same path as back.
            onBackPressed()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun onConfirmClick(view: View) {
        val otp = findViewById<PinView>(ViewIds.otpPinView).text
        // The validity rules live in isOtpValid. A rejected code only puts an error on the PIN
        // view and starts nothing.
        if (PukSessionManager.getSession(this).isOtpValid(otp.toString())) {
            val nun = PukSessionManager.getSession(this).getNun(this)
            NFCActivity.launch(
                this,
                nfcLauncher,
                NfcType.LantaDexStep2Type(
                    nun.trim(), otp.toString().trim()
                )
            )
        } else {
            findViewById<PinView>(ViewIds.otpPinView).error = getString(R.string.wrong_otp)
        }
    }

    private fun onResendClick(view: View) {
        // canResend is cleared before the request, so a double tap sends only once.
        // resendRequested makes the success reply show its dialog.
        if (canResend) {
            canResend = false
            resendRequested = true
            val nun = PukSessionManager.getSession(this).getNun(this)
            startPukRecovery(nun)
          // A further resend needs both things: the link re-enabled after 30 seconds, and
          // canResend restored by a backend reply.
          startResendCountdown()
        }
    }

    /** The resend link stays off for 30 seconds after a resend. */
    private fun startResendCountdown() {
        val resend = findViewById<TextView>(ViewIds.resendOtpText)
        resend.isEnabled = false
        resend.postDelayed({ resend.isEnabled = true }, 30_000L)
    }

    fun goHome() {
        HomeActivity.start(this)
    }

    companion object RepukVerifyOtpLauncher {

        /**
         * Starts the screen with no extras; onCreate reads the card number from the PUK session.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, RepukVerifyOTPActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
