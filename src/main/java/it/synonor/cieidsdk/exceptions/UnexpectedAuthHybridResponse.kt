/*
 * Uses the given body as the message, and extends Exception, so a catch of CieException does not
 * catch it.
 */
package it.synonor.cieidsdk.exceptions

class UnexpectedAuthHybridResponse(body: String) : Exception(body)
