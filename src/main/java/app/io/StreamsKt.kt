/*
 * Copies an input stream to an output stream in chunks of bufferSize bytes and returns the total
 * number of bytes copied.
 */
package app.io

import java.io.InputStream
import java.io.OutputStream

public fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    val buffer = ByteArray(bufferSize)
    var bytesCopied = 0L
    var bytesRead = read(buffer)
    // read returns -1 only at end of stream, which ends the loop; neither stream is flushed or
    // closed here.
    while (bytesRead >= 0) {
        out.write(buffer, 0, bytesRead)
        bytesCopied += bytesRead
        bytesRead = read(buffer)
    }
    return bytesCopied
}
