/*
 * Drives a four-box one-time-code screen. onCreate decodes the JSON argument into
 * UserDataToProceed and copies its fields into the view model. onCreateView binds the layout,
 * wires the boxes and calls resendOtp. Every text change in any box calls submitOtp and moves
 * focus forward when the box is filled. Backspace on an empty box moves focus back through three
 * pending flags. Codes arriving through the host activity's smsLiveData are spread across the
 * boxes, and view-model events close the screen or clear focus.
 */
package app.otp

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.certificate.ActivityHelper
import app.databinding.OtpBinding
import com.google.gson.Gson
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivity
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed
import it.synonor.cyrotor.authentication.otp.OtpViewModel
import text.TextLinkifier

class OtpFragment : BaseFragment() {
    /**
     * Scoped to this fragment by viewModels(), so it survives view recreation and keeps the values
     * onCreate copied in.
     */
    private val viewModel: OtpViewModel by viewModels()

    /**
     * Assigned in onCreateView; setupCharInputs and setupResendButton read it, so both must run
     * after that assignment.
     */
    private lateinit var binding: OtpBinding
    /**
     * Pending-back flags for boxes two to four. At most one is true at a time, because each is set
     * only right after updateBackFlags clears the other two, and resetBackFlags clears all three.
     */
    private var secondBackPending = false
    private var thirdBackPending = false
    private var fourthBackPending = false

    companion object {
        /**
         * The JSON is stored under the same key that onCreate reads back, so callers pass an
         * already serialized UserDataToProceed.
         */
        fun newInstance(userDataToProceedJson: String?): OtpFragment {
            return OtpFragment().apply {
                arguments = Bundle().apply {
                    putString("AUTH_RESPONSE_JSON", userDataToProceedJson)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the block is skipped and the view model's fields keep whatever values
        // they already had.
        arguments?.apply {
            val userDataToProceed = Gson().fromJson(
                getString("AUTH_RESPONSE_JSON"),
                UserDataToProceed::class.java
            )
            viewModel.apply {
                sessionId.value = userDataToProceed.sessionToken
                username.value = userDataToProceed.cardNumber
                password.value = userDataToProceed.password
                phoneNumber.value = userDataToProceed.messageText
                nis.value = userDataToProceed.nis
                firstName.value = userDataToProceed.firstName
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_otp, container, false)
        // Passes a LinkMovementMethod into the layout's binding variable, next to the view model.
        binding.setMovementMethod(LinkMovementMethod())
        binding.setViewModel(viewModel)
        // Ties the layout's LiveData bindings to the view's lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        // The binding's own watchers first, so a digit is in the view model when a box submits
        binding.executePendingBindings()

        setupCharInputs()
        // Runs on every view creation, including when the fragment's view is rebuilt from the back
        // stack.
        viewModel.resendOtp()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreateView, after the binding exists and the fragment has a
        // context.
        setupResendButton()
    }

    /**
     * Used once a backward focus move completes, so the next backspace on any box starts a fresh
     * two-event count.
     */
    private fun resetBackFlags() {
        secondBackPending = false
        thirdBackPending = false
        fourthBackPending = false
    }

    private fun setupResendButton() {
        // Hands TextLinkifier the resendSms view, the resend string paired with a listener that
        // calls resendOtp, and the light blue color.
        TextLinkifier.linkify(
            binding.resendSms,
            arrayOf(
                Pair(
                    requireContext().getString(R.string.resend),
                    View.OnClickListener {
                        viewModel.resendOtp()
                    }
                )
            ),
            requireContext().getColor(R.color.lightBlue)
        )
    }

    // Clears the pending-back flags of the inputs other than the given one
    private fun updateBackFlags(position: Int) {
        // Position 1 and any other value change nothing; the first box has no key listener.
        when (position) {
            2 -> {
                thirdBackPending = false
                fourthBackPending = false
            }

            3 -> {
                secondBackPending = false
                fourthBackPending = false
            }

            4 -> {
                secondBackPending = false
                thirdBackPending = false
            }
        }
    }

    /**
     * Requires the host to be a DeviceCertificationActivity, or the cast throws. An SMS code must
     * have at least four characters, and only the first four are used: "4821" puts 4, 8, 2 and 1
     * in the boxes. Each setText fires that box's watcher, so submitOtp runs four times, the last
     * after all four digits are set.
     */
    private fun setupCharInputs() {
        (activity as DeviceCertificationActivity).smsLiveData.observe(viewLifecycleOwner) { otp ->
            otp!!.toCharArray().map { it.toString() }.toTypedArray().let { digits ->
                binding.firstChar.setText(digits[0])
                binding.secondChar.setText(digits[1])
                binding.thirdChar.setText(digits[2])
                binding.fourthChar.setText(digits[3])
            }
        }

        // The first three watchers share one pattern: submit, then advance focus to the next box
        // only if this one now holds text.
        binding.firstChar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Runs on deletions too, not only when a character is entered.
                viewModel.submitOtp()
                if (s != null && s.isNotEmpty()) {
                    binding.secondChar.requestFocus()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // When an input gets focus while an error is shown, reset the view model
        binding.firstChar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.errorShown.value == true) {
                viewModel.reset()
            }
        }

        // Backspace on an empty input moves focus back on the second key event
        binding.secondChar.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.keyCode == KeyEvent.KEYCODE_DEL && binding.secondChar.text.isNullOrEmpty()) {
                // The listener does not filter by action, so a key's down and up events each reach
                // it. Example with the second box empty: the first backspace event finds
                // secondBackPending false, clears the other flags, sets it and returns false. The
                // next event finds it true, clears all flags, focuses the first box and consumes
                // the event.
                if (secondBackPending) {
                    resetBackFlags()
                    binding.firstChar.requestFocus()
                    return@setOnKeyListener true
                }
                updateBackFlags(2)
                secondBackPending = true
            }
            // Returning false leaves the event unconsumed, so default handling still runs.
            return@setOnKeyListener false
        }

        binding.secondChar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.submitOtp()
                if (s != null && s.isNotEmpty()) {
                    binding.thirdChar.requestFocus()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Unlike the first box, boxes two to four also send focus to the first box after
        // resetting, so entry restarts from the start.
        binding.secondChar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.errorShown.value == true) {
                viewModel.reset()
                binding.firstChar.requestFocus()
            }
        }

        binding.thirdChar.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.keyCode == KeyEvent.KEYCODE_DEL && binding.thirdChar.text.isNullOrEmpty()) {
                if (thirdBackPending) {
                    resetBackFlags()
                    binding.secondChar.requestFocus()
                    return@setOnKeyListener true
                }
                updateBackFlags(3)
                thirdBackPending = true
            }
            return@setOnKeyListener false
        }

        binding.thirdChar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.submitOtp()
                if (s != null && s.isNotEmpty()) {
                    binding.fourthChar.requestFocus()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.thirdChar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.errorShown.value == true) {
                viewModel.reset()
                binding.firstChar.requestFocus()
            }
        }

        binding.fourthChar.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyEvent.keyCode == KeyEvent.KEYCODE_DEL && binding.fourthChar.text.isNullOrEmpty()) {
                // Same two-event pattern as the second and third boxes, moving focus to the third
                // box.
                if (fourthBackPending) {
                    resetBackFlags()
                    binding.thirdChar.requestFocus()
                    return@setOnKeyListener true
                }
                updateBackFlags(4)
                fourthBackPending = true
            }
            return@setOnKeyListener false
        }

        binding.fourthChar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The last box has no next box, so it only submits.
                viewModel.submitOtp()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.fourthChar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && viewModel.errorShown.value == true) {
                viewModel.reset()
                binding.firstChar.requestFocus()
            }
        }

        // Any resendEvent value closes this screen through the activity's back handling.
        viewModel.resendEvent.observe(viewLifecycleOwner) {
            activity?.onBackPressed()
        }

        viewModel.deviceCertEvent.observe(viewLifecycleOwner) {
            // Focus moves to the button layout before the inputs are cleared. Otherwise focus
            // could land back on an input and trigger its reset while an error is shown.
            binding.buttonLayout.requestFocus()
            // Takes the fragment itself; hiding the keyboard comes after focus has left the boxes.
            ActivityHelper.hideKeyboard(this)
            binding.firstChar.clearFocus()
            binding.secondChar.clearFocus()
            binding.thirdChar.clearFocus()
            binding.fourthChar.clearFocus()
        }

        // Values are ignored; registering keeps both LiveData objects observed, and thus active,
        // while the view lives.
        viewModel.deviceCertOutcome.observe(viewLifecycleOwner) {}

        viewModel.resendOutcome.observe(viewLifecycleOwner) {}
    }
}
