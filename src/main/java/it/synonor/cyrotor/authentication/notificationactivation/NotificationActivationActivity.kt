/*
 * Hosts the push notification activation flow: start() launches it with no extras, and onCreate
 * places a NotificationActivationFragment in containerNotificationActivation.
 */
package it.synonor.cyrotor.authentication.notificationactivation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import it.synonor.cyrotor.R

class NotificationActivationActivity : NotificationActivationActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification_activation)

        // No toolbar is set as the action bar here, so this call has an effect only when
        // supportActionBar is non-null.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }

        addFragment(
            NotificationActivationFragment.newInstance(),
            "NotificationActivationFragment",
            false, R.id.containerNotificationActivation
        )
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, NotificationActivationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
