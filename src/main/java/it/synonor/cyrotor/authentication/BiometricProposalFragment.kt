/*
 * Asks the user, in a full-screen translucent dialog, whether to turn on biometric authentication,
 * with text chosen by the L1/L2 argument. The view model's accept and decline events follow one of
 * two paths set by the FROM_ACTIVITY_NFC argument. Normally the answer is sent as a fragment
 * result under the caller's request key, with SHOULD_SHOW_BIOMETRIC_PROMPT true on accept. When
 * opened from the NFC activity, it goes to the listener set through setListener instead. The
 * dialog dismisses itself on either path.
 */
package it.synonor.cyrotor.authentication

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels

import app.databinding.BiometricProposalBinding

import it.synonor.cyrotor.R

private const val REQUEST_KEY = "REQUEST_KEY"
private const val IS_L1L2_KEY = "IS_L1L2_KEY"
private const val FROM_ACTIVITY_NFC = "FROM_ACTIVITY_NFC"

class BiometricProposalFragment: DialogFragment()
{
	/**
	 * Stays null when the argument is missing, and in that case no fragment result is sent.
	 */
	private var requestKey: String? = null
	private var fromNfc = false
	private lateinit var binding: BiometricProposalBinding
	private val viewModel: BiometricProposalViewModel by viewModels()
	private var listener: BiometricProposalListener? = null
	/**
	 * onCreate overwrites this with the argument, which newInstance also defaults to true.
	 */
	private var isL1L2 = true

	private fun setupViews()
	{
		if(isL1L2)
		{
			binding.titleView.text = getString(R.string.biometric_proposal_popup_description)
		}else
		{
			binding.titleView.text = getString(R.string.biometric_proposal_popup_description_no_L1_l2)
		}
		viewModel.declineEvent.observe(viewLifecycleOwner) {
			onSkipClicked()
		}
		viewModel.acceptEvent.observe(viewLifecycleOwner) {
			onAcceptClicked()
		}
	}

	private fun onSkipClicked() {
		if (!fromNfc) {
			dismissWithResult(false)
		}else
		{
			// With no listener set, the choice is dropped and the dialog just closes.
			listener?.onSkipped()
			dismiss()
		}
	}

	private fun onAcceptClicked() {
		if (!fromNfc) {
			dismissWithResult(true)
		}else
		{
			listener?.onAccepted()
			dismiss()
		}
	}

	// Sends the choice back to the requester, then always closes the dialog
	private fun dismissWithResult(showPrompt: Boolean) {
		requestKey?.also {
			// A blank key skips the result, but the dialog is still dismissed below.
			if (it.isBlank()) return@also

			val bundle = bundleOf("SHOULD_SHOW_BIOMETRIC_PROMPT" to showPrompt)
			setFragmentResult(it, bundle)
		}
		dismiss()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		arguments?.also {
			it.getString(REQUEST_KEY)?.also {
				this.requestKey = it
			}
			this.fromNfc = it.getBoolean(FROM_ACTIVITY_NFC)
			this.isL1L2 = it.getBoolean(IS_L1L2_KEY)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = DataBindingUtil.inflate<BiometricProposalBinding>(inflater, R.layout.fragment_biometric_proposal, container, false)
		binding.run {
			setViewModel(this@BiometricProposalFragment.viewModel)
			lifecycleOwner = viewLifecycleOwner
		}
		// Lets a tap outside or the back button close the dialog without sending any answer.
		isCancelable = true
		setupViews()
		return binding.root
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Uses a translucent, title-less theme in place of the default dialog frame.
		return Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		fun newInstance(
			requestKey: String,
			isL1L2: Boolean = true,
			fromNFCActivity: Boolean = false):
			BiometricProposalFragment {
			val fragment = BiometricProposalFragment()
			val bundle = Bundle()
			bundle.putString(REQUEST_KEY, requestKey)
			bundle.putBoolean(IS_L1L2_KEY, isL1L2)
			bundle.putBoolean(FROM_ACTIVITY_NFC, fromNFCActivity)
			fragment.arguments = bundle
			return fragment
		}
	}

	fun setListener(listener: BiometricProposalListener){
		this.listener = listener
	}
	interface BiometricProposalListener{
		fun onSkipped()
		fun onAccepted()
	}
}
