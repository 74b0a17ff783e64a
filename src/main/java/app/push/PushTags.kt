/*
 * Log tags: tag is the simple name "PushTags" and idTag is "PushTagsId".
 */
package app.push

object PushTags {
    val tag = PushTags::class.java.simpleName
    val idTag = "${tag}Id"
}
