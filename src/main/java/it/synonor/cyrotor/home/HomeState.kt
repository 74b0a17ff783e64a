/*
 * Four singleton home states the view model writes into ScanStateHolder.state.
 */
package it.synonor.cyrotor.home

sealed class HomeState {
    object CertifiedState : HomeState()
    object NotCertifiedState : HomeState()
    object NotCertifiedCardRegisteredState : HomeState()
    object CertifiedCardNotRegisteredState : HomeState()
}
