package app.io

import java.io.File

public fun File.readBytes(): ByteArray {
    // Delegates to FileReading so callers see the same signature as the standard readBytes
    // extension.
    return FileReading.readBytes(this);
}
