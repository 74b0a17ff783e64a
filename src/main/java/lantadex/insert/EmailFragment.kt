/*
 * Runs the email step of a recovery flow, with an email field, a link to the phone step and a
 * continue button. On continue, the trimmed email is checked with isValidEmail. If it passes, the
 * session from PukSessionManager.getSession gets attachDatas, saveEmail and persistSession, in
 * that order, and then the host activity's startSession is called. If it fails, an error message
 * is shown on the field. A text watcher removes trailing spaces while the user types.
 */
package lantadex.insert

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import it.synonor.cyrotor.R.id as ViewIds
import steps.RecoveryStep
import session.PukSessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.lantadex.send_request.RepukInsertDatas

class EmailFragment : Fragment() {
    /**
     * This is assigned in onViewCreated. submitEmail and proceedToNext can only run after the view
     * has been created.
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
        return inflater.inflate(R.layout.fragment_insert_email, container, false)
    }

    /**
     * The fragment must be attached to a RepukInsertDatas activity, or the cast throws.
     */
    private fun goToPhoneStep(view: View)
    {
        (activity as RepukInsertDatas).showFragment(RecoveryStep.PHONE_FRAGMENT)
    }

    private fun submitEmail(rootView: View, view: View)
    {
        val email = (requireView().findViewById<EditText>(ViewIds.email).text.toString()).trim()
        // On success, the host activity is attached to the session before the email is saved, and
        // the session is persisted before moving on. The next step therefore sees the stored
        // email.
        if(repukUtility.isValidEmail(email)) {
            PukSessionManager.getSession(rootView.context).attachDatas(activity as RepukInsertDatas )
            PukSessionManager.getSession(rootView.context).saveEmail(email)
            PukSessionManager.getSession(rootView.context).persistSession(activity as RepukInsertDatas )
            proceedToNext()
        }
        else
            (requireView().findViewById<EditText>(ViewIds.email)).setError(  getString(R.string.email_not_valid_recupero_puk))

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        repukUtility = PukSessionManager.getSession(view.context)
        // The watcher is added after the view exists, because addEmailWatcher looks the field up
        // through requireView.
        addEmailWatcher()
        (requireView().findViewById(ViewIds.actionLink) as TextView).setOnClickListener {
            goToPhoneStep(it)
        }
        (requireView().findViewById(ViewIds.continueButton) as Button).setOnClickListener {
            submitEmail(view, it)
        }
    }

    fun proceedToNext()
    {
        // throws if the session utility has not been set up yet
        repukUtility
        (activity as RepukInsertDatas).startSession(this)
    }

    // removes a space typed at the end of the email field
    private fun addEmailWatcher()
    {
        requireView().findViewById<EditText>(ViewIds.email)!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!s.isNullOrEmpty() && s.last() == ' ') {
                    if (requireView().findViewById<EditText>(ViewIds.email) != null && !requireView().findViewById<EditText>(ViewIds.email)!!.text.isNullOrEmpty()) {
                        requireView().findViewById<EditText>(ViewIds.email).setText( requireView().findViewById<EditText>(ViewIds.email).text.dropLast(1) )
                        // This puts the cursor back after the last character, so the user keeps
                        // typing at the end of the text.
                        requireView().findViewById<EditText>(ViewIds.email).setSelection(requireView().findViewById<EditText>(ViewIds.email).length())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
