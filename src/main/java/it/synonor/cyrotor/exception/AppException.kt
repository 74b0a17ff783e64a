/*
 * Open exception type without message, so subclasses can extend it.
 */
package it.synonor.cyrotor.exception

open class AppException : Exception()
