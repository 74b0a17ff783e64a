/*
 * Collects the PIN for the current mode and hands it to the NFC flow. onResume runs setupInput,
 * which picks the logo, texts and box count from AppSettings and, through configurePinView, may
 * start a biometric prompt. A successful prompt writes a four-digit value into pinView, which
 * fires the same text watcher as typing. When the entered length reaches the box count, the
 * watcher prepends the contents of the first PIN file, and onPinSubmitted saves the result, starts
 * NFCActivity in authentication, hybrid or registration mode and closes this screen. Biometric
 * data that can't be used leads to a bottom sheet that can clear the stored PIN data.
 */
package it.synonor.cyrotor.pin

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.chaos.view.PinView
import com.squareup.picasso.Picasso
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.widget.CustomTextView
import logging.Logger
import config.AppSettings
import app.cie.storage.SecureStorage
import app.certificate.ActivityHelper
import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import app.certificate.AuthenticationOutcomePresenter
import app.certificate.isBiometricAvailable
import app.certificate.DialogHelper
import app.certificate.windowWidth
import app.certificate.HtmlTextUtils
import app.certificate.SessionManager

class PinActivity : BaseActivity() {

    /**
     * Makes the global layout listener resize the PIN boxes only once; it is never reset, so later
     * resumes keep the first size.
     */
    private var layoutDone = false
    private var subtitleView: TextView? = null
    /**
     * Assigned only by setupFingerprint or setupFingerprintUnlock; as a lateinit property, reading
     * it before either has run throws.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private var pinView: PinView? = null
    /**
     * Kept so the next setupInput can remove the previous watcher before adding a new one; without
     * that, each resume would stack another watcher and submit the PIN once per watcher.
     */
    private var pinWatcher: TextWatcher? = null

    companion object {

        fun start(activity: Activity?) {
            val intent = Intent(activity, PinActivity::class.java)
            // FLAG_ACTIVITY_FORWARD_RESULT hands the caller's result target on to this activity. A
            // null activity starts nothing.
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            activity?.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        ActivityHelper.hideKeyboard(this)
        // In authentication mode, back cancels the authentication through navigateBack instead of
        // only closing the screen.
        if (AppSettings.isAuthentication()) {
            navigateBack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Only the hybrid and registration branches show the up button; authentication mode keeps
        // just the title.
        when {
            AppSettings.isAuthentication() -> {
                toolbar.setTitle(R.string.app_name)
            }
            AppSettings.isHybrid() -> {
                toolbar.setTitle(R.string.app_name)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setDisplayShowTitleEnabled(true)
            }
            else -> {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                supportActionBar!!.setDisplayShowTitleEnabled(true)
            }
        }

        subtitleView = findViewById(R.id.textView_subtitle)
        pinView = findViewById(R.id.pinView)
    }

    override fun onPause() {
        super.onPause()
        // Keeps the soft keyboard from staying open over the next screen.
        ActivityHelper.hideKeyboard(this)
    }

    /**
     * Input is rebuilt on every resume, so a fingerprint prompt can show again after returning to
     * the screen. The text watcher is replaced, and a further layout listener added each time.
     */
    override fun onResume() {
        super.onResume()
        setupInput()
    }

    private fun configurePinView() {
        // Picks which biometric flow starts: the cipher-backed prompt when fingerprint is enabled,
        // otherwise the plain unlock when fingerprint login is enabled. The next step then sets
        // four boxes in every case.
        when {
            SessionManager.getInstance().isFingerprintEnabled() -> {
                setupFingerprint()
                pinView!!.setItemCount(8)
            }
            SessionManager.getInstance().isFingerprintLoginEnabled() -> {
                setupFingerprintUnlock()
                pinView!!.setItemCount(8)
            }
            else -> pinView!!.setItemCount(4)
        }
        pinView!!.setItemCount(4)
        // Shows the issuer logo, which setupInput then loads from the mode's URL, and hides the
        // default logo.
        findViewById<ImageView>(R.id.logoIssuerImageView).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.logoImageView).visibility = View.GONE
    }

    private fun setupFingerprint() {
        // The callback runs on the main executor, so it can write to pinView directly.
        biometricPrompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Logger.error("onAuthenticationError[errorCode : $errorCode errString : $errString]")
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Logger.debug("onAuthenticationFailed")
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)

                    // The cipher comes from the CryptoObject the prompt was started with and is
                    // usable after a successful authentication; readDecryptedData uses it to
                    // recover the stored PIN.
                    val cipher = result.cryptoObject?.cipher
                    val pin = SecureStorage.readDecryptedData(application, cipher)
                    // Only a four-character value that passes isNumericPin, such as "1234", is
                    // accepted; setting it fills all four boxes and triggers the watcher's submit.
                    // Anything else offers the reset sheet.
                    if (pin.length == 4 && isNumericPin(pin)) {
                        pinView!!.setText(pin)
                    } else {
                        showResetFingerprint()
                    }
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.title_get_fingerprint))
            .setSubtitle(
                String.format(
                    getString(R.string.subtitle_get_fingerprint),
                    when {
                        // The subtitle names the current mode's service; in registration mode an
                        // empty argument is formatted in.
                        AppSettings.isHybrid() -> AppSettings.getHybridServiceName()
                        AppSettings.isAuthentication() -> AppSettings.getAuthServiceName()
                        else -> ""
                    }
                )
            )
            .setNegativeButtonText(getString(R.string.back_save_fingerprint)).build()
        // The prompt runs with SecureStorage's cipher only when checkIv accepts the IV saved in
        // the session; otherwise the reset sheet is shown, whose action clears that IV and
        // disables fingerprint.
        if (SecureStorage.checkIv(SessionManager.getInstance().getIv())) {
            val cryptoObject = BiometricPrompt.CryptoObject(SecureStorage.cipher)
            biometricPrompt.authenticate(promptInfo, cryptoObject)
        } else {
            DialogHelper.showBottomSheetOneButton(
                this,
                getString(R.string.reset_fingerprint_button_text),
                getString(R.string.reset_fingerprint_title_text),
                getString(R.string.reset_fingerprint_subtitle_text),
                ClearPinCallback()
            )
        }
    }

    /**
     * Called from onBackPressed in authentication mode; it only delegates to cancelAuthentication.
     */
    fun navigateBack() {
        cancelAuthentication()
    }

    private fun setupInput() {
        // Installs AuthenticationOutcomePresenter as the movement method of the instruction text,
        // so it handles movement and link touches there.
        findViewById<CustomTextView>(R.id.textView_insert_pin).movementMethod = AuthenticationOutcomePresenter(this)
        // Authentication and hybrid modes both go through configurePinView and load the issuer
        // logo with ic_logo as placeholder; registration mode uses eight boxes and the eight-digit
        // hint with no biometric prompt.
        if (AppSettings.isAuthentication()) {
            configurePinView()
            Picasso.Builder(this).build()
                .load(AppSettings.getAuthLogoUrl())
                .placeholder(R.drawable.ic_logo)
                .into(findViewById<ImageView>(R.id.logoIssuerImageView))
            // When the configured PIN text is null, the view is given null text and shows nothing.
            findViewById<CustomTextView>(R.id.textView_insert_pin).text = AppSettings.getAuthPinText()?.let {
                HtmlTextUtils.fromHtml(it)
            }
            // A service event is tracked on every resume in this mode, not only on first display.
            Analytics.track(AnalyticsEvent("service", AppSettings.getAuthServiceName(), AnalyticsStatus.SUCCESS))
        } else if (AppSettings.isHybrid()) {
            configurePinView()
            Picasso.Builder(this).build()
                .load(AppSettings.getHybridLogoUrl())
                .placeholder(R.drawable.ic_logo)
                .into(findViewById<ImageView>(R.id.logoIssuerImageView))
            findViewById<CustomTextView>(R.id.textView_insert_pin).setText(HtmlTextUtils.fromHtml(resources.getString(R.string.insert_pin_4)))
            findViewById<CustomTextView>(R.id.textView_insert_authorization).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.textView_insert_authorization).text = AppSettings.getHybridAuthorizationText()?.let {
                HtmlTextUtils.fromHtml(it)
            }
            Analytics.track(AnalyticsEvent("service", AppSettings.getHybridServiceName(), AnalyticsStatus.SUCCESS))
        } else {
            pinView!!.setItemCount(8)
            findViewById<CustomTextView>(R.id.textView_insert_pin).text = getText(R.string.cifre8)
        }
        // Runs before the new watcher is added, so each resume leaves exactly one watcher from
        // this method.
        pinView!!.removeTextChangedListener(pinWatcher)
        pinView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(pinText: Editable) {
                // Submits as soon as the text fills every box: four in the authentication and
                // hybrid modes, eight in registration. Typed and biometric-filled input both
                // arrive here.
                if (pinText.toString().length == pinView!!.itemCount) {
                    ActivityHelper.hideKeyboard(this@PinActivity)
                    // The stored first part comes first and the entered digits are appended, e.g.
                    // a stored "12" plus a typed "3456" gives "123456" for onPinSubmitted.
                    var pin = SecureStorage.readFirstPinFile(application)
                    pin += pinText
                    onPinSubmitted(pin)
                }
            }
        }.also { pinWatcher = it })

        // Sizes the PIN boxes to the screen width once the first layout pass is done
        pinView!!.viewTreeObserver
            .addOnGlobalLayoutListener {
                // Runs once: with a window width of 1080 and itemSpacing 8, the side is (1080 - (8
                // * 9 + 32)) / 8 = 122, used for both width and height.
                if (!layoutDone) {
                    layoutDone = true
                    val width = windowManager.windowWidth
                    val desiredSize = (width - (pinView!!.itemSpacing * 9 + 32)) / 8
                    pinView!!.itemWidth = desiredSize
                    pinView!!.itemHeight = desiredSize
                }
            }
    }

    private fun setupFingerprintUnlock() {
        // Unlike setupFingerprint, this prompt is started without a CryptoObject, and after
        // success the PIN is read with readEncryptedData.
        biometricPrompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Logger.error("onAuthenticationError[errorCode : $errorCode errString : $errString]")
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Logger.debug("onAuthenticationFailed")
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    val pin = SecureStorage.readEncryptedData(application)
                    if (pin.length == 4 && isNumericPin(pin)) {
                        pinView!!.setText(pin)
                    } else {
                        showResetFingerprint()
                    }
                }
            }
        )
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.title_get_fingerprint))
            .setSubtitle(
                String.format(
                    getString(R.string.subtitle_get_fingerprint),
                    when {
                        AppSettings.isHybrid() -> AppSettings.getHybridServiceName()
                        AppSettings.isAuthentication() -> AppSettings.getAuthServiceName()
                        else -> ""
                    }
                )
            )
            .setNegativeButtonText(getString(R.string.back_save_fingerprint)).build()
        // Without usable biometrics no prompt is shown; the reset sheet appears instead, and its
        // action also turns off fingerprint login.
        if (isBiometricAvailable(application)) {
            biometricPrompt.authenticate(promptInfo)
        } else {
            showResetFingerprint()
        }
    }

    private fun onPinSubmitted(pin: String) {
        Logger.error("PIN : [hidden]")
        // Saved before NFCActivity starts, so the value is already in AppSettings when that screen
        // opens.
        AppSettings.setPin(pin)

        // Same mode precedence as elsewhere in the class: authentication, then hybrid, otherwise
        // registration.
        val nfcType = if (AppSettings.isAuthentication()) {
            NFCActivity.NfcType(NFCActivity.NfcType.NfcMode.AUTENTICAZIONE)
        } else if (AppSettings.isHybrid()) {
            NFCActivity.NfcType(NFCActivity.NfcType.NfcMode.IBRIDO)
        } else {
            NFCActivity.NfcType(NFCActivity.NfcType.NfcMode.REGISTRAZIONE)
        }

        NFCActivity.start(this, nfcType)
        // Finishing removes the PIN screen, so going back from the NFC screen does not return
        // here.
        finish()
    }

    private fun showResetFingerprint() {
        // ClearPinBiometricCallback clears the IV and the fingerprint flag like ClearPinCallback,
        // and also disables fingerprint login.
        DialogHelper.showBottomSheetOneButton(
            this,
            getString(R.string.reset_fingerprint_button_text),
            getString(R.string.reset_fingerprint_title_text),
            getString(R.string.reset_fingerprint_subtitle_text),
            ClearPinBiometricCallback()
        )
    }

    /**
     * Matches the whole string against an optional minus sign, digits and an optional
     * dot-and-digits part; "1234" matches, "12a4" does not.
     */
    fun isNumericPin(toCheck: String): Boolean {
        val numericPattern = "-?[0-9]+(\\.[0-9]+)?"
        return Regex(numericPattern).matches(toCheck)
    }
}
