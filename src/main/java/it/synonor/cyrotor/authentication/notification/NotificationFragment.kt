/*
 * Shows up to two tappable rows, one for notifications and one for biometry, and each row opens
 * its own activation screen. newInstance stores the row type string in the arguments Bundle, and
 * onCreate reads it back. onResume then colours each row from SessionManager state and decides
 * which rows, separator and empty-state layout are visible. The refresh runs on every resume, so
 * returning from an activation screen recolours the rows without recreating the fragment. Click
 * listeners are attached once, in onViewCreated.
 */
package it.synonor.cyrotor.authentication.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import it.synonor.cyrotor.R.id as ViewIds
import app.certificate.SessionManager
import cartoon.RowType
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationActivity
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationActivity

class NotificationFragment : NotificationFragmentBase() {
    /**
     * Holds the raw string later passed to RowType.fromValue. It stays empty when the arguments
     * lack the key.
     */
    private var rowType: String = ""

    /**
     * Called from onResume, after onViewCreated, so requireView() has a view to return.
     */
    private fun updateRowVisibility() {

        val sessionManager = SessionManager.getInstance()
        // An active feature gets a white row and an inactive one gets the blue background. For
        // example, notifications off and biometry on give a blue notification row and a white
        // biometry row.
        if (sessionManager.isNotificationActive()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.totalWhiteColor
                )
            )
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_bg
                )
            )
        }
        if (sessionManager.isBiometryActive()) {
            requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.totalWhiteColor
                )
            )
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_bg
                )
            )
        }
        // The separator shows only when both rows do, and emptyRowsLayout only when neither does.
        // Any other fromValue result leaves the visibilities as they already were.
        when (RowType.fromValue(rowType)) {
            RowType.BothRow -> {
                requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).isVisible = true
                requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).isVisible = true
                requireView().findViewById<View>(ViewIds.rowSeparator).isVisible = true
                requireView().findViewById<ConstraintLayout>(ViewIds.emptyRowsLayout).isVisible = false
            }

            RowType.FirstRow -> {
                requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).isVisible = true
                requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).isVisible =false
                requireView().findViewById<View>(ViewIds.rowSeparator).isVisible = false
                requireView().findViewById<ConstraintLayout>(ViewIds.emptyRowsLayout).isVisible = false
            }
            RowType.SecondRow -> {
                requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).isVisible = false
                requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).isVisible = true
                requireView().findViewById<View>(ViewIds.rowSeparator).isVisible = false
                requireView().findViewById<ConstraintLayout>(ViewIds.emptyRowsLayout).isVisible = false
            }
            RowType.Nothing -> {
                requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).isVisible = false
                requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).isVisible = false
                requireView().findViewById<View>(ViewIds.rowSeparator).isVisible = false
                requireView().findViewById<ConstraintLayout>(ViewIds.emptyRowsLayout).isVisible = true
            }
            else -> {}
        }
    }

    /**
     * Each row opens its activation activity whatever its current colour, so an already active
     * feature can be opened again.
     */
    private fun setClickListeners() {
        requireView().findViewById<ConstraintLayout>(ViewIds.notificationRow).setOnClickListener {
            openNotificationActivation(it)
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.biometryRow).setOnClickListener {
            openBiometryActivation(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default value keeps rowType non-null when the key is absent.
        arguments?.apply {
            rowType = this.getString("ROW_TYPE_INTENT", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListeners()
    }

    private fun openNotificationActivation(view: View) {
        NotificationActivationActivity.start(this.requireContext())
    }

    private fun openBiometryActivation(view: View) {
        BiometryActivationActivity.start(this.requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    /**
     * Recomputed on each resume because the SessionManager flags can change while an activation
     * screen is in front.
     */
    override fun onResume() {
        super.onResume()
        updateRowVisibility()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {
        /**
         * Uses the same ROW_TYPE_INTENT key that onCreate reads, so the two must change together.
         */
        fun newInstance(rowType: String) =
            NotificationFragment().apply {
                this.arguments = Bundle().apply {
                    putString("ROW_TYPE_INTENT", rowType)
                }
            }
    }
}
