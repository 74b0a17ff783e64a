/*
 * Plain holder of session, card, password and user values, all nullable.
 */
package it.synonor.cyrotor.authentication.network.response

data class UserDataToProceed(
    val sessionToken: String?,
    val cardNumber: String?,
    val password: String?,
    val messageText: String?,
    val nis: String?,
    val firstName: String?
)
