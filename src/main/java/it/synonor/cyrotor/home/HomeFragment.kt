/*
 * Binds the home screen to the HomeViewModel it shares with HomeActivity. onViewCreated registers
 * observers that copy the device status, image, button text and subtitle into views, rebuild the
 * action cards and show banners and messages. onResume asks the view model to recompute the
 * buttons and the banner, passing whether the device has NFC. A selectedId value is routed to the
 * PIN screen or to device certification. All observers are tied to the view's lifecycle, so they
 * stop when the view is destroyed and are added again for each new view.
 */
package it.synonor.cyrotor.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.databinding.HomeCardBinding
import app.certificate.DialogHelper
import cartoon.CartoonEvent
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivity
import it.synonor.cyrotor.handlecard.HandleCardActivity
import it.synonor.cyrotor.pin.PinActivity

/**
 * The home cards: the device status, the status card of a certified device or registered card, and
 * one card for each action that [HomeViewModel.updateHomeButtons] offers.
 */
class HomeFragment : HomeFragmentBase() {

    /**
     * activityViewModels returns the same instance as HomeActivity's viewModels(), so both bind to
     * one state that also outlives this fragment's view.
     */
    private val viewModel: HomeViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val statusText = view.findViewById<TextView>(R.id.deviceStatusText)
        val actionCard = view.findViewById<View>(R.id.actionCard)
        val cards = view.findViewById<LinearLayout>(R.id.cards)
        viewModel.deviceStatusText.observe(viewLifecycleOwner) { statusText.text = it }
        // GONE removes the status card from the layout, so it takes no space when hidden.
        viewModel.actionVisible.observe(viewLifecycleOwner) { actionCard.visibility = if (it) View.VISIBLE else View.GONE }
        // The status card leads to the card's management where the device reads cards
        actionCard.setOnClickListener { if ((requireActivity() as HomeActivity).hasNfc()) HandleCardActivity.start(requireActivity()) }
        // A value of 0 leaves the image that is already shown unchanged.
        viewModel.deviceImageRes.observe(viewLifecycleOwner) { if (it != 0) view.findViewById<ImageView>(R.id.deviceImage).setImageResource(it) }
        viewModel.deviceButtonText.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.deviceButtonText).text = it }
        viewModel.deviceSubtitle.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.deviceSubtitle).text = it }
        // Each emission rebuilds the list from scratch. removeAllViews runs first, so publishing
        // the same list twice does not duplicate the cards.
        viewModel.buttons.observe(viewLifecycleOwner) { buttons ->
            cards.removeAllViews()
            buttons.forEach { button ->
                val card = DataBindingUtil.inflate<HomeCardBinding>(layoutInflater, R.layout.home_card, cards, false)
                card.setItem(button)
                card.setViewModel(viewModel)
                // Applies the bindings at once, so each card has its content before it is added,
                // not on the next frame.
                card.executePendingBindings()
                cards.addView(card.root)
            }
        }
        viewModel.selectedId.observe(viewLifecycleOwner) { openSelected(it) }
        // Even an empty observer keeps registrationResult active while the view is started.
        viewModel.registrationResult.observe(viewLifecycleOwner) { }
        // The first event passes its lifetime in seconds; the second passes null. Any other event
        // type shows nothing.
        viewModel.bannerState.observe(viewLifecycleOwner) { event ->
            when (event) {
                is CartoonEvent.ShowAutomatically -> DialogHelper.showNotificationBanner(childFragmentManager, event.notificationBannerLifeSecs, event.textCartoon, event.rowType.name)
                is CartoonEvent.ShowCartoonObject -> DialogHelper.showNotificationBanner(childFragmentManager, null, event.cartoonObject.textCartoon, event.cartoonObject.rowType.name)
            }
        }
        // Every message from the shared store appears as a long toast while the view is started.
        HomeMessageStore.messages.observe(viewLifecycleOwner) { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
        // Runs on every onViewCreated, so a recreated view asks for registration again.
        viewModel.registerForPushNotifications()
    }

    override fun onResume() {
        super.onResume()
        // hasNfc checks only that the device has NFC, not that it is switched on. The cast
        // requires this fragment to live in HomeActivity.
        val hasNfc = (requireActivity() as HomeActivity).hasNfc()
        // Recomputing in onResume refreshes the cards after returning from another screen, such as
        // certification or the NFC settings.
        viewModel.updateHomeButtons(hasNfc)
        viewModel.showNotificationBannerIfNeeded(hasNfc)
    }

    /** Goes where the tapped card leads: 1 is the card access, 2 the device certification. */
    private fun openSelected(id: Int?) {
        // Any other id, including null, does nothing.
        when (id) {
            1 -> PinActivity.start(requireActivity())
            2 -> DeviceCertificationActivity.start(requireActivity())
        }
    }
}
