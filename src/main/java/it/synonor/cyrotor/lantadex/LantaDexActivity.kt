/*
 * Runs a PUK recovery flow in one activity by switching which shared layouts are visible and
 * rebinding a single action button at each stage. When a procedure id is already stored, the user
 * can send a card number and a six-digit TOTP to the NFC screen for step 2, or send only the card
 * number for a status check through AppSettings. The answer to that check comes back through the
 * PukListener callbacks onEvent and onError. With no stored id, the user enters the card number
 * and then an email or phone, and the NFC screen is opened for step 1. NFC outcomes return through
 * nfcLauncher to handleNfcResult, which picks a step result screen or finishes the activity.
 */
package it.synonor.cyrotor.lantadex

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import com.hbb20.CountryCodePicker
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import it.synonor.cyrotor.widget.CustomTextView
import app.certificate.DialogHelper
import app.cyrotor.CyroTorPreferences
import app.dialogs.CustomTitleCancelDialog
import it.synonor.cyrotor.R.id as ViewIds
import app.ui.setImageResource
import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import logging.Logger
import config.AppSettings
import config.PukListener
import events.CheckStatusEventType
import events.RecoveryEvent
import events.RecoveryEventType
import recovery.LantaDexStatus
import security.SecurityIssue
import security.SecurityReporter

/**
 * Implements PukListener so that startRecovery can register this activity as the receiver of
 * status-check results.
 */
class LantaDexActivity : BaseActivity(), PukListener {

    /**
     * Set the first time the not-secure dialog is shown, so later onResume calls on this instance,
     * such as returning from another screen, do not show it again.
     */
    private var secureDialogShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery_puk)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The picker is disabled but left clickable, and only its selected prefix is read later,
        // by buildPhoneNumber and onPhoneSubmit.
        ccp().isEnabled = false
        ccp().setCcpClickable(true)

        setupHelpClick()

        // A non-empty stored procedure id selects the intro with its two choices. A null or empty
        // one selects the step-1 description, with the action button leading to the phone step.
        if (!TextUtils.isEmpty(CyroTorPreferences.getInstance(this).procedureIdPuk)) {
            findViewById<RelativeLayout>(ViewIds.introLayout).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.actionButton).visibility = View.GONE
            findViewById<Button>(ViewIds.showFormButton).setOnClickListener { showPukForm(it) }
            findViewById<Button>(ViewIds.enterPukButton).setOnClickListener { showPukEntry(it) }
        } else {
            findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.resultLayout).visibility = View.VISIBLE
            findViewById<CustomTextView>(ViewIds.titleText).text = getString(R.string.recovery_puk_title)
            findViewById<CustomTextView>(ViewIds.messageText).text = getText(R.string.recovery_puk_description)
            // LinkMovementMethod is needed so that links inside the description text respond to
            // taps.
            findViewById<CustomTextView>(ViewIds.messageText).movementMethod = LinkMovementMethod.getInstance()
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_ok_puk_step2)
            // This is only the first binding of the shared action button, and each later stage
            // replaces it with its own handler.
            findViewById<Button>(ViewIds.actionButton).setOnClickListener { showPhoneStep(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // isDeviceSecure is false when no PIN, pattern or password lock is set, and that is the
        // only case that shows the dialog.
        val keyguardManager = applicationContext.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (!keyguardManager.isDeviceSecure && !secureDialogShown) {
            secureDialogShown = true
            // Confirm and cancel run the same two calls, so dismissing the dialog leads to the
            // same outcome as confirming it.
            DialogHelper.showCloseDialog(supportFragmentManager, getString(R.string.secure_message), object : CustomTitleCancelDialog.ConfirmCancelListener {
                override fun onConfirm() {
                    onDeviceNotSecure()
                    SecurityReporter.report(this@LantaDexActivity, SecurityIssue.NO_SECURE_DEVICE)
                }

                override fun cancel() {
                    onDeviceNotSecure()
                    SecurityReporter.report(this@LantaDexActivity, SecurityIssue.NO_SECURE_DEVICE)
                }
            })
        }
    }

    private fun setupHelpClick() {
        findViewById<CustomTextView>(ViewIds.addressButton).setOnClickListener { view: View -> showAddressInfo(view) }
    }

    /**
     * The dialog has no follow-up action, so both listener methods are empty.
     */
    private fun showAddressInfo(v: View) {
        DialogHelper.showCloseDialog(supportFragmentManager, getString(R.string.addressess_info),
            object : CustomTitleCancelDialog.ConfirmCancelListener {
                override fun onConfirm() {}
                override fun cancel() {}
            })
    }

    /**
     * Shows the form together with secondaryLayout and binds the action button to onVerifyClick,
     * the step-2 path.
     */
    private fun showPukForm(v: View) {
        findViewById<RelativeLayout>(ViewIds.introLayout).visibility = View.GONE
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.actionButton).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.secondaryLayout).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View -> onVerifyClick(view) }
    }

    /**
     * The step-2 request is sent to NFCActivity only when the card number and the TOTP pass their
     * checks. The later branches only choose which field shows an error.
     */
    private fun onVerifyClick(v: View) {
        // The TOTP is trimmed before sending, and the validator trims too, so " 123456 " passes
        // and is sent as "123456".
        val totp = findViewById<EditText>(ViewIds.totpInput).text.toString().trim()
        if (isValidTotp(findViewById<EditText>(ViewIds.totpInput).text.toString()) &&
            isValidCardNumber(findViewById<EditText>(ViewIds.nunInput).text.toString().uppercase())) {
            findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.secondaryLayout).visibility = View.GONE
            // Input is uppercased and trimmed, for example "ca12345bc " becomes "CA12345BC", the
            // same form the validator accepted.
            val nun = findViewById<EditText>(ViewIds.nunInput).text.toString().uppercase().trim()
            NFCActivity.launch(
                this, nfcLauncher,
                NFCActivity.NfcType.LantaDexStep2Type(nun, totp)
            )
        } else if (!isValidCardNumber(findViewById<EditText>(ViewIds.nunInput).text.toString().uppercase())) {
            findViewById<EditText>(ViewIds.nunInput).error = getString(R.string.nun_not_valid_recupero_puk)
            findViewById<EditText>(ViewIds.nunInput).requestFocus()
        } else if (!isValidTotp(findViewById<EditText>(ViewIds.totpInput).text.toString())) {
            // Only a TOTP failure is tracked in analytics here, and a card-number failure shows a
            // field error without tracking.
            Analytics.get(this)
                .track(AnalyticsEvent("repuk_error", "otp_fail", AnalyticsStatus.FAILURE))
            findViewById<EditText>(ViewIds.totpInput).error = getString(R.string.totp_not_valid_recupero_puk)
            findViewById<EditText>(ViewIds.totpInput).requestFocus()
        }
    }

    /**
     * Shows the same form as showPukForm but without secondaryLayout, and binds the action button
     * to onPukSubmit, the status-check path.
     */
    private fun showPukEntry(v: View) {
        findViewById<RelativeLayout>(ViewIds.introLayout).visibility = View.GONE
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.actionButton).visibility = View.VISIBLE
        findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View -> onPukSubmit(view) }
    }

    private fun onPukSubmit(v: View) {
        val nun = findViewById<EditText>(ViewIds.nunInput).text.toString()
        if (isValidCardNumber(nun.uppercase())) {
            // startRecovery runs before showLoading, and the result arrives later in onEvent or
            // onError, which hide the loading again.
            startRecovery(findViewById<EditText>(ViewIds.nunInput).text.toString()
                .uppercase())
            showLoading()
            // The form stays hidden while waiting, and only the no-internet branch of onEvent
            // shows it again.
            findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.GONE
        } else {
            findViewById<EditText>(ViewIds.nunInput).error = getString(R.string.nun_not_valid_recupero_puk)
            findViewById<EditText>(ViewIds.nunInput).requestFocus()
        }
    }

    /**
     * Leaves the scroll view visible with only the card-number form, and binds the action button
     * to onPhoneSubmit.
     */
    private fun showPhoneStep(v: View) {
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = View.GONE
        findViewById<ScrollView>(ViewIds.scrollView).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.VISIBLE
        val actionButton: View = findViewById<Button>(ViewIds.actionButton)
        actionButton.setOnClickListener { view: View -> onPhoneSubmit(view) }
    }

    /**
     * Uses layout visibility as its state, so the same button serves two presses. With the form
     * visible, a valid card number swaps in the phone layout. With the phone layout visible, a
     * valid email or phone starts NFC step 1. If neither layout is visible, the press does
     * nothing.
     */
    private fun onPhoneSubmit(v: View) {
        if (findViewById<LinearLayout>(ViewIds.formLayout).visibility == View.VISIBLE) {
            if (isValidCardNumber(
                    findViewById<EditText>(ViewIds.nunInput).text.toString()
                        .uppercase())) {
                findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.phoneLayout).visibility = View.VISIBLE
            } else {
                findViewById<EditText>(ViewIds.nunInput).error = getString(R.string.nun_not_valid_recupero_puk)
                findViewById<EditText>(ViewIds.nunInput).requestFocus()
            }
        } else if (findViewById<LinearLayout>(ViewIds.phoneLayout).visibility == View.VISIBLE) {
            // Either contact is enough. The phone is checked with the picker prefix attached, for
            // example "+39" plus "5551234567" gives "+395551234567", which matches because the
            // optional leading group takes "+39" and the rest splits into 3, 3 and 4 digits.
            if (isValidEmail(findViewById<EditText>(ViewIds.emailInput).text.toString()) || isValidPhone(
                    ccp().getSelectedCountryCodeWithPlus() + findViewById<EditText>(ViewIds.phoneInput).text)) {
                findViewById<LinearLayout>(ViewIds.phoneLayout).visibility = View.GONE
                startNfc()
            } else {
                if (!isValidEmail(findViewById<EditText>(ViewIds.emailInput).text.toString()) && !isValidPhone(
                        findViewById<EditText>(ViewIds.phoneInput).text.toString())) {
                    // When both are invalid, both fields get an error, and the phone field ends
                    // with focus because it requests focus last.
                    findViewById<EditText>(ViewIds.emailInput).error = getString(R.string.email_not_valid_recupero_puk)
                    findViewById<EditText>(ViewIds.emailInput).requestFocus()
                    findViewById<EditText>(ViewIds.phoneInput).error = getString(R.string.phone_number_not_valid_recupero_puk)
                    findViewById<EditText>(ViewIds.phoneInput).requestFocus()
                } else if (!isValidEmail(findViewById<EditText>(ViewIds.emailInput).text.toString())) {
                    findViewById<EditText>(ViewIds.emailInput).error = getString(R.string.email_not_valid_recupero_puk)
                    findViewById<EditText>(ViewIds.emailInput).requestFocus()
                } else if (!isValidPhone(
                        findViewById<EditText>(ViewIds.phoneInput).text.toString())) {
                    findViewById<EditText>(ViewIds.phoneInput).error = getString(R.string.phone_number_not_valid_recupero_puk)
                    findViewById<EditText>(ViewIds.phoneInput).requestFocus()
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens at construction, before the
     * activity starts, as AndroidX requires. Step 1 and step 2 share this launcher.
     */
    private val nfcLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult -> handleNfcResult(result) }

    private fun handleNfcResult(result: ActivityResult) {
        val intent = result.data
        // Any result without a LantaDexStatus parcelable, including a cancelled NFC screen with
        // null data, ends this activity.
        val lantaDexStatus = intent?.getParcelableExtra<Parcelable>("LantaDexStatus") as? LantaDexStatus
        if (lantaDexStatus != null) {
            Logger.debug("status : %s", lantaDexStatus)
            // Each step's success and error values go to that step's result screen, and any other
            // status finishes the activity.
            when (lantaDexStatus.statusValue) {
                LantaDexStatus.PukStepStatus.SUCCESS_STEP_1 -> showStepOneResult(true, lantaDexStatus.value)
                LantaDexStatus.PukStepStatus.ERROR_STEP_1 -> showStepOneResult(false, lantaDexStatus.value)
                LantaDexStatus.PukStepStatus.SUCCESS_STEP_2 -> {
                    Analytics.get(this)
                        .track(AnalyticsEvent("repuk_success_step_2", null, AnalyticsStatus.SUCCESS))
                    showStepTwoResult(true, lantaDexStatus.value)
                }
                LantaDexStatus.PukStepStatus.ERROR_STEP_2 -> {
                    Analytics.get(this)
                        .track(AnalyticsEvent("repuk_fail_step_2", "repuk_generic_error", AnalyticsStatus.FAILURE))
                    showStepTwoResult(false, lantaDexStatus.value)
                }
                else -> {
                    finish()
                }
            }
        } else {
            finish()
        }
    }

    /**
     * The card number is sent uppercased and trimmed, and either contact may be null when its
     * field is empty.
     */
    private fun startNfc() {
        NFCActivity.launch(
            this, nfcLauncher,
            NFCActivity.NfcType.LantaDexStep1Type(
                getNunUpper(),
                emailOrNull, buildPhoneNumber()
            )
        )
    }

    private fun getNunUpper(): String {
        val nunEditText: EditText = findViewById(ViewIds.nunInput)
        return nunEditText.text.toString().uppercase().trim()
    }

    /**
     * Null when the email field has no characters, otherwise the trimmed text.
     */
    private val emailOrNull: String?
        get() = if (findViewById<EditText>(ViewIds.emailInput).text.isEmpty()) {
            null
        } else findViewById<EditText>(ViewIds.emailInput).text.toString().trim()

    /**
     * Only the ends of the typed number are trimmed, so "+39" plus "555 1234567 " gives "+39555
     * 1234567".
     */
    private fun buildPhoneNumber(): String? {
        // Null is returned when the phone field is empty, so a bare country code prefix is not sent.
        return if (findViewById<EditText>(ViewIds.phoneInput).text.isEmpty()) {
            null
        } else {
            ccp().getSelectedCountryCodeWithPlus().trim() +
                findViewById<EditText>(ViewIds.phoneInput).text.toString().trim()
        }
    }

    private fun isValidTotp(totp: String): Boolean {
        // Requires exactly six digits after trimming: "012345" passes, while "12345" and "1234567"
        // fail.
        val regexMatcher = Regex("^([0-9]{6})$")
        return regexMatcher.matches(totp.trim())
    }

    private fun isValidCardNumber(nun: String): Boolean {
        // Requires nine characters: "C", one uppercase letter, five digits and two uppercase
        // letters. Callers uppercase first, so typed "ca12345bc" passes.
        val regexMatcher = Regex("^C[A-Z]{1}[\\d]{5}[A-Z]{2}$")
        return regexMatcher.matches(nun.trim())
    }

    private fun isValidEmail(email: String): Boolean {
        val regexMatcher = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$")
        return regexMatcher.matches(email.trim())
    }

    private fun isValidPhone(phoneNumber: String): Boolean {
        // Accepts an optional "+" with one or two digits, an optional leading 1, then 3, 3 and 4
        // digits with optional separators and parentheses. "(555) 123-4567" passes, and "+391234"
        // fails.
        val regexMatcher =
            Regex("^(\\+\\d{1,2}\\s?)?1?\\-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$")
        return regexMatcher.matches(phoneNumber.trim())
    }

    /**
     * Used only for status-check outcomes. hideLoading ends the loading started in onPukSubmit,
     * and the action button then just finishes the activity.
     */
    private fun showResultScreen(success: Boolean, message: String) {
        hideLoading()
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = View.VISIBLE
        findViewById<CustomTextView>(ViewIds.messageText).text = message
        findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View ->
            finishOnStatusClick(view)
        }
        findViewById<CustomTextView>(ViewIds.messageText).text = message
        if (success) {
            // On success the title is cleared, so only the image and the event message remain.
            findViewById<CustomTextView>(ViewIds.titleText).text = ""
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_pratica_lavorazione)
        } else {
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_attenzione)
            findViewById<CustomTextView>(ViewIds.titleText).text = getText(R.string.message_error_status_recovery_puk)
            findViewById<CustomTextView>(ViewIds.titleText).setTextColor(getColor(R.color.redColor))
            // On failure an empty message, such as a null event message turned into "", is
            // replaced with the generic status-check text.
            if (TextUtils.isEmpty(message)) {
                findViewById<CustomTextView>(ViewIds.messageText).text =
                    getText(R.string.general_error_status_check_puk)
            }
        }
    }

    /**
     * Errors on this screen are tracked with AnalyticsStatus.FAILURE and the "repuk_generic_error"
     * label.
     */
    private fun showStepOneResult(success: Boolean, message: String?) {
        // Every step-1 outcome leaves the action button finishing the activity, and a success is
        // tracked as "repuk_start".
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = View.VISIBLE
        findViewById<CustomTextView>(ViewIds.messageText).text = message
        findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View ->
            finishOnStepOneClick(view)
        }
        if (success) {
            Analytics.get(this).track(AnalyticsEvent("repuk_start", null, AnalyticsStatus.SUCCESS))
            findViewById<CustomTextView>(ViewIds.titleText).text = getText(R.string.title_success_step1_recovery_puk)
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_ok_puk_step1)
        } else {
            Analytics.get(this).track(AnalyticsEvent("repuk_error", "repuk_generic_error", AnalyticsStatus.FAILURE))
            findViewById<CustomTextView>(ViewIds.titleText).setTextColor(getColor(R.color.redColor))
            findViewById<CustomTextView>(ViewIds.titleText).text = getText(R.string.title_error_step1_recovery_puk)
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_errore_puk_step1)
            // A null or empty message on failure falls back to the generic recovery error text.
            if (TextUtils.isEmpty(message)) findViewById<CustomTextView>(ViewIds.messageText).text =
                getText(R.string.general_error_recovery_puk)
        }
    }

    /**
     * On success the action button is relabelled and rebound to the unlock flow, and the home
     * button appears. On failure the button keeps the finishing handler set below.
     */
    private fun showStepTwoResult(success: Boolean, message: String?) {
        findViewById<LinearLayout>(ViewIds.resultLayout).visibility = View.VISIBLE
        findViewById<CustomTextView>(ViewIds.messageText).text = message
        findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View ->
            finishOnStepTwoClick(view)
        }
        if (success) {
            findViewById<CustomTextView>(ViewIds.titleText).text = getText(R.string.title_success_step2_recovery_puk)
            // The fixed success text replaces the NFC message in messageText, and that message
            // moves to detailText a few lines below.
            findViewById<CustomTextView>(ViewIds.messageText).text =
                getText(R.string.message_success_step2_recovery_puk)

            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_ok_puk_step2)
            findViewById<CustomTextView>(ViewIds.detailText).visibility = View.VISIBLE
            findViewById<CustomTextView>(ViewIds.detailText).text = message
            findViewById<Button>(ViewIds.actionButton).text = getText(R.string.sblocco_carta)
            // This binding replaces the finishing listener set above, so on success the button
            // opens the unlock flow instead.
            findViewById<Button>(ViewIds.actionButton).setOnClickListener { view: View ->
                openUnlockCard(
                    view)
            }
            findViewById<Button>(ViewIds.homeButton).visibility = View.VISIBLE
            findViewById<Button>(ViewIds.homeButton).setOnClickListener { view: View ->
                openHome(
                    view) }
        } else {
            findViewById<CustomTextView>(ViewIds.titleText).text = getText(R.string.title_error_step2_recovery_puk)
            findViewById<CustomTextView>(ViewIds.titleText).setTextColor(getColor(R.color.redColor))
            findViewById<ImageView>(ViewIds.messageImage).setImageResource(this, R.drawable.ic_errore_puk_step2)
            if (TextUtils.isEmpty(message)) findViewById<CustomTextView>(ViewIds.messageText).text =
                getText(R.string.general_error_recovery_puk)
        }
    }

    /**
     * The picker is looked up on each call, with no cached reference.
     */
    private fun ccp(): CountryCodePicker {
        return findViewById<CountryCodePicker>(ViewIds.countryCodePicker)
    }

    /**
     * The NUN, base URL, context and listener are set before the check, since it reads this shared
     * configuration.
     */
    private fun startRecovery(nun: String) {
        AppSettings.setNun(nun)
        AppSettings.setBaseUrl("https://recuperopuk.servizicie.interno.gov.it/repuk/api/")
        AppSettings.setContext(this)
        AppSettings.setPukListener(this)
        // The check is started only after the settings above are in place, and its outcome arrives
        // through onEvent or onError.
        AppSettings.checkPukRecoveryStatus()
    }

    /**
     * Event types are compared by identity. Any type not matched here leaves the screen unchanged.
     */
    override fun onEvent(statusEvent: RecoveryEvent) {
        val type = statusEvent.type
        if (type === CheckStatusEventType.PUK_CHECK_STATUS_SUCCESS) {
            // A null message is shown as an empty one.
            showResultScreen(true, statusEvent.message.orEmpty())
        } else if (type === RecoveryEventType.PUK_CHECK_STATUS_ERROR) {
            // The event message is used both as the analytics label and as the text shown. A null
            // message becomes "", which showResultScreen then replaces with generic text.
            val statusCode = statusEvent.message ?: ""
            Analytics.get(this)
                .track(AnalyticsEvent("repuk_error", statusCode, AnalyticsStatus.FAILURE))
            showResultScreen(false, statusCode)
        } else if (type === RecoveryEventType.GENERAL_ERROR) {
            Analytics.get(this)
                    .track(AnalyticsEvent("repuk_error", "general_error", AnalyticsStatus.FAILURE))
            // The event message is not used here, and a fixed generic text is shown instead.
            val error: String = getString(R.string.general_error_recovery_puk)
            showResultScreen(false, error)
        } else if (type === RecoveryEventType.ON_NO_INTERNET_CONNECTION) {
            Analytics.get(this)
                    .track(AnalyticsEvent("repuk_error", "no_internet_connection", AnalyticsStatus.FAILURE))
            // The form comes back, so the check can be sent again once the connection is on.
            hideLoading()
            findViewById<LinearLayout>(ViewIds.formLayout).visibility = View.VISIBLE
            DialogHelper.showEnableInternetDialog(supportFragmentManager, object : CustomTitleCancelDialog.ConfirmCancelListener {
                override fun onConfirm() {
                    // Opens the system settings screen while this activity stays in place with the
                    // form visible.
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                override fun cancel() {}
            })
        }
    }

    /**
     * Any throwable leads to the failure screen with the generic status-check text, and the
     * throwable itself is neither shown nor logged here.
     */
    override fun onError(t: Throwable) {
        showResultScreen(false, getString(R.string.general_error_status_check_puk))
    }

    private fun openUnlockCard(v: View) {
        // Opens the card flow in unlock mode without finishing this activity.
        UnlockChangePinActivity.start(this, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
    }

    private fun openHome(v: View) {
        HomeActivity.start(this)
    }

    /**
     * Each result screen binds its own finishing handler, and all three of them simply call
     * finish.
     */
    private fun finishOnStatusClick(v: View) {
        finish()
    }

    private fun finishOnStepOneClick(v: View) {
        finish()
    }

    private fun finishOnStepTwoClick(v: View) {
        finish()
    }

    companion object
}
