/*
 * Plain exception type with no message or cause.
 */
package it.synonor.cyrotor.exception

class DrawableNotFoundException : Exception()
