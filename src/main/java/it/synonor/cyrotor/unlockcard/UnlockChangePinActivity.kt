/*
 * Collects an eight-digit code and a new PIN typed twice, then hands them to NFCActivity to write
 * to the card. The type passed in the intent decides whether the code is the old PIN (CHANGE_PIN)
 * or the PUK (any other type, including a missing one). On an unlock, the PUK is also kept in the
 * companion for as long as the process lives, and getDefaultPuk returns it.
 */
package it.synonor.cyrotor.unlockcard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.nfc.NFCActivity

/** Asks for the old PIN (change) or the PUK (unlock) and the new PIN, then hands them to the card screen. */
class UnlockChangePinActivity : BaseActivity() {

    /**
     * Only CHANGE_PIN is told apart. NONE, UNLOCK_CARD and UNLOCK_CARD_REPUK all take the unlock
     * path.
     */
    enum class HandleCardType { NONE, CHANGE_PIN, UNLOCK_CARD, UNLOCK_CARD_REPUK }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unlock_change_pin)
        // A missing or non-enum extra gives NONE, which counts as an unlock.
        val type = intent.getSerializableExtra(TYPE_KEY) as? HandleCardType ?: HandleCardType.NONE
        val unlock = type != HandleCardType.CHANGE_PIN
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(if (unlock) R.string.sblocco_carta else R.string.cambio_pin)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val code = findViewById<EditText>(R.id.code_input)
        code.setHint(if (unlock) R.string.puk_hint else R.string.old_pin)
        findViewById<Button>(R.id.confirm_button).setOnClickListener {
            val newPin = findViewById<EditText>(R.id.new_pin_input).text.toString()
            val confirm = findViewById<EditText>(R.id.confirm_pin_input).text.toString()
            val given = code.text.toString()
            // One error text covers all three failures. For example, a new PIN of "1234567" fails
            // on length, and "12345678" confirmed as "12345679" fails on the mismatch.
            if (!PIN.matches(newPin) || newPin != confirm || !PIN.matches(given)) {
                findViewById<TextView>(R.id.error_text).apply { setText(R.string.pin_mismatch); visibility = View.VISIBLE }
            } else {
                // Kept only on unlock, in a companion field, so it is lost when the process dies.
                if (unlock) defaultPuk = given
                // Both types take the new PIN first and the typed code second.
                NFCActivity.start(this, if (unlock) NFCActivity.NfcType.UnlockCardType(newPin, given)
                    else NFCActivity.NfcType.ChangePinType(newPin, given))
                // Removes the form from the back stack, so leaving the NFC screen does not return
                // to it.
                finish()
            }
        }
    }

    companion object {
        private const val TYPE_KEY = "HANDLE_CARD_TYPE_KEY"
        /**
         * matches requires the whole string to fit, so this accepts exactly eight digits 0–9 and
         * nothing else.
         */
        private val PIN = Regex("\\d{8}")
        /**
         * Stays empty until an unlock is confirmed in this process.
         */
        private var defaultPuk = ""

        fun start(activity: Activity, type: HandleCardType) {
            activity.startActivity(Intent(activity, UnlockChangePinActivity::class.java).putExtra(TYPE_KEY, type))
        }

        /** The PUK given last on this device (the one a PUK recovery unlock falls back on). */
        fun getDefaultPuk(): String = defaultPuk
    }
}
