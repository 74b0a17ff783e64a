/*
 * Message-carrying exception extending Exception directly, not AppException.
 */
package it.synonor.cyrotor.exception

class LinkedTextViewHelperException(body: String) : Exception(body)
