/*
 * Sends a recorded audio or video file to the check-in backend as a raw POST body and reports
 * whether the server accepted it. Both public entry points share one upload routine and differ
 * only in the type query parameter. The file is deleted whether or not the upload succeeds, so
 * callers must not reuse it afterwards.
 */
package com.telmelix.imok

import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal object MediaUploader {

    fun uploadAudio(userId: String, userName: String, file: File, durationSeconds: Int): Boolean =
        upload(userId, userName, "audio", file, durationSeconds)

    fun uploadVideo(userId: String, userName: String, file: File, durationSeconds: Int): Boolean =
        upload(userId, userName, "video", file, durationSeconds)

    private fun upload(
        userId: String,
        userName: String,
        type: String,
        file: File,
        durationSeconds: Int
    ): Boolean {
        return try {
            // A blank name is replaced by a fallback label, then URL-encoded so spaces and symbols
            // survive in the query string.
            val safeName = userName.ifBlank { "Your contact" }
            val url = URL(
                (System.getProperty("imok.backend") ?: "https://checkin-service.example") + "/api/media/checkin?userId=$userId&type=$type" +
                "&durationSeconds=$durationSeconds&userName=${URLEncoder.encode(safeName, "UTF-8")}"
            )
            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = 20_000
                readTimeout = 45_000
                setRequestProperty("Content-Type", "application/octet-stream")
            }
            // The response code is read before disconnecting, and the finally block releases the
            // connection even if copying the file throws.
            val code = try {
                conn.outputStream.use { out ->
                    FileInputStream(file).use { input -> input.copyTo(out) }
                }
                conn.responseCode
            } finally {
                conn.disconnect()
            }
            // Any 2xx status counts as accepted, e.g. 201 gives true and 304 gives false.
            val ok = code in 200..299
            file.delete()
            ok
        } catch (_: Exception) {
            // Any failure, such as a bad URL, a timeout or an I/O error, yields false after the
            // file is removed.
            file.delete()
            false
        }
    }
}
