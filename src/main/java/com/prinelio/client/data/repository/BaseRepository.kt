/*
 * Gives repositories two stream helpers: one reads a whole input stream into a UTF-8 string, the
 * other copies an HTTP response body into a file.
 */
package com.prinelio.client.data.repository

import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset

open class BaseRepository {
    /**
     * Closes the stream it is given; an empty stream yields an empty string, and it returns a
     * string or throws, never null.
     */
    protected fun loadJsonFromInputStream(inputStream: InputStream): String? {
        // Reads to the end of the stream; available() may count only the bytes already at hand.
        val buffer = inputStream.readBytes()
        inputStream.close()
        return String(buffer, Charset.forName("UTF-8"))
    }

    /**
     * Returns true only after the whole body is copied and flushed; any exception while copying
     * gives false and may leave a partly written file behind.
     */
    protected fun writeResponseBodyToDisk(body: ResponseBody, file: File): Boolean {
        try {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val buffer = ByteArray(1024 * 4)
                val fileReader = body.byteStream()
                inputStream = fileReader
                val fileOutputStream = FileOutputStream(file)
                outputStream = fileOutputStream

                while (true) {
                    val read = fileReader.read(buffer)

                    if (read == -1) {
                        break
                    }

                    fileOutputStream.write(buffer, 0, read)
                }

                fileOutputStream.flush()

                return true
            } catch (e: Exception) {
                return false
            } finally {
                if (inputStream != null) {
                    inputStream.close()
                }

                if (outputStream != null) {
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            // Failure while closing the streams
            return false
        }
    }
}
