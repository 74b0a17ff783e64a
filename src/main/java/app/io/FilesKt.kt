package app.io

import java.io.File

public fun File.readBytes(): ByteArray {
    // Delegates to java.nio so callers see the same signature as the standard readBytes
    // extension.
    return java.nio.file.Files.readAllBytes(toPath());
}
