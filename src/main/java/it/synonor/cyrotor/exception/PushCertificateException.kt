/*
 * Message-carrying exception extending Exception directly, not AppException.
 */
package it.synonor.cyrotor.exception

class PushCertificateException(body: String) : Exception(body)
