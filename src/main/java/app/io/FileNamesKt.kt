/*
 * Splits a file name at its last dot; with no dot, the extension is empty and the base is the
 * whole name.
 */
package app.io

import java.io.File

internal val File.fileExtension: String
    get() = name.substringAfterLast( '.', "" )

internal val File.fileNameWithoutExtension: String
    get() = name.substringBeforeLast( "." )
