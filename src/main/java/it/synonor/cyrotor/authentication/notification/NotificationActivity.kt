/*
 * Hosts the notification settings screen: start() puts a row type string into the launch intent,
 * and onCreate reads it back and hands it to a NotificationFragment placed in
 * containerNotification. The toolbar becomes the action bar with its up button enabled.
 */
package it.synonor.cyrotor.authentication.notification

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import it.synonor.cyrotor.R.id as ViewIds
import it.synonor.cyrotor.R

class NotificationActivity : NotificationActivityBase() {
    private var rowType: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // With no extras, or no ROW_TYPE_INTENT key, rowType keeps its empty initial value, and
        // the fragment receives that empty string.
        intent.extras?.apply {
            rowType = this.getString("ROW_TYPE_INTENT", "")
        }
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
        }
        addFragment(
            NotificationFragment.newInstance(rowType), "NotificationActivationFragment",
            false, R.id.containerNotification
        )
    }

    companion object {
        fun start(context: Context, rowType: String) {
            val intent = Intent(context, NotificationActivity::class.java)
            intent.putExtra("ROW_TYPE_INTENT",rowType)
            context.startActivity(intent)
        }
    }
}
