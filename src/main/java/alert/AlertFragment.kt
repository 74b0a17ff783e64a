/*
 * Shows an alert as a dialog fragment. The caller hands an AlertBody to setAlertBody before the
 * fragment is created, and onCreate passes it to the view model. The data-bound layout then reads
 * the alert from the view model, and the view model's dismiss event closes the dialog.
 */
package alert

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.databinding.AlertBinding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.alert.AlertViewModel

class AlertFragment : BaseDialogFragment() {

    companion object

    // set before the fragment is created and handed to the view model in onCreate
    private var alertBody: AlertBody? = null

    private val viewModel: AlertViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no body set, setAlert is skipped.
        alertBody?.let {
            viewModel.setAlert(it)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val binding = DataBindingUtil.inflate<AlertBinding>(inflater, R.layout.fragment_alert, container, false)
        binding.viewModel = viewModel
        // The lifecycle owner lets LiveData bound in the layout update the views while the view
        // exists.
        binding.lifecycleOwner = viewLifecycleOwner

        isCancelable = true
        observeViewModel()

        return binding.root
    }

    private fun observeViewModel() {
        // The observer is tied to the view lifecycle, so it is removed with the view.
        viewModel.getDismissEvent().observe(viewLifecycleOwner) { dismiss() }
    }

    /**
     * Java callers see this as updateAlertBody; it takes effect only if called before onCreate.
     */
    @JvmName("updateAlertBody")
    fun setAlertBody(alert: AlertBody) {
        alertBody = alert
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The translucent, title-less theme leaves all drawing to the inflated layout.
        return Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
    }
}
