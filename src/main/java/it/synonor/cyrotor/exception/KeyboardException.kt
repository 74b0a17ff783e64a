/*
 * Message-carrying exception extending Exception directly, not AppException.
 */
package it.synonor.cyrotor.exception

class KeyboardException(body: String) : Exception(body)
