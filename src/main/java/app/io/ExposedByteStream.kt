/*
 * Exposes the internal buffer; only its first size() bytes hold written data.
 */
package app.io

import java.io.ByteArrayOutputStream

internal class ExposedByteStream(size: Int) : ByteArrayOutputStream(size) {
    val buffer: ByteArray
        get() = buf
}
