/*
 * Shows the recovered PUK received from the previous screen and lets the user either drop the
 * recovery or go on to unlock the card. The unlock button saves the PUK into the session before
 * opening the new-PIN screen. Back clears the session and AppSettings and returns home.
 */
package it.synonor.cyrotor.lantadex.finalize_repuk

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import intents.IntentExtras
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.lantadex.reset_pin.InsertNewPinActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import session.PukSessionManager
import config.AppSettings
import app.certificate.HtmlTextUtils
import it.synonor.cyrotor.R.id as ViewIds

class RepukGetActivity : AppCompatActivity() {

    /**
     * Filled in onCreate from the PUK_KEY extra and read again by onUnlockClick, so it is only
     * valid once onCreate has run.
     */
    lateinit var puk: String

    @SuppressLint("SetTextI18n")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_repuk_get)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)


        HtmlTextUtils.setupActivity(this)

        //clear the PUK text
        findViewById<AppCompatTextView>(ViewIds.pukText).text = ""
        puk = this.intent.getStringExtra(IntentExtras.PUK_KEY).toString()
        findViewById<AppCompatTextView>(ViewIds.pukText).text = puk

        findViewById<Button>(ViewIds.backButton).setOnClickListener { onBackClick(it) }
        findViewById<Button>(ViewIds.unlockButton).setOnClickListener { onUnlockClick(it) }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        PukSessionManager.getSession(this).clear(this)
        AppSettings.setContext(this)
        AppSettings.clearAppSettings()
        HomeActivity.start(this)
    }

    private fun onUnlockClick(view: View) {
        // The PUK is stored in the session before the next screen starts, so that screen can read
        // it from there.
        PukSessionManager.getSession(this).savePuk(puk)
        InsertNewPinActivity.start(this, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD)
    }

    companion object RepukGetLauncher {

        /**
         * Puts the PUK under PUK_KEY, the same key that onCreate reads back.
         */
        fun start(activity: Activity, puk: String) {
            val intent = Intent(activity, RepukGetActivity::class.java).apply {
                putExtra(IntentExtras.PUK_KEY, puk)
            }
            activity.startActivity(intent)
        }
    }
}
