/*
 * Reads the session data passed through newInstance and shows a push-permission request with an
 * activate button and a not-now button. Both buttons open NameDeviceCertificationActivity with the
 * same data; only the push flag differs. The activate button also stores PERMISSION_ENABLED as
 * true before launching.
 */
package it.synonor.cyrotor.authentication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.DescriptionBaseBinding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationActivity
import app.certificate.AppSettings

class CertificationFragment : HiltCertificationFragment() {

	//region Life-Cycle callbacks

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// When arguments are null, every field keeps its default: null for the nullable fields and
		// empty text for the NIS and first name.
		arguments?.let {
			challenge = it.getString("CHALLENGE")
			sessionToken = it.getString("SESSION_TOKEN")
			personalCode = it.getString("PERSONAL_CODE")
			cardNumber = it.getString("CARD_NUMBER")
			// getString with a default returns "" when the key is absent or holds null, so these
			// fields are never null.
			nisUser = it.getString("NIS_USER", "")
			firstNameUser = it.getString("FIRST_NAME_USER", "")
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// Inflate the layout for this fragment
		binding = DataBindingUtil.inflate(
			inflater,
			R.layout.fragment_push_permissions_request,
			container,
			false
		)
		// Tying bindings to the view lifecycle stops updates once the view is destroyed, even
		// while the fragment lives on.
		binding.lifecycleOwner = viewLifecycleOwner
		setupClickListeners()

		return binding.root
	}

	//endregion

	//region Private properties

	// View binding
	private lateinit var binding: DescriptionBaseBinding

	// data
	private var challenge: String? = null
	private var sessionToken: String? = null
	private var personalCode: String? = null
	private var cardNumber: String? = null
	private var nisUser: String = ""
	private var firstNameUser: String = ""

	//endregion

	//region Private functions

	private fun setupClickListeners() {
		binding.activePushButton.setOnClickListener {
			// Stored before launching, so the flag is already saved when the next screen starts.
			AppSettings.putBoolean(requireContext(), "PERMISSION_ENABLED", true)
			handleActivePushClick()
		}
		binding.notNowButton.setOnClickListener {
			handleNotNowClick()
		}
	}

	private fun handleActivePushClick() {
		launchNameDeviceCertification(true)
	}

	private fun handleNotNowClick() {
		launchNameDeviceCertification(false)
	}

	/**
	 * The single exit point for both buttons; pushPermissionsActive is true for the activate
	 * button and false for the not-now button.
	 */
	private fun launchNameDeviceCertification(pushPermissionsActive: Boolean) {
		NameDeviceCertificationActivity.Launcher.launch(
			requireActivity(),
			challenge,
			sessionToken,
			pushPermissionsActive,
			personalCode,
			cardNumber,
			nisUser,
			firstNameUser
		)

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	//endregion

	companion object {
		/**
		 * personalCode, nis and firstName must be non-null; challenge, sessionToken and cardNumber
		 * may be null and read back as null in onCreate.
		 */
		fun newInstance(
			challenge: String?,
			sessionToken: String?,
			personalCode: String,
			cardNumber: String?,
			nis: String,
			firstName: String,

		): CertificationFragment {
			// Values go into the arguments bundle, which survives recreation, so onCreate can
			// always read them back from there.
			return CertificationFragment().apply {
				arguments = Bundle().apply {
					putString("CHALLENGE", challenge)
					putString("SESSION_TOKEN", sessionToken)
					putString("PERSONAL_CODE", personalCode)
					putString("CARD_NUMBER", cardNumber)
					putString("NIS_USER", nis)
					putString("FIRST_NAME_USER", firstName)
				}
			}
		}
	}
}
