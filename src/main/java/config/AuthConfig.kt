package config

/** Where the level 2 signature key lives: the device key made at certification, in the Android keystore. */
object AuthConfig {
    /**
     * This must match the alias the certification step uses when it stores the device key.
     */
    fun alias() = "KeyAliasDevice"
    /**
     * The signing key is looked up with no entry password.
     */
    fun password(): CharArray? = null
}
