/*
 * Process-wide singleton exposing a single LiveEvent stream of message strings.
 */
package it.synonor.cyrotor.home

import app.certificate.LiveEvent

object HomeMessageStore {
    val messages = LiveEvent<String>()
}
