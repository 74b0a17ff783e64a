/*
 * Runs the nun step of a recovery flow. The input is trimmed and uppercased, then validated with
 * the session's isValidNun. A valid value is saved with saveNun, together with the host activity,
 * and the host then shows the email step. An invalid value shows an error on the input field. The
 * nun step therefore comes before the email step.
 */
package lantadex.insert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import it.synonor.cyrotor.R.id as ViewIds
import steps.RecoveryStep
import session.PukSessionManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.lantadex.send_request.RepukInsertDatas

class NunFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_insert_nun, container, false)
    }

    private fun submitNun(repukUtility: PukSessionManager, rootView : View, view: View)
    {
        // For example, the input " ab12 " becomes "AB12" before it is validated and saved.
        val nun = (requireView().findViewById<EditText>(ViewIds.nunInput).text.toString()).trim().uppercase()
        if(repukUtility.isValidNun(nun)) {
            PukSessionManager.getSession(rootView.context).saveNun(activity as RepukInsertDatas, nun.trim().uppercase())
            (activity as RepukInsertDatas).showFragment(RecoveryStep.EMAIL_FRAGMENT)
        }
        else
            (requireView().findViewById<EditText>(ViewIds.nunInput)).setError(  getString(R.string.nun_not_valid_recupero_puk))

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session is fetched once per view and captured by the click listener. It is not kept
        // in a field.
        val repukUtility = PukSessionManager.getSession(view.context)
        (requireView().findViewById(ViewIds.continueButton) as Button).setOnClickListener {
            submitNun(repukUtility, view, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
