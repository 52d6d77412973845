/*
 * Sends this device's messaging token and a per-install user id to the backend's device
 * registration endpoint. The token comes from Firebase Messaging's asynchronous lookup or from a
 * caller that already holds it. Both paths cache it in shared preferences and pass it to
 * postRegister, which posts JSON on a new thread and ignores failures. userId makes and stores a
 * random UUID on first use and returns the stored value after that.
 */
package com.telmelix.imok

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

// Registers this device's FCM token with the server.
object PushApi {
    /**
     * Read on every access, so setting the system property sends later requests to another
     * backend.
     */
    private val baseUrl get() = System.getProperty("imok.backend") ?: "https://service.example"

    fun registerToken(context: Context) {
        val userId = userId(context)
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                // Skips failed lookups and blank tokens, so nothing empty is cached or posted.
                if (task.isSuccessful && !token.isNullOrBlank()) {
                    cacheToken(context, token)
                    postRegister(userId, token)
                }
            }
        } catch (_: Throwable) {
            // Registration is best-effort; failures are ignored.
        }
    }

    /** Caches and registers an already known token. */
    fun registerKnownToken(context: Context, token: String) {
        cacheToken(context, token)
        postRegister(userId(context), token)
    }

    private fun cacheToken(context: Context, token: String) {
        context.getSharedPreferences("imok", Context.MODE_PRIVATE)
            .edit().putString("fcmToken", token).apply()
    }

    fun userId(context: Context): String {
        val sp = context.getSharedPreferences("imok", Context.MODE_PRIVATE)
        return sp.getString("userId", null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString("userId", it).apply() }
    }

    private fun postRegister(userId: String, token: String) {
        // Runs the request on its own thread, so the caller never blocks on network I/O.
        Thread {
            try {
                val body = JSONObject().apply {
                    put("deviceToken", token)
                    put("userId", userId)
                    put("platform", "android")
                }
                val conn = (URL("$baseUrl/api/devices/register").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    doOutput = true
                    connectTimeout = 15_000
                    readTimeout = 15_000
                    setRequestProperty("Content-Type", "application/json")
                }
                try {
                    conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // Reading the response completes the exchange; HTTP error statuses throw here,
                    // and the outer catch swallows them.
                    conn.inputStream.use { it.readBytes() }
                } finally {
                    conn.disconnect()
                }
            } catch (_: Exception) {
            }
        }.start()
    }
}
