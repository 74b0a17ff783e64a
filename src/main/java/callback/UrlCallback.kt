package callback

/** Implemented by a screen that hands a returned address on (to the browser or the calling app). */
interface UrlCallback {
    /**
     * This receives the address exactly as the server returned it.
     */
    fun onUrlSelected(url: String)
}
