/*
 * Shows a card screen: start launches this activity in a fresh task, and onCreate inflates the
 * data-bound layout, makes the activity its presenter, then puts a new CardFragment into the
 * fragment container.
 */
package it.synonor.cyrotor.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.databinding.ActivityCardSuccessBinding
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R

class CardSuccessActivity : BaseActivity() {
    private lateinit var binding: ActivityCardSuccessBinding

    companion object {
        fun start(activity: Activity) {
            val intent = Intent(activity, CardSuccessActivity::class.java)
            // Each assignment replaces the flags set before it
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            // Only these two flags remain, so the existing task is cleared and this activity
            // becomes its root, leaving no earlier screens to go back to.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_card_success)
        binding.presenter = this
        showCardFragment()
    }

    private fun showCardFragment() {
        // Replace removes any fragment already in the container, and the class-name tag lets the
        // fragment be found later by tag.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, CardFragment.newInstance(), CardFragment::class.java.name)
            .commit()
    }
}
