/*
 * Message-carrying exception extending Exception directly, not AppException.
 */
package it.synonor.cyrotor.exception

class DeviceCertificateException(body: String) : Exception(body)
