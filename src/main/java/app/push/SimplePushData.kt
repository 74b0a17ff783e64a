/*
 * A push that carries only a title and a body.
 */
package app.push

data class SimplePushData(
    override val title: String?,
    override val body: String?,
) : PushData() {
}
