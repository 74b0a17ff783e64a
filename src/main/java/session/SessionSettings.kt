package session

/** The session's login flags: a login in progress, and whether level 2 uses the OIDC host. */
object SessionSettings {
    private var loginInProgress = false
    /**
     * Set from the isOIDC field of an authentication push.
     */
    var loginCertificateEnabled = false

    fun setLoginInProgress(value: Boolean) { loginInProgress = value }
    fun isLoginInProgress() = loginInProgress
    fun isLoginCertificateEnabled() = loginCertificateEnabled
}
