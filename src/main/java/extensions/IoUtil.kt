package extensions

import java.io.Closeable
import java.io.File
import java.io.IOException

/**
 * File and stream helpers whose failures are ignored.
 */
object IoUtil {
    /** Deletes [file] and, for a folder, everything in it. */
    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // Nothing to do: the stream is done with either way.
        }
    }
}
