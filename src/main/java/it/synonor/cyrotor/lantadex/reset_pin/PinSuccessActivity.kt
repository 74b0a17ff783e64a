/*
 * Shows the screen that follows a PIN operation. When the session NIS matches the card serial in
 * AppSettings, it offers to store part of the PIN behind a strong biometric prompt. onCreate reads
 * both values and the biometric check, then lets updateSaveState choose the text and the action
 * button. A successful prompt stores the PIN slice through SecureStorage and sets a SessionManager
 * fingerprint flag. It then calls onBackPressed, which wipes preferences, the PUK session and the
 * cache before opening HomeActivity.
 */
package it.synonor.cyrotor.lantadex.reset_pin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.google.android.material.snackbar.Snackbar
import androidx.core.content.ContextCompat
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.pin.PinActivity
import logging.Logger
import session.PukSessionManager
import config.AppSettings
import app.cie.storage.SecureStorage
import app.certificate.DialogHelper
import app.certificate.HtmlTextUtils
import app.certificate.SessionManager
import it.synonor.cyrotor.R.id as ViewIds

class PinSuccessActivity : AppCompatActivity() {
    /**
     * Both NIS fields are assigned in onCreate before updateSaveState compares them, and an empty
     * sessionNIS is handled as its own case.
     */
    lateinit var sessionNIS: String
    /**
     * Assigned each time enableBiometricLogin runs; the success callback uses it to cancel the
     * prompt.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    lateinit var cardNIS: String
    private var biometricAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_success)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        HtmlTextUtils.setupActivity(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        sessionNIS = PukSessionManager.getSession(this).getNis()
        cardNIS = AppSettings.getCardSerial()
        biometricAvailable = isBiometricAvailable
        updateSaveState()
        findViewById<Button>(ViewIds.backButton).setOnClickListener { v: View? ->
            onBackPressed()
        }
    }

    /**
     * System back, backButton and a successful enrolment all pass through here, so each of them
     * wipes stored data and ends on HomeActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        clearSavedCredentials()
        AppSettings.clearPreferences(this)
        HomeActivity.start(this)
    }

    private val isBiometricAvailable: Boolean
        private get() {
            // The prompt uses a CryptoObject, so strong biometrics are needed to offer the option; a
            // device without them returns another status and the button stays hidden.
            return BiometricManager.from(this)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
        }

    /**
     * Preferences and the PUK session are cleared first. A failure in clearCache is swallowed, so
     * those earlier steps stand and callers never see the exception.
     */
    private fun clearSavedCredentials() {
        AppSettings.clearPreferences(this)
        PukSessionManager.getSession(this).clear(this)
        try {
            AppSettings.clearCache()
        } catch (ignored: Exception) {
        }
    }

    fun enableBiometricLogin() {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.title_save_fingerprint))
            .setSubtitle(getString(R.string.subtitle_save_fingerprint))
            .setNegativeButtonText(getString(R.string.back_save_fingerprint))
            .build()
        biometricPrompt = BiometricPrompt(
            this,
            ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {
                // Errors, including a press of the negative button, are only logged, and nothing
                // is saved.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Logger.log("onAuthenticationError[errorCode : $errorCode errString : $errString]")
                }

                // A failed match does not end the prompt, which stays open for another try, so
                // only a snackbar appears.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Logger.log("onAuthenticationFailed")
                    Snackbar.make(
                        findViewById<TextView>(ViewIds.infoText),
                        getString(R.string.error_fingerprint_authentication_failed),
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    val cryptoObject: BiometricPrompt.CryptoObject? = result.cryptoObject
                    val cipher = cryptoObject?.cipher
                    if (cipher != null) {
                        // The authenticated cipher's IV is saved to SessionManager before the PIN
                        // slice is stored with that cipher. Without a cipher, the slice is stored
                        // with null, and setFingerprintLoginEnabled is set instead.
                        SessionManager.getInstance().saveIv(cipher.iv)
                        // substring(4, 8) keeps the characters at indices 4 to 7, so 12345678
                        // gives 5678. The stored PIN must be at least eight characters long, or
                        // the call throws.
                        SecureStorage.savePin(
                            application,
                            cardNIS,
                            AppSettings.getPin().substring(4, 8),
                            cipher
                        )
                        SessionManager.getInstance().setFingerprintEnabled(true)
                    } else {
                        SecureStorage.savePin(
                            application,
                            cardNIS,
                            AppSettings.getPin().substring(4, 8),
                            null
                        )
                        SessionManager.getInstance().setFingerprintLoginEnabled(true)
                    }
                    Snackbar.make(
                        findViewById<TextView>(ViewIds.infoText),
                        getString(R.string.fingerprint_authentication_succeeded),
                        Snackbar.LENGTH_LONG
                    ).show()
                    // The prompt is cancelled before onBackPressed wipes settings and opens home;
                    // finish then closes this activity.
                    biometricPrompt.cancelAuthentication()
                    onBackPressed()
                    finish()
                }
            })
        // When createIv returns a non-empty array, the prompt runs with SecureStorage.cipher.
        // Otherwise a bottom sheet is shown in place of the prompt.
        if (!SecureStorage.createIv().contentEquals((ByteArray(0)))) {
            biometricPrompt.authenticate(
                promptInfo,
                BiometricPrompt.CryptoObject(SecureStorage.cipher)
            )
        } else {
            DialogHelper.showBottomSheetOneButton(
                this,
                this.getString(R.string.reset_fingerprint_button_text),
                getString(R.string.reset_fingerprint_title_text),
                getString(R.string.reset_fingerprint_subtitle_text),
                object : DialogHelper.BottomSheetListener {
                    // The one-button sheet reports its button as the first action.
                    override fun onFirstAction() {
                        // The sheet's single action resets the IV in SessionManager and turns
                        // fingerprint use off.
                        SessionManager.getInstance().saveIv(ByteArray(0))
                        SessionManager.getInstance().setFingerprintEnabled(false)
                    }

                    override fun onSecondAction() {
                    }

                    override fun onThirdAction() {
                    }
                })
        }
    }

    /**
     * Picks one of four states. An empty sessionNIS takes the first branch whatever cardNIS holds.
     * If both hold A1, the HTML info appears, plus the enrolment button when strong biometrics
     * exist. Values that differ, or an empty cardNIS with a non-empty sessionNIS, show the short
     * text with the button hidden.
     */
    fun updateSaveState() {
        if (sessionNIS.length == 0) {
            findViewById<Button>(ViewIds.actionButton).setVisibility(View.VISIBLE)
            // Credentials are wiped as soon as this branch is chosen, before any tap, and the
            // button keeps its layout text.
            clearSavedCredentials()
            findViewById<Button>(ViewIds.actionButton).setOnClickListener { v: View? ->
                PinActivity.start(this)
            }
        } else if (cardNIS.length > 0 && cardNIS.equals(sessionNIS)) {
            findViewById<TextView>(ViewIds.infoText).text =
                Html.fromHtml(getString(R.string.save_pin_info), Html.FROM_HTML_MODE_LEGACY)
            if (biometricAvailable) {
                findViewById<Button>(ViewIds.actionButton).setVisibility(View.VISIBLE)
                findViewById<Button>(ViewIds.actionButton).text = getString(R.string.configure_biometrty)
                findViewById<Button>(ViewIds.actionButton).setOnClickListener { v: View? ->
                    enableBiometricLogin()
                }
            } else {
                findViewById<Button>(ViewIds.actionButton).setVisibility(View.GONE)
            }
        } else if (cardNIS.length > 0 && !cardNIS.equals(sessionNIS)) {
            findViewById<TextView>(ViewIds.infoText).text =
                getString(R.string.save_pin_info_small)
            findViewById<Button>(ViewIds.actionButton).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(ViewIds.infoText).text =
                getString(R.string.save_pin_info_small)
            findViewById<Button>(ViewIds.actionButton).setVisibility(View.GONE)
        }
    }

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, PinSuccessActivity::class.java)
            // With CLEAR_TOP, activities above an existing PinSuccessActivity in the task are
            // closed instead of a second copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }
}
