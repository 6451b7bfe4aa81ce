/*
 * Compresses a response string with deflate at best compression, Base64-encodes it and writes it
 * to the error log in pieces on an IO coroutine, then logs a ResponseException carrying the
 * caller's message. logCompressed returns at once; compression and logging happen later on the
 * background coroutine, which is launched on GlobalScope and is not awaited.
 */
package com.ixvonex.extractor.dex.ytb.parse.compress

import android.util.Base64
import com.ixvonex.extractor.dex.common.utils.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.util.zip.Deflater

class ResponseCompressor {
    fun logCompressed(response: String, msg:String) {

        GlobalScope.launch(Dispatchers.IO) {
            val encoded = deflateToBase64(response)
            // Log the compressed response in chunks of 3000 characters
            var start = 0
            // Cuts the text into 3000-character pieces: 7000 characters give [0,3000), [3000,6000)
            // and [6000,7000). An empty string, which deflateToBase64 returns when compression
            // fails, logs no pieces but still logs the error.
            while (start < encoded.length) {
                ErrorLogger.logFormat("%s", encoded.substring(start, if (start + 3000 > encoded.length) encoded.length else start + 3000))
                start += 3000
            }
            ErrorLogger.logError(ResponseException(msg))
        }
    }


    private fun deflateToBase64(input: String): String {
        var baos: ByteArrayOutputStream? = null
        var res = ""
        try {
            var time = System.currentTimeMillis()
            var deflater: Deflater = Deflater(Deflater.BEST_COMPRESSION)
            deflater.reset()
            deflater.setInput(input.toByteArray())
            deflater.finish()
            var buffer = ByteArray(1024)
            baos = ByteArrayOutputStream(1024)
            // Each deflate call fills at most the 1024-byte buffer and returns the count written,
            // so the loop repeats until all input is consumed.
            while (!deflater.finished()) {
                baos.write(buffer, 0, deflater.deflate(buffer))
            }
            deflater.end()
            res = Base64.encodeToString(baos.toByteArray(), Base64.NO_PADDING)
            time = System.currentTimeMillis() - time
            ErrorLogger.log("compress time: $time")
        } catch (e: Exception) {
            ErrorLogger.log("compress error")
        } finally {
            baos?.close()
        }
        return res
    }
}
