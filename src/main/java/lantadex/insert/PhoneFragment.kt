/*
 * Runs the phone step of a recovery flow. The full number is built from the country code chosen in
 * a CountryCodePicker plus the typed digits, then checked with isValidPhone. If it is valid, the
 * session gets attachDatas, savePhone and persistSession, in that order, and the host's
 * startSession is called. If it is invalid, an error is shown on the number field. The action link
 * runs the host activity's back handling.
 */
package lantadex.insert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.synonor.cyrotor.R.id as ViewIds
import com.hbb20.CountryCodePicker
import session.PukSessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.lantadex.send_request.RepukInsertDatas

class PhoneFragment : Fragment() {
    /**
     * This is assigned in onViewCreated. It must be set before submitPhone or proceedToNext runs.
     */
    private lateinit var repukUtility: PukSessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_insert_address, container, false)
    }

    /**
     * Back navigation is handed to the host activity, so that activity decides which step is shown
     * next.
     */
    private fun onBackClicked(view: View)
    {
        (activity as RepukInsertDatas).onBackPressed()
    }

    private fun submitPhone(rootView: View, view: View)
    {
        val prefix : String = requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCodeWithPlus

        // The prefix already includes the plus sign. "+39" and " 3331234567 " give
        // "+393331234567". Only the typed part is trimmed.
        val phone = prefix+(requireView().findViewById<EditText>(ViewIds.phoneNumber).text.toString()).trim()
        if(repukUtility.isValidPhone(phone)) {
            PukSessionManager.getSession(rootView.context).attachDatas(activity as RepukInsertDatas )
            PukSessionManager.getSession(rootView.context).savePhone(phone)
            PukSessionManager.getSession(rootView.context).persistSession(activity as RepukInsertDatas )
            proceedToNext()
        }
        else
            (requireView().findViewById<EditText>(ViewIds.phoneNumber)).setError(  getString(R.string.phone_number_not_valid_recupero_puk))

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repukUtility = PukSessionManager.getSession(view.context)
        // This makes the country picker respond to taps, so the user can change the prefix.
        requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).setCcpClickable(true)
        (requireView().findViewById(ViewIds.actionLink) as TextView).setOnClickListener {
            onBackClicked(it)
        }
        (requireView().findViewById(ViewIds.continueButton) as Button).setOnClickListener {
            submitPhone(view, it)
        }
    }

    fun proceedToNext()
    {
        // throws if the session utility has not been set up yet
        repukUtility
        (activity as RepukInsertDatas).startSession(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
