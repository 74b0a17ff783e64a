/*
 * Confirms that the PUK request was sent. It reloads the session and puts its masked email or
 * phone into an HTML-formatted message, with buttons to go home or check the request status.
 */
package it.synonor.cyrotor.lantadex.send_request

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.lantadex.check_status.RepukCheckStatusActivity
import session.PukSessionManager
import app.certificate.HtmlTextUtils

class RepukSuccessSendActivity : AppCompatActivity() {

    /**
     * Back starts home first, then the default handling finishes this activity.
     */
    override fun onBackPressed() {
        HomeActivity.startClearTask(this)
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repuk_success_send)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)

        HtmlTextUtils.setupActivity(this)

        findViewById<Button>(R.id.back_home_button).setOnClickListener { HomeActivity.startClearTask(this) }
        findViewById<Button>(R.id.check_status_button).setOnClickListener { RepukCheckStatusActivity.start(this) }

        val sessionManager = PukSessionManager.getSession(this)
        // The session is reloaded before getEmailOrTelHidden is read, so the text uses the stored
        // session data.
        sessionManager.loadSession(this)
        val content = getString(R.string.alert_repuk_1_ok, PukSessionManager.getSession(this).getEmailOrTelHidden())

        val textView = findViewById<TextView>(R.id.alert_text)
        // The formatted string can contain HTML markup, which is turned into styled text in legacy
        // mode.
        textView.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }


    companion object {

        fun start(activity: Activity) {
            Intent(activity, RepukSuccessSendActivity::class.java).run {
                activity.startActivity(this)
            }
        }

    }
}
