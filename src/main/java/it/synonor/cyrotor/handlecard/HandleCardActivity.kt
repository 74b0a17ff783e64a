/*
 * Builds a card management screen whose layout depends on whether secure storage holds a PIN file.
 * That check decides the register button's label and action, the card image, and which section is
 * shown. A decoded value read from storage, with an optional serial-file name in its title, fills
 * the name fields. Register logs an analytics event and then opens PIN entry. Remove asks for
 * confirmation, then clears files, session state and settings before restarting home. Unlock and
 * change-PIN both open one shared screen in different modes.
 */
package it.synonor.cyrotor.handlecard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import app.certificate.DialogHelper
import app.certificate.SessionManager
import app.cie.storage.SecureStorage
import app.dialogs.CustomTitleCancelDialog
import config.AppSettings

import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.pin.PinActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity

class HandleCardActivity : BaseActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HandleCardActivity::class.java))
        }
    }

    /**
     * Each view reference below is nullable, assigned in onCreate after setContentView, and then
     * dereferenced with !!, so none may be used before onCreate has run.
     */
    private var registerButton: Button? = null
    private var nameText: TextView? = null
    private var nameTitleText: TextView? = null
    private var nameContainer: RelativeLayout? = null
    private var unlockButton: Button? = null
    private var changePinButton: Button? = null
    private var cardText: TextView? = null
    private var cardImage: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handle_card)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        unlockButton = findViewById(R.id.sblocca_carta)
        changePinButton = findViewById(R.id.cambio_pin)
        registerButton = findViewById(R.id.registra_carta)
        nameText = findViewById(R.id.name_value)
        nameTitleText = findViewById(R.id.name_title)
        nameContainer = findViewById(R.id.name_container)
        cardText = findViewById(R.id.card_text)
        cardImage = findViewById(R.id.card)

        // Read once here and captured by the register click listener, so the button's action stays
        // fixed for this activity instance even if storage changes while it is open.
        val isRegistered = SecureStorage.hasPinFile(application)
        // Unregistered shows the register label, the not-registered image and the explanatory card
        // text. Registered shows the remove label, the name container and the registered image.
        if (!isRegistered) {
            registerButton!!.text = getString(R.string.registra_carta)
            cardImage!!.setImageResource(R.drawable.ic_card_not_registered)
            cardText!!.visibility = View.VISIBLE
        } else {
            registerButton!!.text = getString(R.string.rimuovi_carta)
            nameContainer!!.visibility = View.VISIBLE
            cardImage!!.setImageResource(R.drawable.ic_card_registered)
        }

        val pin = SecureStorage.readDecodedPin(application)
        val name = SecureStorage.readSerialFile(application)

        // Both fields are filled only when the decoded value is non-empty. TextUtils.isEmpty
        // treats null as empty, so a missing value leaves the layout's default text. The serial
        // name only decides which title format is used.
        if (!TextUtils.isEmpty(pin)) {
            if (!TextUtils.isEmpty(name)) {
                nameTitleText!!.text = getString(R.string.cie_of_nun, name)
            } else {
                nameTitleText!!.text = getString(R.string.cie_of)
            }
            nameText!!.text = pin
        }

        // The branch uses the captured isRegistered, not a fresh storage read.
        registerButton!!.setOnClickListener { view ->
            if (!isRegistered) {
                startCardRegistration()
            } else {
                confirmRemoveCard()
            }
        }
        // Both buttons open the same screen and differ only in the HandleCardType passed.
        unlockButton!!.setOnClickListener { v ->
            UnlockChangePinActivity.start(this, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
        }

        changePinButton!!.setOnClickListener { v ->
            UnlockChangePinActivity.start(this, UnlockChangePinActivity.HandleCardType.CHANGE_PIN)
        }
    }

    /**
     * The analytics event is tracked before PIN entry is opened, so it is logged even if that
     * screen is later abandoned.
     */
    private fun startCardRegistration() {
        Analytics[applicationContext].track(AnalyticsEvent("register_card", null, AnalyticsStatus.SUCCESS))
        PinActivity.start(this)
    }

    private fun confirmRemoveCard() {
        DialogHelper.showRemoveConfirmDialog (supportFragmentManager, getString(R.string.conferma_rimuovi), "", object : CustomTitleCancelDialog.ConfirmCancelListener {
            override fun onConfirm() {
                // Clearing order: stored user files first, then session state (pairing off,
                // fingerprint off, an empty IV saved), then settings flags with the card index
                // reset to -1.
                SecureStorage.deleteUserFiles(application)
                SessionManager.getInstance().let {
                    it.cardPaired = false
                    it.setFingerprintEnabled(false)
                    it.saveIv(ByteArray(0))
                }
                AppSettings.let {
                    it.setCardRegistered(false)
                    it.setPinSaved(false)
                    it.setCardIndex(-1)
                }
                // Navigation comes last, so home is restarted only after every stored flag has
                // been cleared.
                HomeActivity.startClearTask(this@HandleCardActivity)
            }

            // Cancelling leaves storage, session and settings as they were.
            override fun cancel() {}
        })


    }
}
