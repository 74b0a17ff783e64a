package util

import java.util.Locale

/** The text of a DER-encoded string value (tag, length, bytes), as certificates hold names. */
fun ByteArray.decodeText(): String {
    var offset = 2
    // Short form: the second byte is the length itself. In long form its low bits count the length
    // bytes that follow. For example 0C 82 01 2C gives n = 2, length 300, and the text starts at
    // offset 4.
    var length = this[1].toInt() and 0xff
    if (length > 0x80) {
        val n = length - 0x80
        length = (0 until n).fold(0) { acc, i -> (acc shl 8) or (this[2 + i].toInt() and 0xff) }
        offset += n
    }
    // Decoded as UTF-8 whatever the tag.
    return String(this, offset, length, Charsets.UTF_8)
}

/** A stored "name surname" as shown: each word capitalised. */
fun String.decodeData(): String =
    split(" ").joinToString(" ") { w -> w.replaceFirstChar { it.titlecase(Locale.ITALIAN) } }

/** A card serial (NIS) in its usual form: letters and digits only, upper case. */
fun String.formatNis(): String = filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
