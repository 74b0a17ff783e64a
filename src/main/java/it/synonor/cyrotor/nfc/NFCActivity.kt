/*
 * Runs one NFC card operation, chosen by the NfcType in the intent extras, and turns each
 * LoginStatus from NfcLoginViewModel into screen changes, stored settings and navigation. onCreate
 * reads the mode, stores it with AppSettings.setOperation and hands the view model to
 * AppSettings.setupNfcReader. onResume enables the reader and starts a 30 second timeout, and
 * onPause disables the reader and disposes pending timers. Results reach onNfcResult through
 * stateObserver and may open a URL, show an OTP, offer a biometric PIN save or return a
 * LantaDexStatus. The shared scanning flag decides whether resuming restarts the wait.
 */
package it.synonor.cyrotor.nfc

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.hdodenhof.circleimageview.CircleImageView

import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.activation.ActivationCredentialActivity
import it.synonor.cyrotor.authentication.BiometricProposalFragment
import it.synonor.cyrotor.card.CardSuccessActivity
import it.synonor.cyrotor.help.HelpActivity
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.pin.PinActivity
import it.synonor.cyrotor.lantadex.reset_pin.PinSuccessActivity
import it.synonor.cyrotor.intro.NewIntroActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import it.synonor.cyrotor.widget.CircularProgressBar
import it.synonor.cyrotor.widget.CustomButton
import it.synonor.cyrotor.widget.CustomRippleBackground
import it.synonor.cyrotor.widget.CustomTextView
import it.synonor.cieidsdk.exceptions.CieNfcException
import it.synonor.cieidsdk.exceptions.NoCieException

import java.io.Serializable
import java.util.Arrays
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import app.certificate.isBiometricAvailable
import browser.UrlLauncher
import app.certificate.DialogHelper
import app.certificate.SessionManager
import utils.Tracker

import app.lorsanor.LoginStatus
import app.lorsanor.NfcLoginViewModel
import app.lorsanor.NfcLoginViewModelFactory

import recovery.LantaDexStatus

import logging.Logger
import config.AppSettings
import config.NfcOperation
import appflow.AppFlowError
import appflow.AppToAppHelper
import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import app.dialogs.CustomTitleCancelDialog
import app.cie.storage.SecureStorage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * Hosts the card operations listed in NfcMode in a single layout, switching views in place instead
 * of opening new screens for intermediate states. Most show methods hide and reveal the same view
 * ids, so the order in which they run decides what the user finally sees.
 */
class NFCActivity : BaseActivity() {

    /**
     * Set only by the SUCCESS_HYBRID branch of onNfcResult. onOtpContinue and the IBRIDO branch of
     * the biometric success callback read it, and reading it before that branch has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var otp: String
    /**
     * Set only by the SUCCESS_AUTHENTICATION branch. onContinueAuth and the AUTENTICAZIONE branch
     * of the biometric success callback pass it to showAuthSuccess, so both must run after that
     * result.
     */
    private lateinit var url: String
    /**
     * Built by setupBiometricPrompt. onSaveBiometric and the proposal listener read it, so that
     * setup must run first.
     */
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Starts as NONE and is replaced in onCreate from the NFC_TYPE_KEY extra. It is not changed
     * again in this class, and most branches compare its mode.
     */
    private var nfcType: NfcType = NfcType(NfcType.NfcMode.NONE)

    /**
     * True while the activity is still waiting for a card result. It starts true, so the first
     * onResume enables the reader and the timeout. Several results set it false so that a later
     * resume does not restart the wait. The timer observers from onResume and from the timeout
     * retry set it back to true before showing the timeout.
     */
    private val scanning = AtomicBoolean(true)
    /**
     * Marks that the last tag was reported as ON_TAG_DISCOVERED_NOT_CIE. A following ON_TAG_LOST
     * or IAS_ERROR then skips the tag-lost screen and records NoCieException instead. The field is
     * replaced with a new AtomicBoolean rather than set.
     */
    private var notCieFlag = AtomicBoolean(false)
    /**
     * Guards the timeout bottom sheet. getAndSet in showNfcTimeout lets only one sheet open until
     * the retry action clears the flag.
     */
    private val timeoutShown = AtomicBoolean(false)

    /**
     * Observable.timer is cold, so each subscribeWith starts its own three second countdown. That
     * countdown emits once on the main thread and is used to return to the waiting card after an
     * error.
     */
    private val shortTimer = Observable.timer(3L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
    /**
     * Works like shortTimer but waits 30 seconds. Each subscription ends in showNfcTimeout when no
     * read has finished by then.
     */
    private val longTimer = Observable.timer(30L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())

    /**
     * Holds the latest subscription to shortTimer, so onPause can dispose it and the retry does
     * not fire while the activity is paused.
     */
    private var resultObserver: DisposableObserver<Any>? = null
    /**
     * Holds the latest subscription to longTimer. It is disposed on ON_TAG_DISCOVERED, so the
     * timeout cannot interrupt a read in progress, and again in onPause.
     */
    private var waitObserver: DisposableObserver<Any>? = null
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    /**
     * Becomes true on the first status received in REGISTRAZIONE mode and is never reset. It gates
     * the registration analytics events in onNfcResult.
     */
    private var registering = false

    /**
     * Cleared in onCreate when the device has no NFC. This stops showNfcTimeout and the enable-NFC
     * dialog in onResume from appearing on top of the no-NFC warning.
     */
    private var active: Boolean = true

    /**
     * LiveData calls this on the main thread only while the activity is at least started. The
     * latest value is delivered when the activity becomes active again.
     */
    private val stateObserver: Observer<LoginStatus> = Observer { onNfcResult(it) }

    /**
     * Registered as a property initializer, so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires. ActivationCredentialActivity is launched with
     * it on ERROR_DIFFERENT_CREDENTIALS, and its result arrives in onActivityResult.
     */
    private val activationLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { activationResult ->
            onActivityResult(activationResult)
        }

    private fun onTutorialClick() {
        NewIntroActivity.start(this)
    }

    /**
     * Wired to continue_button1 only in the IBRIDO branch of showPinSaveButton, which runs after
     * otp has been set.
     */
    private fun onOtpContinue() {
        this.showOtp(this.otp)
    }

    /**
     * Hides both post-read buttons before calling showAuthSuccess, which then waits three seconds
     * and opens url.
     */
    private fun onContinueAuth() {
        this.findViewById<CustomButton>(R.id.save_pin).visibility = View.GONE
        this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.GONE
        this.showAuthSuccess(this.url)
    }

    /**
     * Cancel action of the save-biometric screen. REGISTRAZIONE goes on to CardSuccessActivity,
     * and every other mode clears the task back to HomeActivity.
     */
    private fun onCancelHome() {
        if (nfcType.nfcType == NfcType.NfcMode.REGISTRAZIONE) CardSuccessActivity.start(this) else HomeActivity.startClearTask(this)
        this.finish()
    }

    /**
     * When SecureStorage.createIv returns a non-empty array, the prompt is tied to
     * SecureStorage.cipher, so the success callback receives that cipher and stores the PIN with
     * it. Otherwise the prompt runs without a crypto object, and only when biometrics are
     * available; the callback then stores the PIN with a null cipher.
     */
    private fun onSaveBiometric() {
        val iv = SecureStorage.createIv()
        if (!Arrays.equals(iv, byteArrayOf())) {
            this.biometricPrompt.authenticate(this.promptInfo, BiometricPrompt.CryptoObject(SecureStorage.cipher))
        } else {
            if (isBiometricAvailable(this.application)) {
                this.biometricPrompt.authenticate(this.promptInfo)
            }
        }
    }

    private fun onRegistration() {
        this.resetNfcViews()
        this.showRegistrationOk()
    }

    /**
     * Builds a new callback and prompt on the main executor. The callback captures fromCardResult.
     * On success it hides the buttons, saves part of the PIN, and then either continues the card
     * flow or goes home.
     */
    private fun setupBiometricPrompt(fromCardResult: Boolean) {
        this.executor = ContextCompat.getMainExecutor(this)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Logger.debug("onAuthenticationError[errorCode : $errorCode errString : $errString]")
            }

            // Called when a biometric is read but not recognised. The prompt stays open, so only a
            // snackbar is shown.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                Logger.debug("onAuthenticationFailed")
                Snackbar.make(this@NFCActivity.findViewById<FrameLayout>(R.id.container), this@NFCActivity.getString(R.string.error_fingerprint_authentication_failed), Snackbar.LENGTH_LONG)
                    .show()
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                this@NFCActivity.findViewById<CustomButton>(R.id.continue_button1).visibility = View.GONE
                this@NFCActivity.findViewById<CustomButton>(R.id.save_pin).visibility = View.GONE
                val cryptoObject = result.cryptoObject

                // A cipher is present only when authenticate was called with a CryptoObject. In
                // that case the IV is saved next to the encrypted PIN and fingerprint use is
                // enabled. Otherwise the PIN is saved with no cipher and the fingerprint-login
                // flag is set instead.
                val cipher = cryptoObject?.cipher
                if (cipher != null) {
                    SessionManager.getInstance().saveIv(cipher.iv)
                    // substring(4, 8) keeps characters 4 to 7 of the stored PIN. For a value
                    // 12345678 the saved part is 5678, and a value shorter than eight characters
                    // throws StringIndexOutOfBoundsException.
                    SecureStorage.savePin(this@NFCActivity.application, AppSettings.getCardSerial(), AppSettings.getPin().substring(4, 8), cipher)
                    SessionManager.getInstance().setFingerprintEnabled(true)
                } else {
                    SecureStorage.savePin(this@NFCActivity.application, AppSettings.getCardSerial(), AppSettings.getPin().substring(4, 8), null)
                    SessionManager.getInstance().setFingerprintLoginEnabled(true)
                }
                Snackbar.make(this@NFCActivity.findViewById<FrameLayout>(R.id.container), this@NFCActivity.getString(R.string.fingerprint_authentication_succeeded), Snackbar.LENGTH_LONG).show()
                val prompt = this@NFCActivity.biometricPrompt
                // Dismisses the prompt explicitly before the code below navigates or changes
                // screens.
                prompt.cancelAuthentication()

                // fromCardResult is true only when coming from a successful authentication or hybrid
                // read. Then the pending URL or OTP is shown after saving; every other path
                // returns to the home screen.
                if (fromCardResult && this@NFCActivity.nfcType.nfcType == NfcType.NfcMode.AUTENTICAZIONE) {
                    this@NFCActivity.showAuthSuccess(this@NFCActivity.url)
                } else if (fromCardResult && this@NFCActivity.nfcType.nfcType == NfcType.NfcMode.IBRIDO) {
                    showOtp(this@NFCActivity.otp)
                } else {
                    this@NFCActivity.setTitleAndSubtitle("", "")
                    HomeActivity.startClearTask(this@NFCActivity)
                    this@NFCActivity.finish()
                }
            }
        }
        // The prompt is recreated for every flow so that the success callback sees the current
        // fromCardResult value.
        this.biometricPrompt = BiometricPrompt(this, this.executor, callback)
        val promptBuilder = BiometricPrompt.PromptInfo.Builder().setTitle(this.getString(R.string.title_save_fingerprint))
                .setSubtitle(this.getString(R.string.subtitle_save_fingerprint))
        // PromptInfo.Builder.build requires negative button text when device credentials are not
        // allowed, so this call must stay before build.
        promptBuilder.setNegativeButtonText(this.getString(R.string.back_save_fingerprint))
        this.promptInfo = promptBuilder.build()
    }

    /**
     * Shown from the save_pin button after a card result. Both listener paths first rebuild the
     * prompt with fromCardResult true, so the success callback can continue to the pending URL or
     * OTP.
     */
    private fun showBiometricProposal() {
        val fm = this.supportFragmentManager
        val listener = object : BiometricProposalFragment.BiometricProposalListener {
            // Skipping still builds the prompt, then shows the reset-fingerprint sheet, whose
            // actions do nothing here.
            override fun onSkipped() {
                this@NFCActivity.setupBiometricPrompt(true)
                this@NFCActivity.showResetFingerprintDialog()
            }

            override fun onAccepted() {
                this@NFCActivity.setupBiometricPrompt(true)
                // Makes the same choice as onSaveBiometric between a cipher-backed prompt and a
                // plain one.
                val iv = SecureStorage.createIv()
                val noSave = byteArrayOf()

                if (!Arrays.equals(iv, noSave)) {
                    this@NFCActivity.biometricPrompt.authenticate(this@NFCActivity.promptInfo, BiometricPrompt.CryptoObject(SecureStorage.cipher))
                } else {
                    if (isBiometricAvailable(this@NFCActivity.application)) {
                        this@NFCActivity.biometricPrompt.authenticate(this@NFCActivity.promptInfo)
                    }
                }
            }
        }
        // The request key and both flags are passed to the fragment as they stand. TAG from the
        // companion object is used as the fragment-manager tag.
        val dialog = BiometricProposalFragment.newInstance("BIOMETRIC_PROPOSAL_REQUEST_KEY", false, true)
        dialog.setListener(listener)
        dialog.show(fm, TAG)
    }

    /**
     * Switches the layout to the save-PIN screen. Without biometrics, the biometric button is
     * hidden and the title changes to its no-biometric text, leaving only cancel. The prompt is
     * built here so that a later tap on the biometric button finds it ready. An in-app review
     * request is also made each time this screen is shown.
     */
    private fun showSaveBiometric(fromCardResult: Boolean) {
        this.findViewById<LinearLayout>(R.id.ll_first_reg).visibility = View.GONE
        this.findViewById<FrameLayout>(R.id.container).visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.ll_save_btn_bio).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.save_fingerprint).visibility = View.VISIBLE
        this.findViewById<ImageView>(R.id.fingerprint_img).visibility = View.VISIBLE
        setTitleAndSubtitle("", "")
        this.findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
        this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.INVISIBLE
        if (!isBiometricAvailable(this.application)) {
            this.findViewById<Button>(R.id.biometric_button).visibility = View.INVISIBLE
            val titleTextView = this.findViewById<CustomTextView>(R.id.save_pin_title)
            val noBioString = this.getText(R.string.new_save_pin_title_no_biometric)
            titleTextView.setText(noBioString)
        } else {
            this.findViewById<Button>(R.id.biometric_button).visibility = View.VISIBLE
            val titleTextView = this.findViewById<CustomTextView>(R.id.save_pin_title)
            val saveString = this.getText(R.string.new_save_pin_title)
            titleTextView.setText(saveString)
        }
        val biometricBtn = this.findViewById<Button>(R.id.biometric_button)
        biometricBtn.setOnClickListener { this@NFCActivity.onSaveBiometric() }
        val cancelButton = this.findViewById<Button>(R.id.cancel_btn)
        cancelButton.setOnClickListener { this@NFCActivity.onCancelHome() }
        this.setupBiometricPrompt(fromCardResult)
        this.requestInAppReview()
    }

    /**
     * After a card result in IBRIDO or AUTENTICAZIONE mode, the user is offered both continue and
     * save-PIN. Every other case, including fromCardResult false, goes straight to the
     * save-biometric screen. For example, SUCCESS_CHANGE_PIN calls this with true in CAMBIO_PIN
     * mode, which falls to the else branch.
     */
    private fun showPinSaveButton(fromCardResult: Boolean) {
        this.resetNfcViews()
        val saveBtn = this.findViewById<CustomButton>(R.id.save_pin)
        saveBtn.visibility = View.VISIBLE
        this.findViewById<CustomButton>(R.id.save_pin).text = this.getString(R.string.save_pin)
        if (fromCardResult && this.nfcType.nfcType == NfcType.NfcMode.IBRIDO) {
            val continueBtn = this.findViewById<CustomButton>(R.id.continue_button1)
            continueBtn.text = this.getString(R.string.continue_authentication)
            // This listener replaces the onContinueClick listener set in onCreate, so continue now
            // leads to the OTP instead of home.
            this.findViewById<CustomButton>(R.id.continue_button1).setOnClickListener { this@NFCActivity.onOtpContinue() }
            this.showContinueButton()
        } else if (fromCardResult && this.nfcType.nfcType == NfcType.NfcMode.AUTENTICAZIONE) {
            val continueBtn = this.findViewById<CustomButton>(R.id.continue_button1)
            continueBtn.text = this.getString(R.string.continue_authentication)
            this.findViewById<CustomButton>(R.id.continue_button1).setOnClickListener { this@NFCActivity.onContinueAuth() }
            this.showContinueButton()
        } else {
            this.showSaveBiometric(fromCardResult)
        }
    }

    /**
     * Clears the titles and points save_pin at the biometric proposal. continue_button1 keeps
     * whatever listener showPinSaveButton has just set.
     */
    private fun showContinueButton() {
        setTitleAndSubtitle("", "")
        this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
        this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.INVISIBLE
        this.findViewById<CustomTextView>(R.id.save_pin_title).text = this.getText(R.string.save_pin_title)
        val saveBtn = this.findViewById<CustomButton>(R.id.save_pin)
        saveBtn.setOnClickListener { this@NFCActivity.showBiometricProposal() }
    }

    /**
     * Called only with false in this class, from onNfcCheck when biometrics are not ready. That
     * path still opens the save screen, where showSaveBiometric hides the biometric button if
     * isBiometricAvailable is false.
     */
    private fun showNfcPrompt(readingHybrid: Boolean) {
        this.findViewById<CircleImageView>(R.id.waiting_card).visibility = View.GONE
        this.findViewById<ImageView>(R.id.fingerprint_background).visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        this.findViewById<CircularProgressBar>(R.id.progressBar).visibility = View.GONE

        if (!readingHybrid) {
            this.setTitleAndSubtitle("", "")
            this.showSaveBiometric(false)
        } else {
            this.findViewById<CustomTextView>(R.id.save_pin_title).visibility = View.GONE
            this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.VISIBLE
            this.findViewById<ImageView>(R.id.nfc_animation).visibility = View.VISIBLE
            this.findViewById<LinearLayout>(R.id.ll_actions).visibility = View.VISIBLE
        }
    }

    /**
     * Replaces biometricPrompt with one whose callback keeps the default handlers of
     * AuthenticationCallback. In the flows shown, showBiometricProposal calls setupBiometricPrompt
     * before any authenticate, so this prompt is replaced before it is ever displayed.
     */
    private fun setupPromptWithResult(status: LoginStatus.StatusCode) {
        val executor = ContextCompat.getMainExecutor(this)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
        }
        this.biometricPrompt = BiometricPrompt(this, executor, callback)
    }

    /**
     * Uses the Play in-app review API. requestReviewFlow completes asynchronously, and
     * launchReviewFlow is called only when the request succeeds. The library decides whether a
     * sheet actually appears, and the completion of the flow is ignored.
     */
    private fun requestInAppReview() {
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val flow = manager.launchReviewFlow(this, task.result)
                flow.addOnCompleteListener { }
            } else {
                Logger.debug("There was some problem in launchInAppReview flow")
            }
        }
    }

    /**
     * Receives the ActivationCredentialActivity result. scanning is cleared first because this
     * callback runs before onResume, which would otherwise re-enable the reader and the timeout on
     * return.
     */
    private fun onActivityResult(activityResult: ActivityResult) {
        this.scanning.set(false)
        if (activityResult.resultCode == Activity.RESULT_OK) {
            this.onNfcCheck()
        } else {
            HomeActivity.startClearTask(this)
        }
    }

    /**
     * Reached after a registration or an activation. With a usable biometric it offers the
     * save-PIN choice; otherwise it shows the NFC prompt.
     */
    private fun onNfcCheck() {
        if (isBiometricReady()) {
            this.showPinSaveButton(false)
        } else {
            this.showNfcPrompt(false)
        }
    }

    private fun isBiometricReady(): Boolean {
        val biometricManager = BiometricManager.from(this)
        // Any other result, such as no hardware or nothing enrolled, counts as not ready.
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun isNfcEnabled(): Boolean {
        return AppSettings.isNfcEnabled(this)
    }

    /**
     * Dispatches each LoginStatus from the view model, and ignores a null status or a null
     * statusValue. Most final branches disable the NFC reader, and many also clear scanning so
     * that resuming does not restart the wait. A status code not listed below finishes the
     * activity.
     */
    private fun onNfcResult(res: LoginStatus?) {
        if (res?.statusValue != null) {
            Logger.debug("status : %s", res)

            // registering is set before the when, so even the first status of a REGISTRAZIONE run
            // counts for the analytics checks below.
            if (this.nfcType.nfcType == NfcType.NfcMode.REGISTRAZIONE) {
                this.registering = true
            }

            when (res.statusValue) {
                LoginStatus.StatusCode.SUCCESS_REGISTRATION -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("registration_successful", null, AnalyticsStatus.SUCCESS)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    Tracker.trackRegistration(true)
                    AppSettings.disableNfcReader(this)
                    this.scanning.set(false)
                    // onRegistration shows the result, and after three seconds onNfcCheck decides
                    // on the save-PIN step.
                    this.onRegistration()
                }
                LoginStatus.StatusCode.ERROR_DIFFERENT_CREDENTIALS -> {
                    // The reader and scanning are left as they are. onActivityResult clears
                    // scanning when the activation screen returns.
                    ActivationCredentialActivity.launchFromNfc(this, this.activationLauncher)
                }
                LoginStatus.StatusCode.SUCCESS_CHANGE_PIN -> {
                    Tracker.trackChangePin(true)
                    AppSettings.disableNfcReader(this)
                    this.scanning.set(false)
                    // The success screen is shown before the stored PIN is handled, so
                    // showPinSaveButton below can replace it when biometrics are ready.
                    this.showPinChanged()

                    // The saved PIN is dropped only when the stored user id equals this card
                    // serial. In that case fingerprint use is turned off, the stored IV is set to
                    // an empty array, and the new PIN becomes the current one, so a later
                    // biometric save uses the new value.
                    val currentPin = SecureStorage.getUserId(this.application)
                    if (currentPin == AppSettings.getCardSerial()) {
                        SecureStorage.deletePinFile(this.application, AppSettings.getCardSerial())
                        SessionManager.getInstance().setFingerprintEnabled(false)
                        SessionManager.getInstance().saveIv(byteArrayOf())
                        AppSettings.setPin(AppSettings.getNewPin())
                        if (this.isBiometricReady()) {
                            this.showPinSaveButton(true)
                        }
                    }
                }
                LoginStatus.StatusCode.SUCCESS_UNLOCK_CARD -> {
                    val event = AnalyticsEvent("repuk_success", null, AnalyticsStatus.SUCCESS)
                    val analytics = Analytics[this]
                    analytics.track(event)

                    AppSettings.disableNfcReader(this)
                    this.scanning.set(false)
                    this.showUnlockSuccess()

                    // Applies the same stored-PIN reset as the change-PIN branch, after the unlock
                    // success screen and PinSuccessActivity have been started.
                    val currentPin = SecureStorage.getUserId(this.application)
                    if (currentPin == AppSettings.getCardSerial()) {
                        SecureStorage.deletePinFile(this.application, AppSettings.getCardSerial())
                        SessionManager.getInstance().setFingerprintEnabled(false)
                        SessionManager.getInstance().saveIv(byteArrayOf())
                        AppSettings.setPin(AppSettings.getNewPin())
                        if (this.isBiometricReady()) {
                            this.showPinSaveButton(true)
                        }
                    }
                }
                LoginStatus.StatusCode.SUCCESS_AUTHENTICATION -> {
                    Tracker.trackAuthentication(true)
                    this.scanning.set(false)
                    AppSettings.disableNfcReader(this)
                    this.url = res.value

                    // The save offer is made only when a biometric is usable and fingerprint use
                    // is not yet on. Otherwise the URL opens after the usual three second delay,
                    // with the title rows hidden.
                    if (this.isBiometricReady() && !SessionManager.getInstance().isFingerprintEnabled()) {
                        this.setupPromptWithResult(LoginStatus.StatusCode.SUCCESS_AUTHENTICATION)
                        this.showPinSaveButton(true)
                    } else {
                        this.showAuthSuccess(this.url, true)
                    }
                }
                LoginStatus.StatusCode.ENROLLEMENT -> {
                    setTitleAndSubtitle(this.getString(R.string.rec), "")
                }
                LoginStatus.StatusCode.ON_CARD_LOGIN -> {
                    setTitleAndSubtitle(this.getString(R.string.aut), this.getString(R.string.trattieni))
                }
                LoginStatus.StatusCode.ON_TAG_DISCOVERED -> {
                    // The 30 second timer is stopped as soon as a card is in range, so a slow read
                    // is not interrupted by the timeout sheet.
                    this.waitObserver?.dispose()
                    this.notCieFlag = AtomicBoolean(false)
                    this.startNfcReading()
                }
                LoginStatus.StatusCode.ON_TAG_DISCOVERED_NOT_CIE -> {
                    // The flag is set before showNotCieCard. An ON_TAG_LOST or IAS_ERROR that
                    // follows from the same tag is then recorded as NoCieException without a
                    // second error screen.
                    this.notCieFlag = AtomicBoolean(true)
                    AppSettings.disableNfcReader(this)
                    this.showNotCieCard()
                }
                LoginStatus.StatusCode.ON_PIN_ERROR -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("partial_failure_on_registration", "pin_error", AnalyticsStatus.PARTIAL_FAILURE)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    this.scanning.set(false)
                    // res.error is passed as the number of remaining attempts that showPinError
                    // writes into the dialog text.
                    this.showPinError(res.error, false)
                    AppSettings.disableNfcReader(this)
                    FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.ON_PIN_ERROR.name, res.value))
                }
                LoginStatus.StatusCode.ON_PUK_ERROR -> {
                    this.scanning.set(false)
                    this.showPinError(res.error, true)
                    AppSettings.disableNfcReader(this)
                }
                LoginStatus.StatusCode.GENERAL_ERROR -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("partial_failure_on_registration", "general_error", AnalyticsStatus.PARTIAL_FAILURE)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    AppSettings.disableNfcReader(this)
                    // showGeneralError goes back to the waiting card after three seconds. scanning
                    // is left unchanged, so the timeout can still fire.
                    this.showGeneralError()
                    FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.GENERAL_ERROR.name, res.value))
                }
                LoginStatus.StatusCode.AUTHENTICATION_ERROR -> {
                    Tracker.trackAuthentication(false)
                    this.showAuthError()
                    AppSettings.disableNfcReader(this)
                    FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.AUTHENTICATION_ERROR.name, res.value))
                }
                LoginStatus.StatusCode.ON_CARD_NOT_REGISTERED -> {
                    AppSettings.disableNfcReader(this)
                    this.showUnknownCard()
                }
                LoginStatus.StatusCode.ON_TAG_LOST -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("partial_failure_on_registration", "on_tag_lost", AnalyticsStatus.PARTIAL_FAILURE)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    AppSettings.disableNfcReader(this)
                    // The tag-lost screen and its retry timers appear only when the tag was not
                    // flagged by ON_TAG_DISCOVERED_NOT_CIE.
                    if (!this.notCieFlag.get()) {
                        this.showTagLost()
                        FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.ON_TAG_LOST.name, res.value))
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(NoCieException())
                    }
                }
                LoginStatus.StatusCode.ON_CARD_PIN_LOCKED -> {
                    this.scanning.set(false)
                    this.showBlockedPin()
                    // A blocked PIN also deletes the stored user files through the application
                    // instance.
                    SecureStorage.deleteUserFiles(CyroTorApplication.instance)
                    AppSettings.disableNfcReader(this)
                }
                LoginStatus.StatusCode.ON_CARD_PUK_LOCKED -> {
                    this.scanning.set(false)
                    this.showBlockedPuk()
                    AppSettings.disableNfcReader(this)
                }
                LoginStatus.StatusCode.CERTIFICATE_EXPIRED -> {
                    this.scanning.set(false)
                    AppSettings.disableNfcReader(this)
                    this.showCertExpired()
                }
                LoginStatus.StatusCode.CERTIFICATE_REVOKED -> {
                    this.scanning.set(false)
                    AppSettings.disableNfcReader(this)
                    this.showCertRevoked()
                }
                LoginStatus.StatusCode.SSL_ERROR -> {
                    // An SSL failure is tracked with res.value and then handled like a general
                    // error, including the automatic retry.
                    AppSettings.disableNfcReader(this)
                    Tracker.trackSslError(res.value)
                    this.showGeneralError()
                }
                LoginStatus.StatusCode.ON_NO_INTERNET_CONNECTION -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("partial_failure_on_registration", "no_internet_connection", AnalyticsStatus.PARTIAL_FAILURE)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    // The progress and ripple are stopped so the screen does not look as if a read
                    // is still running behind the dialog.
                    this.findViewById<CircularProgressBar>(R.id.progressBar).resetProgress()
                    if (this.findViewById<CustomRippleBackground>(R.id.waiting_rb).isRunning) {
                        this.findViewById<CustomRippleBackground>(R.id.waiting_rb).stopRipple()
                    }

                    if (!this.isFinishing) {
                        val fm = this.supportFragmentManager
                        DialogHelper.showEnableInternetDialog(
                            fm,
                            object : CustomTitleCancelDialog.ConfirmCancelListener {
                                override fun onConfirm() {
                                    // The action string is the value of Settings.ACTION_SETTINGS,
                                    // which opens the main system settings. Cancelling re-enables
                                    // the reader through showWaitingCard.
                                    this@NFCActivity.startActivity(Intent("android.settings.SETTINGS"))
                                }

                                override fun cancel() {
                                    this@NFCActivity.showWaitingCard()
                                }
                            }
                        )
                    }
                }
                LoginStatus.StatusCode.SUCCESS_HYBRID -> {
                    Tracker.trackHybrid(true)
                    this.scanning.set(false)
                    AppSettings.disableNfcReader(this)
                    this.otp = res.value

                    // Works like SUCCESS_AUTHENTICATION, but the pending value is the OTP and the
                    // fallback is showOtp.
                    if (this.isBiometricReady() && !SessionManager.getInstance().isFingerprintEnabled()) {
                        this.setupPromptWithResult(LoginStatus.StatusCode.SUCCESS_HYBRID)
                        this.showPinSaveButton(true)
                    } else {
                        this.showOtp(this.otp, true)
                    }
                }
                LoginStatus.StatusCode.HYBRID_ERROR -> {
                    Tracker.trackHybrid(false)
                    AppSettings.disableNfcReader(this)
                    this.showHybridError(res.value)
                    FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.HYBRID_ERROR.name, res.value))
                }
                LoginStatus.StatusCode.ON_PIN_INPUT_ERROR -> {
                    Tracker.trackPinInputError()
                    AppSettings.disableNfcReader(this)
                    this.showErrorColors()
                    val button = this.getString(R.string.error_get_pin_button_text)
                    val title = this.getString(R.string.error_get_pin_button_title)
                    val subtitle = this.getString(R.string.error_get_pin_button_subtitle)
                    // The sheet's first action wipes the user files, turns off fingerprint and
                    // biometric use, clears the stored IV and the saved-PIN flag, and sets the
                    // attempt counter to -1. It then closes the activity. The other two actions do
                    // nothing.
                    DialogHelper.showBottomSheetOneButton(this, button, title, subtitle, object : DialogHelper.BottomSheetListener {
                        override fun onFirstAction() {
                            SecureStorage.deleteUserFiles(this@NFCActivity.application)
                            SessionManager.getInstance().setFingerprintEnabled(false)
                            SessionManager.getInstance().saveIv(byteArrayOf())
                            AppSettings.setPinSaved(false)
                            AppSettings.setBiometricEnabled(false)
                            AppSettings.setPinAttempts(-1)
                            this@NFCActivity.finish()
                        }

                        override fun onSecondAction() {
                        }

                        override fun onThirdAction() {
                        }
                    })
                }
                LoginStatus.StatusCode.IAS_ERROR -> {
                    Tracker.trackIasError(res.value)
                    AppSettings.disableNfcReader(this)

                    // Handled like ON_TAG_LOST, except that the IAS error is tracked with
                    // res.value first.
                    if (!this.notCieFlag.get()) {
                        this.showTagLost()
                        FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.IAS_ERROR.name, res.value))
                    } else {
                        FirebaseCrashlytics.getInstance().recordException(NoCieException())
                    }
                }
                // Each PUK step result is returned to the caller with RESULT_OK, including the
                // error ones. The caller must read the LantaDexStatus extra to tell success
                // from failure.
                LoginStatus.StatusCode.SUCCESS_PUK_STEP_1 -> {
                    AppSettings.disableNfcReader(this)
                    val pukStatus = LantaDexStatus(LantaDexStatus.PukStepStatus.SUCCESS_STEP_1, res.value)
                    val intent = Intent()
                    intent.putExtra("LantaDexStatus", pukStatus)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                LoginStatus.StatusCode.ERROR_PUK_STEP_1 -> {
                    AppSettings.disableNfcReader(this)
                    val pukStatus = LantaDexStatus(LantaDexStatus.PukStepStatus.ERROR_STEP_1, res.value)
                    val intent = Intent()
                    intent.putExtra("LantaDexStatus", pukStatus)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                LoginStatus.StatusCode.SUCCESS_PUK_STEP_2 -> {
                    AppSettings.disableNfcReader(this)
                    val pukStatus = LantaDexStatus(LantaDexStatus.PukStepStatus.SUCCESS_STEP_2, res.value)
                    val intent = Intent()
                    intent.putExtra("LantaDexStatus", pukStatus)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                LoginStatus.StatusCode.ERROR_PUK_STEP_2 -> {
                    AppSettings.disableNfcReader(this)
                    val pukStatus = LantaDexStatus(LantaDexStatus.PukStepStatus.ERROR_STEP_2, res.value)
                    val intent = Intent()
                    intent.putExtra("LantaDexStatus", pukStatus)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                LoginStatus.StatusCode.ERROR_PUK_STEP_2_CLOSED -> {
                    AppSettings.disableNfcReader(this)
                    val pukStatus = LantaDexStatus(LantaDexStatus.PukStepStatus.ERROR_STEP_2_CLOSED, res.value)
                    val intent = Intent()
                    intent.putExtra("LantaDexStatus", pukStatus)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                LoginStatus.StatusCode.NO_EXTENDED_APDU -> {
                    if (this.registering) {
                        val event = AnalyticsEvent("partial_failure_on_registration", "no_extended_apdu", AnalyticsStatus.PARTIAL_FAILURE)
                        val analytics = Analytics[this.applicationContext]
                        analytics.track(event)
                    }

                    Logger.debug("*** NO_EXTENDED_APDU ***")
                    Tracker.trackNoExtendedApdu()
                    FirebaseCrashlytics.getInstance().recordException(CieNfcException(LoginStatus.StatusCode.NO_EXTENDED_APDU.name, res.value))

                    // The warning dialog is shown only while SessionManager reports it as not yet
                    // shown. Its listener takes no action.
                    if (!SessionManager.getInstance().isNoExtendedApduWarningShown()) {
                        val fm = this.supportFragmentManager
                        DialogHelper.showExtendedApduDialog(fm, object : CustomTitleCancelDialog.ConfirmCancelListener {
                            override fun onConfirm() {
                            }

                            override fun cancel() {
                            }
                        })
                    }
                }
                else -> {
                    // Any other status code closes the activity without setting a result.
                    this.finish()
                }
            }
        }
    }

    /**
     * Shows the success look, then posts openUrl on the main looper after 3000 ms. The posted call
     * is not tied to the lifecycle, so it runs even if the activity is paused during that time.
     */
    private fun openUrlDelayed(url: String) {
        this.findViewById<ImageView>(R.id.fingerprint_background).visibility = View.VISIBLE
        this.findViewById<CircleImageView>(R.id.waiting_card).setBorderColor(getColor(R.color.totalWhiteColor))
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        setTitleAndSubtitle(getString(R.string.aut_ok), "")
        Handler(Looper.getMainLooper()).postDelayed({ openUrl(url) }, 3000L)
    }

    /**
     * In an app-to-app flow, the URL is handed back through AppToAppHelper; otherwise UrlLauncher
     * opens it. closeActivity runs only when no ActivityNotFoundException is thrown. If one is
     * thrown, the error is logged and the activity stays on the success screen.
     */
    private fun openUrl(url: String) {
        try {
            if (AppSettings.isAppToAppFlow()) {
                AppToAppHelper.sendUrl(this, url)
            } else {
                UrlLauncher.open(this, url)
            }
            this.closeActivity()
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
        }
    }

    /**
     * Restores the default colours that showErrorColors changed. It is called whenever the
     * waiting, reading or success screen is shown again.
     */
    private fun resetTextColors() {
        this.findViewById<CustomTextView>(R.id.save_pin_title).setTextColor(getColor(R.color.almostBlackColor))
        this.findViewById<CustomTextView>(R.id.subtitle).setTextColor(getColor(R.color.almostBlackColor))
        this.findViewById<CircleImageView>(R.id.waiting_card).setBorderColor(getColor(R.color.primaryColor))
    }

    /**
     * Stops the progress and ripple and paints the card image, border and subtitle red. The error
     * screens call it before showing their own text.
     */
    private fun showErrorColors() {
        this.findViewById<CircularProgressBar>(R.id.progressBar).resetProgress()
        val ripple = this.findViewById<CustomRippleBackground>(R.id.waiting_rb)
        if (ripple.isRunning) {
            ripple.stopRipple()
        }
        val card = this.findViewById<CircleImageView>(R.id.waiting_card)
        card.setImageResource(R.drawable.card_error)
        card.setBorderColor(getColor(R.color.redColor))
        this.findViewById<CustomTextView>(R.id.subtitle).setTextColor(getColor(R.color.redColor))
    }

    /**
     * All three actions are empty, so the sheet only informs the user.
     */
    private fun showResetFingerprintDialog() {
        val button = getString(R.string.reset_fingerprint_button_text)
        val title = getString(R.string.reset_fingerprint_title_text)
        val subtitle = getString(R.string.reset_fingerprint_subtitle_text)
        DialogHelper.showBottomSheetOneButton(this, button, title, subtitle, object : DialogHelper.BottomSheetListener {
            override fun onFirstAction() {
            }

            override fun onSecondAction() {
            }

            override fun onThirdAction() {
            }
        })
    }

    /**
     * Runs from a 30 second timer. It acts only while active and scanning are both true, so a
     * result that cleared scanning, or a device without NFC, suppresses it. timeoutShown then
     * blocks a second sheet while one is open. For example, if the timers from onResume and
     * showTagLost both fire, only the first opens the sheet.
     */
    private fun showNfcTimeout() {
        if (active && scanning.get()) {
            showErrorColors()
            if (!isFinishing && !timeoutShown.getAndSet(true)) {
                DialogHelper.showBottomSheetThreeButtons(
                    this,
                    getString(R.string.riprova),
                    getString(R.string.richiedi_assistenza),
                    getString(R.string.annulla),
                    getString(R.string.timeout_nfc_title),
                    getString(R.string.timeout_nfc_subtitle),
                    object : DialogHelper.BottomSheetListener {
                        // In REGISTRAZIONE this action logs a failure event, then finishes the
                        // activity and starts HelpActivity.
                        override fun onSecondAction() {
                            if (this@NFCActivity.nfcType.nfcType == NfcType.NfcMode.REGISTRAZIONE) {
                                val event = AnalyticsEvent("failure_on_registration", null, AnalyticsStatus.FAILURE)
                                Analytics[this@NFCActivity.applicationContext].track(event)
                            }
                            this@NFCActivity.finish()
                            HelpActivity.start(this@NFCActivity)
                        }

                        @SuppressLint("CheckResult")
                        override fun onFirstAction() {
                            this@NFCActivity.timeoutShown.set(false)
                            this@NFCActivity.showWaitingCard()
                            val observer = object : DisposableObserver<Any>() {
                                override fun onNext(o: Any) {
                                    this@NFCActivity.scanning.set(true)
                                    this@NFCActivity.showNfcTimeout()
                                }

                                override fun onComplete() {}

                                override fun onError(e: Throwable) {}
                            }
                            this@NFCActivity.waitObserver = observer
                            this@NFCActivity.longTimer.subscribeWith(observer)
                        }

                        // Logs the same failure event in REGISTRAZIONE, then closes the activity.
                        override fun onThirdAction() {
                            if (this@NFCActivity.nfcType.nfcType == NfcType.NfcMode.REGISTRAZIONE) {
                                val event = AnalyticsEvent("failure_on_registration", null, AnalyticsStatus.FAILURE)
                                Analytics[this@NFCActivity.applicationContext].track(event)
                            }
                            this@NFCActivity.finish()
                        }
                    }
                )
            }
        }
    }

    /**
     * Shows the error for three seconds before onCertificateExpired passes the error on.
     */
    private fun showCertExpired() {
        setTitleAndSubtitle(getString(R.string.certification_expired), "")
        showErrorColors()
        Handler(Looper.getMainLooper()).postDelayed({ onCertificateExpired() }, 3000L)
    }

    /**
     * The error page URL is the base from getTestIdpUrl or getIdpUrl, followed by the errorcode
     * path with the expired-certificate code and the current conversation id. In an app-to-app
     * flow the URL is not used, and AUTHENTICATION_ERROR is sent back instead. As in openUrl, the
     * activity closes only when no ActivityNotFoundException occurs.
     */
    private fun onCertificateExpired() {
        val errorUrl = (if (AppSettings.isTestEnvironment()) AppSettings.getTestIdpUrl() else AppSettings.getIdpUrl()) +
                "/idp/errorcode.jsp?err=SSLV3_ALERT_CERTIFICATE_EXPIRED&conversation=" + AppSettings.getConversationId()
        try {
            if (AppSettings.isAppToAppFlow()) {
                AppToAppHelper.sendError(this, AppFlowError.AUTHENTICATION_ERROR)
            } else {
                UrlLauncher.open(this, errorUrl)
            }
            this.closeActivity()
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
        }
    }

    /**
     * Hides the card image and the fingerprint background, then shows the OTP formatted into the
     * title_otp string with subtitle_otp below it.
     */
    private fun showOtpCode(otp: String) {
        this.findViewById<ImageView>(R.id.fingerprint_background).visibility = View.GONE
        this.findViewById<CircleImageView>(R.id.waiting_card).visibility = View.GONE
        this.findViewById<CustomTextView>(R.id.otp_text).visibility = View.VISIBLE
        this.findViewById<CustomTextView>(R.id.otp_text).text = getString(R.string.title_otp, otp)
        this.findViewById<CircleImageView>(R.id.waiting_card).setBorderColor(getColor(R.color.totalWhiteColor))
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        setTitleAndSubtitle("", getString(R.string.subtitle_otp))
    }

    private fun showCertRevoked() {
        setTitleAndSubtitle(getString(R.string.certification_revoked), "")
        showErrorColors()
        Handler(Looper.getMainLooper()).postDelayed({ onCertificateRevoked() }, 3000L)
    }

    /**
     * Works like onCertificateExpired, but uses the revoked-certificate code in the error URL.
     */
    private fun onCertificateRevoked() {
        val errorUrl = (if (AppSettings.isTestEnvironment()) AppSettings.getTestIdpUrl() else AppSettings.getIdpUrl()) +
                "/idp/errorcode.jsp?err=SSLV3_ALERT_CERTIFICATE_REVOKED&conversation=" + AppSettings.getConversationId()
        try {
            if (AppSettings.isAppToAppFlow()) {
                AppToAppHelper.sendError(this, AppFlowError.AUTHENTICATION_ERROR)
            } else {
                UrlLauncher.open(this, errorUrl)
            }
            this.closeActivity()
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
        }
    }

    /**
     * After three seconds, onNfcCheck moves on to the save-PIN step.
     */
    private fun showRegistrationOk() {
        this.findViewById<CustomTextView>(R.id.result_title).setText(R.string.rec_ok)
        setTitleAndSubtitle(getString(R.string.allontana_carta), "")
        this.findViewById<CustomTextView>(R.id.subtitle).visibility = View.GONE
        Handler(Looper.getMainLooper()).postDelayed({ onNfcCheck() }, 3000L)
    }

    /**
     * Runs three seconds after showAuthError. Outside an app-to-app flow it only closes the
     * activity.
     */
    private fun closeAfterAuthError() {
        try {
            if (AppSettings.isAppToAppFlow()) {
                AppToAppHelper.sendError(this, AppFlowError.AUTHENTICATION_ERROR)
            }
            this.closeActivity()
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
        }
    }

    /**
     * The sheet's actions are empty, and the reader stays disabled from the ON_CARD_NOT_REGISTERED
     * branch.
     */
    private fun showUnknownCard() {
        showErrorColors()
        if (!isFinishing) {
            val button = getString(R.string.annulla)
            val title = getString(R.string.carta_sconosciuta_title)
            val subtitle = getString(R.string.carta_sconosciuta_subtitle)
            DialogHelper.showBottomSheetOneButton(this, button, title, subtitle, object : DialogHelper.BottomSheetListener {
                override fun onFirstAction() {
                }

                override fun onSecondAction() {
                }

                override fun onThirdAction() {
                }
            })
        }
    }

    /**
     * Only the first action brings the waiting card back and re-enables the reader, which the
     * ON_TAG_DISCOVERED_NOT_CIE branch had disabled.
     */
    private fun showNotCieCard() {
        showErrorColors()
        if (!isFinishing) {
            val button = getString(R.string.annulla)
            val title = getString(R.string.carta_non_cie_title)
            val subtitle = getString(R.string.carta_non_cie_subtitle)
            DialogHelper.showBottomSheetOneButton(this, button, title, subtitle, object : DialogHelper.BottomSheetListener {
                override fun onSecondAction() {}

                override fun onFirstAction() {
                    this@NFCActivity.showWaitingCard()
                }

                override fun onThirdAction() {}
            })
        }
    }

    /**
     * fromBiometric is true only on the direct SUCCESS_HYBRID path, where the title rows are
     * hidden. The close button ends the flow through onHybridClose.
     */
    private fun showOtp(otp: String, fromBiometric: Boolean = false) {
        resetNfcViews()
        if (fromBiometric) {
            this.findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
            this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.INVISIBLE
        }
        this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.GONE
        this.findViewById<CustomButton>(R.id.save_pin).visibility = View.GONE
        this.findViewById<CustomTextView>(R.id.result_title).text = getString(R.string.hybrid_ok_title)
        this.findViewById<CustomButton>(R.id.close_button).visibility = View.VISIBLE
        this.findViewById<CustomButton>(R.id.close_button).setOnClickListener { onHybridClose() }
        showOtpCode(otp)
    }

    /**
     * Unlike onCancelHome, this starts home without clearing the task.
     */
    private fun onHybridClose() {
        this.finish()
        HomeActivity.start(this)
    }

    /**
     * Shown from onResume for the two manufacturers named there until the warning is accepted.
     * Accepting stores that choice, so later resumes skip the dialog. It then calls
     * showWaitingCard, which enables the reader without starting the 30 second timer.
     */
    private fun showXiaomiDialog(context: Context) {
        showErrorColors()
        val button = getString(R.string.xiaomi_dialog_button)
        val title = getString(R.string.xiaomi_dialog_title)
        val subtitle = getString(R.string.xiaomi_dialog_subtitle)
        DialogHelper.showBottomSheetOneButton(context, button, title, subtitle, object : DialogHelper.BottomSheetListener {
            override fun onFirstAction() {
                SessionManager.getInstance().setManufacturerWarningAccepted(true)
                this@NFCActivity.showWaitingCard()
            }

            override fun onSecondAction() {
            }

            override fun onThirdAction() {
            }
        })
    }

    private fun onContinueClick() {
        HomeActivity.start(this)
        this.finish()
    }

    private fun onCloseClick() {
        this.finish()
    }

    /**
     * Writes into save_pin_title and subtitle. Passing empty strings is how most screens clear
     * them.
     */
    fun setTitleAndSubtitle(titolo: String, sottotitolo: String) {
        this.findViewById<CustomTextView>(R.id.save_pin_title).text = titolo
        this.findViewById<CustomTextView>(R.id.subtitle).text = sottotitolo
    }

    /**
     * Shown from onCreate when the device has no NFC. Both buttons start HomeActivity without
     * finishing this activity.
     */
    fun showNfcWarning() {
        val fm = supportFragmentManager
        val title = getString(R.string.certify_device_title)
        val message = getString(R.string.no_nfc_warnig_complete)
        val ok = getString(android.R.string.ok)
        DialogHelper.showConfirmDialog(fm, title, message, ok, object : CustomTitleCancelDialog.ConfirmCancelListener {
            override fun onConfirm() {
                this@NFCActivity.goHome()
            }

            override fun cancel() {
                this@NFCActivity.goHome()
            }
        })
    }

    /**
     * Every retry path comes back here. It restores the colours, shows the waiting card and hint,
     * and starts the ripple. It then re-enables the NFC reader that the error branches disabled.
     * Any Throwable is logged rather than rethrown.
     */
    fun showWaitingCard() {
        try {
            resetTextColors()
            val card = this.findViewById<CircleImageView>(R.id.waiting_card)
            card.setImageResource(R.drawable.card_waiting)
            card.setBorderColor(getColor(R.color.lightGrayColor))
            this.findViewById<LinearLayout>(R.id.lll).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.title).setText(R.string.hold_card_2)
            this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.VISIBLE
            this.findViewById<TextView>(R.id.tv_nfc_waiting).setText(R.string.subtitle_nfc_waiting)
            val ripple = this.findViewById<CustomRippleBackground>(R.id.waiting_rb)
            if (!ripple.isRunning) {
                ripple.startRipple()
            }
            setTitleAndSubtitle("", "")
            AppSettings.enableNfcReader(this)
        } catch (e: Throwable) {
            Logger.error(e)
        }
    }

    /**
     * First step of the success screens. It marks the progress complete, stops the ripple, shows
     * the fingerprint background and sets the allontana_carta title.
     */
    fun resetNfcViews() {
        this.findViewById<CircularProgressBar>(R.id.progressBar).completeProgress()
        val ripple = this.findViewById<CustomRippleBackground>(R.id.waiting_rb)
        if (ripple.isRunning) {
            ripple.stopRipple()
        }
        this.findViewById<ImageView>(R.id.fingerprint_background).visibility = View.VISIBLE
        this.findViewById<CircleImageView>(R.id.waiting_card).setBorderColor(getColor(R.color.totalWhiteColor))
        this.findViewById<CircularProgressBar>(R.id.progressBar).visibility = View.GONE
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        setTitleAndSubtitle(getString(R.string.allontana_carta), "")
        resetTextColors()
    }

    /**
     * After three seconds, closeAfterAuthError closes the activity, first sending
     * AUTHENTICATION_ERROR in an app-to-app flow.
     */
    fun showAuthError() {
        showErrorColors()
        setTitleAndSubtitle(getString(R.string.auth_error), getString(R.string.auth_error_msg))
        Handler(Looper.getMainLooper()).postDelayed({ closeAfterAuthError() }, 3000L)
    }

    /**
     * The second action finishes and opens UnlockChangePinActivity in UNLOCK_CARD mode. The third
     * action only finishes, and the first does nothing.
     */
    fun showBlockedPin() {
        showErrorColors()
        setTitleAndSubtitle(getString(R.string.card_locked_pin_title), getString(R.string.card_locked_pin_info))
        if (!isFinishing) {
            DialogHelper.showBottomSheetTwoButtons(
                this,
                getString(R.string.sblocca_adesso),
                getString(R.string.annulla),
                getString(R.string.carta_bloccata_title),
                getString(R.string.carta_bloccata_subtitle),
                object : DialogHelper.BottomSheetListener {
                    override fun onSecondAction() {
                        this@NFCActivity.finish()
                        UnlockChangePinActivity.start(this@NFCActivity, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
                    }

                    override fun onFirstAction() {}

                    override fun onThirdAction() {
                        this@NFCActivity.finish()
                    }
                }
            )
        }
    }

    /**
     * The second action finishes and opens HelpActivity. The third action only finishes, and the
     * first does nothing.
     */
    fun showBlockedPuk() {
        showErrorColors()
        setTitleAndSubtitle(getString(R.string.card_locked_puk_title), getString(R.string.card_locked_puk_info))
        if (!isFinishing) {
            DialogHelper.showBottomSheetTwoButtons(
                this,
                getString(R.string.richiedi_assistenza),
                getString(R.string.annulla),
                getString(R.string.card_locked_puk_title),
                getString(R.string.card_locked_puk_info),
                object : DialogHelper.BottomSheetListener {
                    override fun onSecondAction() {
                        this@NFCActivity.finish()
                        HelpActivity.start(this@NFCActivity)
                    }

                    override fun onFirstAction() {}

                    override fun onThirdAction() {
                        this@NFCActivity.finish()
                    }
                }
            )
        }
    }

    /**
     * attempts picks the text. A value of 1 selects the singular string, and any other value is
     * formatted into the plural one. For example, attempts 2 gives pin_errato_subtitle with 2, or
     * puk_errato_subtitle with 2 when isPuk is true. The hint shows pin_8 in REGISTRAZIONE and
     * pin_4 in AUTENTICAZIONE; other modes keep its previous text but still make it visible.
     */
    fun showPinError(attempts: Int, isPuk: Boolean) {
        this.findViewById<CircularProgressBar>(R.id.progressBar).resetProgress()
        val ripple = this.findViewById<CustomRippleBackground>(R.id.waiting_rb)
        if (ripple.isRunning) {
            ripple.stopRipple()
        }
        this.findViewById<CircleImageView>(R.id.waiting_card).visibility = View.GONE
        this.findViewById<CircleImageView>(R.id.waiting_card).setBorderColor(getColor(R.color.redColor))
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        when (nfcType.nfcType) {
            NfcType.NfcMode.REGISTRAZIONE -> {
                this.findViewById<CustomTextView>(R.id.pin_hint).text = getText(R.string.pin_8)
            }
            NfcType.NfcMode.AUTENTICAZIONE -> {
                this.findViewById<CustomTextView>(R.id.pin_hint).text = getText(R.string.pin_4)
            }
            else -> {
            }
        }
        this.findViewById<CustomTextView>(R.id.pin_hint).visibility = View.VISIBLE
        if (!isFinishing) {
            val button = if (isPuk) getString(R.string.ripeti_puk) else getString(R.string.ripeti_pin)
            val cancel = getString(R.string.annulla)
            val title = if (isPuk) getString(R.string.puk_errato_title) else getString(R.string.pin_errato_title)
            val subtitle = if (!isPuk) {
                if (attempts == 1) {
                    String.format(getString(R.string.pin_errato_subtitle_uno), 1)
                } else {
                    String.format(getString(R.string.pin_errato_subtitle), attempts)
                }
            } else if (attempts == 1) {
                String.format(getString(R.string.puk_errato_subtitle_uno), 1)
            } else {
                String.format(getString(R.string.puk_errato_subtitle), attempts)
            }
            DialogHelper.showBottomSheetTwoButtons(this, button, cancel, title, subtitle, object : DialogHelper.BottomSheetListener {
                // Restarts input for the current mode: PinActivity for the PIN modes, and
                // UnlockChangePinActivity for change and unlock. Any other mode only finishes
                // again.
                override fun onSecondAction() {
                    this@NFCActivity.finish()
                    when (this@NFCActivity.nfcType.nfcType) {
                        NfcType.NfcMode.AUTENTICAZIONE,
                        NfcType.NfcMode.REGISTRAZIONE,
                        NfcType.NfcMode.IBRIDO -> PinActivity.start(this@NFCActivity)
                        NfcType.NfcMode.CAMBIO_PIN -> UnlockChangePinActivity.start(this@NFCActivity, UnlockChangePinActivity.HandleCardType.CHANGE_PIN)
                        NfcType.NfcMode.SBLOCCA_CARTA -> UnlockChangePinActivity.start(this@NFCActivity, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
                        else -> this@NFCActivity.finish()
                    }
                }

                // In AUTENTICAZIONE, the caller app is told of the failure in an app-to-app flow
                // and closeActivity is used. Other modes only finish.
                override fun onFirstAction() {
                    when (this@NFCActivity.nfcType.nfcType) {
                        NfcType.NfcMode.AUTENTICAZIONE -> {
                            if (AppSettings.isAppToAppFlow()) {
                                AppToAppHelper.sendError(this@NFCActivity, AppFlowError.AUTHENTICATION_ERROR)
                            }
                            this@NFCActivity.closeActivity()
                        }
                        else -> this@NFCActivity.finish()
                    }
                }

                override fun onThirdAction() {}
            })
        }
    }

    /**
     * The retry observer is kept in resultObserver so onPause can dispose it. scanning is not
     * changed, so a running 30 second timer may still show the timeout.
     */
    fun showGeneralError() {
        showErrorColors()
        setTitleAndSubtitle(getString(R.string.general_error), getString(R.string.riavvicina))
        val observer = object : DisposableObserver<Any>() {
            override fun onComplete() {}

            override fun onNext(o: Any) {
                this@NFCActivity.showWaitingCard()
            }

            override fun onError(e: Throwable) {}
        }
        resultObserver = observer
        shortTimer.subscribeWith(observer)
    }

    /**
     * serverMessage comes from res.value and is shown as the subtitle without changes. No retry is
     * scheduled; only the close button leaves.
     */
    fun showHybridError(serverMessage: String) {
        showErrorColors()
        setTitleAndSubtitle(getString(R.string.auth_error), serverMessage)
        this.findViewById<CustomButton>(R.id.close_button).visibility = View.VISIBLE
        this.findViewById<CustomButton>(R.id.close_button).setOnClickListener { onCloseClick() }
    }

    /**
     * Switches to the reading look once a tag is discovered. The when sets titles for each mode,
     * and NONE, which has no reading text, finishes the activity.
     */
    fun startNfcReading() {
        val ripple: CustomRippleBackground? = this.findViewById(R.id.waiting_rb)
        if (ripple != null) {
            if (ripple.isRunning) {
                ripple.stopRipple()
            }
        }
        this.findViewById<CircularProgressBar>(R.id.progressBar).startAnimation()
        val card = this.findViewById<CircleImageView>(R.id.waiting_card)
        card.setImageResource(R.drawable.card_reading)
        card.setBorderColor(getColor(R.color.lightGrayColor))
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.INVISIBLE
        resetTextColors()
        this.findViewById<TextView>(R.id.title).setText(R.string.reading_nfc)
        this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_nfc_waiting).setText(R.string.trattieni_repuk_1_2)
        when (nfcType.nfcType) {
            NfcType.NfcMode.CAMBIO_PIN -> setTitleAndSubtitle("", "")
            NfcType.NfcMode.SBLOCCA_CARTA -> setTitleAndSubtitle("", "")
            NfcType.NfcMode.REGISTRAZIONE -> {
                this.findViewById<TextView>(R.id.title).setText(R.string.registra_carta_in_corso_title)
                setTitleAndSubtitle("", "")
            }
            NfcType.NfcMode.AUTENTICAZIONE,
            NfcType.NfcMode.IBRIDO -> {
                setTitleAndSubtitle(getString(R.string.aut), getString(R.string.trattieni))
            }
            NfcType.NfcMode.RECUPERO_PUK_STEP_1 -> {
                setTitleAndSubtitle(getString(R.string.puk_wait), getString(R.string.puk_wait))
                this.findViewById<TextView>(R.id.tv_nfc_waiting).setText(R.string.trattieni_repuk_1_2)
            }
            NfcType.NfcMode.RECUPERO_PUK_STEP_2 -> {
                setTitleAndSubtitle(getString(R.string.puk_wait), getString(R.string.puk_wait))
                this.findViewById<TextView>(R.id.tv_nfc_waiting).setText(R.string.trattieni_repuk_1_2)
            }
            else -> finish()
        }
    }

    /**
     * fromBiometric hides the title rows when the URL opens straight after a read. Calls from the
     * biometric callback or the continue button leave it false.
     */
    fun showAuthSuccess(url: String, fromBiometric: Boolean = false) {
        resetNfcViews()
        if (fromBiometric) {
            this.findViewById<TextView>(R.id.title).visibility = View.INVISIBLE
            this.findViewById<TextView>(R.id.tv_nfc_waiting).visibility = View.INVISIBLE
        }
        this.findViewById<CustomTextView>(R.id.result_title).setText(R.string.aut_ok)
        this.findViewById<CustomTextView>(R.id.subtitle).visibility = View.GONE
        openUrlDelayed(url)
    }

    /**
     * continue_button1 keeps the listener set in onCreate unless showPinSaveButton rewires it
     * afterwards.
     */
    fun showPinChanged() {
        resetNfcViews()
        this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.VISIBLE
        this.findViewById<CustomTextView>(R.id.result_title).setText(R.string.cambio_pin_ok)
    }

    /**
     * super.onBackPressed already finishes the activity, and the mode then decides what follows.
     * AUTENTICAZIONE reports an error in an app-to-app flow and calls closeActivity. Every other
     * mode clears the task back to HomeActivity.
     */
    override fun onBackPressed() {
        Logger.info("onBackPressed")
        super.onBackPressed()
        if (nfcType.nfcType == NfcType.NfcMode.AUTENTICAZIONE) {
            if (AppSettings.isAppToAppFlow()) {
                AppToAppHelper.sendError(this, AppFlowError.AUTHENTICATION_ERROR)
            }
            closeActivity()
        } else {
            finish()
            HomeActivity.startClearTask(this)
        }
    }

    /**
     * Order matters here: the mode must be read from the extras before the view model factory
     * receives it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nfc)
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.getSerializable("NFC_TYPE_KEY") != null) {
                this.nfcType = intent.extras!!.getSerializable("NFC_TYPE_KEY") as NfcType
            } else {
                // finish does not stop onCreate. The rest still runs with nfcType at its NONE
                // default, which the when below also routes home.
                finish()
                HomeActivity.start(this)
            }
        } else {
            finish()
            HomeActivity.start(this)
        }
        AppSettings.initNfc(this)
        // Every mode branch below assigns a string id, so the starting value 0 is always replaced
        // before setText.
        var title = 0
        // Without NFC hardware, active is cleared so that onResume and showNfcTimeout show nothing
        // over the warning.
        if (!AppSettings.hasNfc(this)) {
            active = false
            showNfcWarning()
        }
        val factory = NfcLoginViewModelFactory(application, this.nfcType)
        val viewModel = ViewModelProvider(this, factory).get(NfcLoginViewModel::class.java)
        // Observing with this activity as owner ties delivery to its lifecycle, and LiveData
        // removes the observer when the activity is destroyed.
        viewModel.statusLiveData.observe(this, stateObserver)
        this.findViewById<CustomButton>(R.id.continue_button1).setOnClickListener { onContinueClick() }
        this.findViewById<LinearLayout>(R.id.puk_step_layout).visibility = View.GONE
        when (this.nfcType.nfcType) {
            NfcType.NfcMode.CAMBIO_PIN -> {
                title = R.string.cambio_pin
                AppSettings.setOperation(NfcOperation.CAMBIO_PIN)
            }
            NfcType.NfcMode.SBLOCCA_CARTA -> {
                title = R.string.sblocco_carta
                AppSettings.setOperation(NfcOperation.SBLOCCA_CARTA)
            }
            NfcType.NfcMode.REGISTRAZIONE -> {
                title = R.string.registra_carta
                AppSettings.setOperation(NfcOperation.REGISTRAZIONE)
            }
            NfcType.NfcMode.AUTENTICAZIONE -> {
                AppSettings.setOperation(NfcOperation.AUTENTICAZIONE)
                title = R.string.autenticazione
            }
            NfcType.NfcMode.IBRIDO -> {
                AppSettings.setOperation(NfcOperation.IBRIDO)
                title = R.string.autenticazione
            }
            // Only step one shows the puk step layout; both PUK steps hide the card info.
            NfcType.NfcMode.RECUPERO_PUK_STEP_1 -> {
                this.findViewById<LinearLayout>(R.id.puk_step_layout).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(R.id.card_info_layout).visibility = View.INVISIBLE
                AppSettings.setOperation(NfcOperation.RECUPERO_PUK_STEP_1)
                title = R.string.recupera_puk
            }
            NfcType.NfcMode.RECUPERO_PUK_STEP_2 -> {
                this.findViewById<LinearLayout>(R.id.card_info_layout).visibility = View.INVISIBLE
                AppSettings.setOperation(NfcOperation.RECUPERO_PUK_STEP_2)
                title = R.string.recupera_puk
            }
            NfcType.NfcMode.NONE -> {
                title = R.string.auth_error
                AppSettings.setOperation(NfcOperation.NONE)
                finish()
                HomeActivity.start(this)
            }
        }
        this.findViewById<CustomTextView>(R.id.result_title).setText(title)
        this.findViewById<TextView>(R.id.toolbar_title).setText(title)
        // The view model is handed to the reader setup last, after the operation has been stored
        // with setOperation.
        AppSettings.setupNfcReader(this, viewModel)
    }

    /**
     * Disables the reader and disposes both pending timers, so neither the retry nor the timeout
     * fires while paused. onResume starts a new 30 second wait if scanning is still true.
     */
    override fun onPause() {
        super.onPause()
        AppSettings.disableNfcReader(this)
        val ripple: CustomRippleBackground? = this.findViewById(R.id.waiting_rb)
        if (ripple != null) {
            if (ripple.isRunning) {
                ripple.stopRipple()
            }
        }
        this.waitObserver?.dispose()
        this.resultObserver?.dispose()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        // Nothing is restarted once a result has cleared scanning, for example after returning
        // from the activation screen.
        if (scanning.get()) {
            if (isNfcEnabled()) {
                val manufacturer = Build.MANUFACTURER
                // Xiaomi and Huawei devices get a dedicated dialog until the warning is accepted
                if (!"Xiaomi".equals(manufacturer, true) && !"Huawei".equals(manufacturer, true) || SessionManager.getInstance().isManufacturerWarningAccepted()) {
                    showWaitingCard()
                    if (longTimer != null) {
                        val observer = object : DisposableObserver<Any>() {
                            override fun onNext(o: Any) {
                                this@NFCActivity.scanning.set(true)
                                this@NFCActivity.showNfcTimeout()
                            }

                            override fun onComplete() {}

                            override fun onError(e: Throwable) {}
                        }
                        waitObserver = observer
                        // Each resume starts a new 30 second timer and replaces waitObserver with
                        // it.
                        longTimer.subscribeWith(observer)
                    }
                } else {
                    AppSettings.disableNfcReader(this)
                    showXiaomiDialog(this)
                }
            } else if (active) {
                val fm = supportFragmentManager
                DialogHelper.showEnableNfcDialog(fm, object : CustomTitleCancelDialog.ConfirmCancelListener {
                    override fun onConfirm() {
                        AppSettings.openNfcSettings(this@NFCActivity)
                    }

                    override fun cancel() {
                        this@NFCActivity.finish()
                    }
                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        this.findViewById<TextView>(R.id.tutorial_link).setOnClickListener { onTutorialClick() }
        // The intro opens over this activity on every start while introShown is false.
        if (!SessionManager.getInstance().introShown) {
            NewIntroActivity.start(this)
        }
    }

    /**
     * Sets up the success screen and also starts PinSuccessActivity on top of it.
     */
    fun showUnlockSuccess() {
        resetNfcViews()
        this.findViewById<CustomButton>(R.id.continue_button1).visibility = View.VISIBLE
        this.findViewById<CustomTextView>(R.id.result_title).setText(R.string.sblocco_carta_ok)
        PinSuccessActivity.start(this)
    }

    @SuppressLint("CheckResult")
    fun showTagLost() {
        showErrorColors()
        this.findViewById<CircleImageView>(R.id.waiting_card).setImageResource(R.drawable.card_tag_lost)
        setTitleAndSubtitle(getString(R.string.taglost_error), getString(R.string.riavvicina))
        this.findViewById<LinearLayout>(R.id.lll).visibility = View.VISIBLE
        val retryObserver = object : DisposableObserver<Any>() {
            override fun onComplete() {}

            override fun onNext(o: Any) {
                this@NFCActivity.showWaitingCard()
            }

            override fun onError(e: Throwable) {}
        }
        resultObserver = retryObserver
        shortTimer.subscribeWith(retryObserver)
        val timeoutObserver = object : DisposableObserver<Any>() {
            override fun onNext(o: Any) {
                if (this@NFCActivity.scanning.get()) {
                    this@NFCActivity.showNfcTimeout()
                }
            }

            override fun onComplete() {}

            override fun onError(e: Throwable) {}
        }
        waitObserver = timeoutObserver
        longTimer.subscribeWith(timeoutObserver)
    }

    fun goHome() {
        HomeActivity.start(this)
    }

    companion object {
        private val TAG = NFCActivity::class.java.simpleName

        /**
         * FLAG_ACTIVITY_CLEAR_TOP reuses a running instance by clearing the activities above it.
         * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result to whatever was waiting for
         * the caller's result.
         */
        fun start(activity: Activity, nfcType: NfcType) {
            val intent = Intent(activity, NFCActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            intent.putExtra("NFC_TYPE_KEY", nfcType)
            activity.startActivity(intent)
        }

        /**
         * Used when the caller needs the result, such as the LantaDexStatus set by the PUK step
         * branches. No result is forwarded here; it goes to the given launcher.
         */
        fun launch(context: Context, launcher: ActivityResultLauncher<Intent>, nfcType: NfcType) {
            val intent = Intent(context, NFCActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("NFC_TYPE_KEY", nfcType)
            launcher.launch(intent)
        }
    }

    /**
     * Operation requested from the card reader, passed to the activity through the intent extras.
     */
    open class NfcType(val nfcType: NfcMode) : Serializable {

        /**
         * onCreate maps each mode to an operation and a title. NONE is the field's default and
         * sends the user home.
         */
        enum class NfcMode {
            NONE, CAMBIO_PIN, REGISTRAZIONE, SBLOCCA_CARTA, AUTENTICAZIONE, IBRIDO, RECUPERO_PUK_STEP_1, RECUPERO_PUK_STEP_2
        }

        /**
         * Each subclass fixes its mode and carries the values for its operation. Because the extra
         * is Serializable, these fields travel with it.
         */
        class ChangePinType(val nuovoPin: String, val vecchioPin: String) : NfcType(NfcMode.CAMBIO_PIN)
        class UnlockCardType(val pin: String, val puk: String) : NfcType(NfcMode.SBLOCCA_CARTA)
        class LantaDexStep1Type(val nun: String?, val email: String?, val phoneNumber: String?) : NfcType(NfcMode.RECUPERO_PUK_STEP_1)
        class LantaDexStep2Type(val nun: String, val totp: String) : NfcType(NfcMode.RECUPERO_PUK_STEP_2)
    }
}
