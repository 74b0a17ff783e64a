/*
 * Joins the type and body into one two-line message, and extends Exception rather than
 * CieException.
 */
package it.synonor.cieidsdk.exceptions

class CieNfcException(type: String, body: String) : Exception("type = $type, \nbody = $body")
