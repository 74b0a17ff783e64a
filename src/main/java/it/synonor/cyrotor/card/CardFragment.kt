/*
 * Fills the card screen's two text views from values that SecureStorage holds for the application,
 * and its button goes back to Home through startClearTask. Every value is read again each time the
 * view is created.
 */
package it.synonor.cyrotor.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cie.storage.SecureStorage
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity

/** The registered card: its holder and serial, as stored on the device. */
class CardFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_card, container, false).apply {
            val app = requireActivity().application
            findViewById<TextView>(R.id.holder_name).text = SecureStorage.readDecodedPin(app)
            // The serial is placed into the card_serial format string, so the label around it
            // comes from resources and only the value comes from storage.
            findViewById<TextView>(R.id.holder_serial).text = getString(R.string.card_serial, SecureStorage.readSerialFile(app))
            // startClearTask starts Home with NEW_TASK and CLEAR_TASK, so this screen and all
            // others under it leave the back stack.
            findViewById<Button>(R.id.home_button).setOnClickListener { HomeActivity.startClearTask(requireActivity()) }
        }

    companion object {
        /**
         * Takes no arguments, because all the fragment shows is read from storage in onCreateView.
         */
        fun newInstance() = CardFragment()
    }
}
