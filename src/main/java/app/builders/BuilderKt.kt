package app.builders

import config.Config

/**
 * Each call gets a fresh builder, runs init on it, then builds.
 */
fun buildConfig(init: Config.Builder.() -> Unit): Config {
    val builder = Config.Builder()
    init.invoke(builder)
    return builder.build()
}
