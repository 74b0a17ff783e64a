/*
 * Collects a new PIN twice, through two PinView fields, and starts the card operation once both
 * entries match and pass the strength check. onCreate reads the operation type from the launching
 * intent, loads the PUK session, and attaches a watcher to the confirmation field only. When that
 * field fills up, the watcher compares it with the first field. An accepted PIN is stored in
 * newPin, and a confirmation dialog then calls launchNfcFlow, which hands the PIN and a PUK to
 * NFCActivity and closes this screen.
 */
package it.synonor.cyrotor.lantadex.reset_pin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.chaos.view.PinView
import app.dialogs.CustomTitleNeutralDialog
import it.synonor.cyrotor.R
import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity.HandleCardType
import session.PukSessionManager
import app.certificate.ActivityHelper
import app.certificate.DialogHelper
import app.certificate.HtmlTextUtils
import app.certificate.WeakPinChecker
import it.synonor.cyrotor.R.id as ViewIds

class InsertNewPinActivity : AppCompatActivity() {
    /**
     * Selects the NFCActivity request built by launchNfcFlow.
     */
    private var handleCardType: HandleCardType? = null

    /**
     * Stays empty until the watcher accepts a PIN, and launchNfcFlow reads it, so that flow must
     * run only after the assignment.
     */
    private var newPin = ""
    private var sessionPuk = ""
    private var inputStep = 1
    private var pinFlag: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insert_new_pin)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        HtmlTextUtils.setupActivity(this)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // read from intent
        handleCardType = HandleCardType.UNLOCK_CARD
        // UNLOCK_CARD is only the starting value: when an intent is present, the type that start
        // stored under handleCardTypeKey replaces it.
        if (intent != null) {
            val extras = intent.extras
            handleCardType = extras!!.getSerializable(
                handleCardTypeKey
            ) as HandleCardType
        }

        // The session is loaded before getPuk is read, so sessionPuk holds the PUK from the loaded
        // session as text.
        PukSessionManager.getSession(this).loadSession(this)
        sessionPuk = PukSessionManager.getSession(this).getPuk().toString()
        validateHandleCardType()
        setupPinWatcher()
    }

    /**
     * CHANGE_PIN and UNLOCK_CARD pass the session PUK, while UNLOCK_CARD_REPUK passes
     * UnlockChangePinActivity.getDefaultPuk() instead. finish runs after every branch, including a
     * null type that starts nothing.
     */
    private fun launchNfcFlow() {
        when (handleCardType) {
            HandleCardType.CHANGE_PIN -> NFCActivity.start(
                this, NFCActivity.NfcType.ChangePinType(
                    newPin, sessionPuk
                )
            )
            HandleCardType.UNLOCK_CARD -> NFCActivity.start(
                this, NFCActivity.NfcType.UnlockCardType(
                    newPin, sessionPuk
                )
            )
            HandleCardType.UNLOCK_CARD_REPUK -> NFCActivity.start(
                this,
                NFCActivity.NfcType.UnlockCardType(
                    newPin,
                    UnlockChangePinActivity.getDefaultPuk()
                )
            )
            else -> {}
        }

        // finish Activity
        finish()
    }

    // rejects PINs made of one repeated digit or reported as weak
    private fun isPinAcceptable(nuovoPin: String): Boolean {
        // The backreference matches one digit followed only by copies of it, so 7777 is rejected
        // at once. Other input is accepted only when WeakPinChecker.isConsecutiveDigits returns
        // false.
        return if (Regex("^([0-9])\\1*$").matches(nuovoPin)) false else !WeakPinChecker.isConsecutiveDigits(
            nuovoPin
        )
    }

    fun validateHandleCardType() {
        when (handleCardType) {
            HandleCardType.CHANGE_PIN -> {}
            HandleCardType.UNLOCK_CARD -> {}
            HandleCardType.UNLOCK_CARD_REPUK -> {}
            else -> {}
        }
    }

    /**
     * Only edits to the confirmation field trigger the check, and changing the first field alone
     * never does.
     */
    fun setupPinWatcher() {
        findViewById<PinView>(ViewIds.pinViewConfirm).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Acts only when the text length equals itemCount, that is, when the field is full.
            // Partial input is ignored.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().length == findViewById<PinView>(
                        ViewIds.pinViewConfirm
                    ).itemCount
                ) {
                    ActivityHelper.hideKeyboard(this@InsertNewPinActivity)
                    // The comparison ignores case, and the entries must match before the strength
                    // check is applied.
                    if (editable.toString().equals(
                            findViewById<PinView>(ViewIds.pinView).text.toString(),
                            true
                        )) {
                        if (isPinAcceptable(editable.toString())) {
                            // newPin is assigned before the dialog appears, so the dialog's button
                            // starts the NFC flow with this value.
                            newPin = editable.toString()
                            DialogHelper.showMessageDialog(
                                findViewById<PinView>(ViewIds.pinView).context,
                                getText(R.string.confirm_change_pin),
                                object : CustomTitleNeutralDialog.NeutralListener {
                                    override fun onNeutral() {
                                        launchNfcFlow()
                                    }
                                })
                        } else {
                            DialogHelper.showProceedDialog(
                                supportFragmentManager,
                                getText(R.string.wrong_pin),
                                object : CustomTitleNeutralDialog.NeutralListener {
                                    override fun onNeutral() {
                                        // Only the confirmation field is cleared for retyping; the
                                        // first field keeps its value.
                                        editable.clear()
                                        ActivityHelper.hideKeyboard(this@InsertNewPinActivity)
                                    }
                                })
                        }
                    } else {
                        DialogHelper.showProceedDialog(
                            supportFragmentManager,
                            getText(R.string.pin_wrong_message),
                            object : CustomTitleNeutralDialog.NeutralListener {
                                override fun onNeutral() {
                                    editable.clear()
                                    ActivityHelper.hideKeyboard(this@InsertNewPinActivity)
                                }
                            })
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Key shared by start, which writes the type, and onCreate, which reads it back with
         * getSerializable.
         */
        private const val handleCardTypeKey = "HANDLE_CARD_TYPE_KEY"

        // metodo di avvio dell'activity
        fun start(
            activity: Activity,
            handleCardType: HandleCardType
        ) {
            val intent = Intent(activity, InsertNewPinActivity::class.java)
            intent.putExtra(handleCardTypeKey, handleCardType)
            activity.startActivity(intent)
        }
    }
}
