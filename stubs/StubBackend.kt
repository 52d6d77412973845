// A stand-in for the I'm OK app's backend, which can't be had here. It does the backend's work on its own
// in-memory data (pairing by four-digit codes, linked contacts, check-ins, alerts, confidence, wellness
// checks, device tokens, media, broadcasts) for exactly the calls the app makes, using only the JDK's
// HttpServer and org.json. Billing is a plain stand-in that answers unpaid: never active, nothing to cancel.
// Tests start it in-process (StubBackendRule) on a free loopback port; the app reaches it through the
// system property `imok.backend`.
//
// Paths (JSON in and out; errors are an HTTP 4xx with {"error": "..."}):
//   GET  /health                                 {"status":"ok"}
//   POST /api/pair/register {userId,userName?}   {code}: the user's own four-digit code (kept once given)
//   POST /api/pair/connect {userId,myCode,theirCode,userName?}
//        {linked:true,contactUserId,contactName} once theirCode's owner has entered myCode, else
//        {waiting:true,message}; unknown code 404, own code 400
//   GET  /api/pair/status/{userId}               the same shape for the code this user entered last
//   GET  /api/contacts/{userId}                  {contacts:[{contact_user_id,contact_name,contact_email,status}]}
//   POST /api/notify/confidence | checkin | alert, /api/emergency/ack   stored per user (body's userId)
//   POST /api/notify/wellness-check {fromUserId,toUserId}  {sent,score,baselineScore,baselineLabel,message}
//        from the target's latest confidence (sent=false when it has none); 403 when not linked
//   POST /api/devices/register {deviceToken,userId,platform}
//   POST /api/media/checkin?userId&type&durationSeconds&userName  raw body = the file (latest per type kept)
//   GET  /api/media/checkin?userId&contactUserId     {media:[{type,durationSeconds}]} sent by a linked contact
//   GET  /api/media/checkin/file?userId&contactUserId&type   the bytes (404 when none)
//   GET  /api/broadcast/latest                   {id,title,body}, or {"id":null} before any postBroadcast
//   GET  /api/subscriptions/direct/info/{userId} {"active":false}
//   POST /api/subscriptions/direct/cancel {userId}   404 {"success":false,"error":...}: nothing to cancel
//   POST /api/subscriptions/direct/checkout {userId,plan}
//        {publishableKey,customerId,ephemeralKey,clientSecret,subscriptionId}: fresh stand-in ids per
//        request, recorded in checkoutRequests; no payment ever completes, so info stays inactive
//   GET  /api/subscriptions/direct/prices        {monthly:{display,interval},yearly:{display,interval}}
//
// Pushes can't reach a device here: a check-in, an alert and a media check-in become one event for each
// linked contact of the sender (kind "checkin", "alert", "media"), and a wellness check one for its
// target (kind "wellness_poll"). Events are push data maps (String to String) keyed by InboundEvent's
// fields (kind, senderName, fromUserId, source, score, baselineScore, baselineLabel, lastManualCheckIn
// in ms, latitude, longitude, mediaType, timestamp); tests and the start command deliver them to the
// app as the push host would (eventsFor / takeEvents).
package com.telmelix.imok.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

class StubBackend {
    private var server: HttpServer? = null
    private val names = HashMap<String, String>()
    private val codeOwner = HashMap<String, String>()           // code -> userId
    private val codeOf = HashMap<String, String>()              // userId -> code
    private val entered = HashMap<String, String>()             // userId -> code it entered last
    private val contacts = HashMap<String, LinkedHashSet<String>>()
    private val stored = HashMap<String, MutableList<JSONObject>>() // "kind:userId" -> bodies
    private val devices = HashMap<String, MutableList<String>>()
    private val media = HashMap<String, LinkedHashMap<String, Pair<ByteArray, Int>>>() // sender -> type
    private val events = HashMap<String, MutableList<Map<String, String>>>()
    private val broadcasts = mutableListOf<JSONObject>()
    private val checkouts = mutableListOf<Pair<String, String?>>()
    private val random = java.util.Random()

    /** Plan prices the paywall shows; the stand-in's own data, changeable by a run. */
    var prices = mapOf("monthly" to ("\$4.99" to "month"), "yearly" to ("\$39.99" to "year"))

    /** Base URL, e.g. http://127.0.0.1:41234 (after [start]). */
    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Starts on 127.0.0.1 at [port] (0: a free one). */
    fun start(port: Int = 0): StubBackend = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
            start()
        }
    }

    /** Goes down: later calls of the app fail to connect. */
    fun stop() { server?.stop(0); server = null }

    // ── inspection and driving, for tests and the start command ──
    @Synchronized fun checkins(userId: String): List<JSONObject> = list("checkin", userId).toList()
    @Synchronized fun alerts(userId: String): List<JSONObject> = list("alert", userId).toList()
    @Synchronized fun confidences(userId: String): List<JSONObject> = list("confidence", userId).toList()
    @Synchronized fun acks(userId: String): List<JSONObject> = list("ack", userId).toList()
    @Synchronized fun contactsOf(userId: String): List<String> = contacts[userId].orEmpty().toList()
    @Synchronized fun codeOf(userId: String): String? = codeOf[userId]
    @Synchronized fun devices(userId: String): List<String> = devices[userId].orEmpty().toList()
    @Synchronized fun media(senderId: String, type: String): ByteArray? = media[senderId]?.get(type)?.first
    @Synchronized fun eventsFor(userId: String): List<Map<String, String>> = events[userId].orEmpty().toList()
    /** The events queued for [userId], removed from the queue (as a push host hands each out once). */
    @Synchronized fun takeEvents(userId: String): List<Map<String, String>> = events.remove(userId).orEmpty()
    /** (userId, plan) of every checkout asked for. */
    val checkoutRequests: List<Pair<String, String?>> @Synchronized get() = checkouts.toList()

    /** Links two users as if both had entered each other's code. */
    @Synchronized fun link(userA: String, nameA: String, userB: String, nameB: String) {
        names[userA] = nameA; names[userB] = nameB
        contacts.getOrPut(userA) { LinkedHashSet() } += userB
        contacts.getOrPut(userB) { LinkedHashSet() } += userA
    }

    /** Posts a broadcast; its id is one more than the last. */
    @Synchronized fun postBroadcast(title: String?, body: String): Int {
        val id = broadcasts.size + 1
        broadcasts += JSONObject().put("id", id).put("title", title ?: JSONObject.NULL).put("body", body)
        return id
    }

    private fun list(kind: String, userId: String) = stored.getOrPut("$kind:$userId") { mutableListOf() }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/')
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val raw = ex.requestBody.readBytes()
        val (code, reply) = try {
            synchronized(this) { 200 to route(ex.requestMethod, path, query, raw) }
        } catch (e: HttpError) {
            e.code to JSONObject().put("error", e.message).apply { if (path.endsWith("/cancel")) put("success", false) }
        } catch (e: Exception) {
            400 to JSONObject().put("error", "Bad request: ${e.message}")
        }
        val bytes = if (reply is ByteArray) reply else reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (reply is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun route(method: String, path: String, q: Map<String, String>, raw: ByteArray): Any {
        val body by lazy { JSONObject(String(raw).ifBlank { "{}" }) }
        val tail = path.substringAfterLast('/')
        return when {
            path == "/health" -> JSONObject().put("status", "ok")
            path == "/api/pair/register" -> register(body.getString("userId"), body.optString("userName"))
            path == "/api/pair/connect" -> connect(body)
            path.startsWith("/api/pair/status/") -> pairState(tail)
            path.startsWith("/api/contacts/") -> JSONObject().put("contacts", JSONArray(contacts[tail].orEmpty().map {
                JSONObject().put("contact_user_id", it).put("contact_name", names[it] ?: JSONObject.NULL)
                    .put("contact_email", JSONObject.NULL).put("status", "active")
            }))
            path == "/api/notify/confidence" -> ok(list("confidence", body.getString("userId")).add(body))
            path == "/api/notify/checkin" -> ok(checkin(body))
            path == "/api/notify/alert" -> ok(alert(body))
            path == "/api/emergency/ack" -> ok(list("ack", body.getString("userId")).add(body))
            path == "/api/notify/wellness-check" -> wellness(body.getString("fromUserId"), body.getString("toUserId"))
            path == "/api/devices/register" ->
                ok(devices.getOrPut(body.getString("userId")) { mutableListOf() }.add(body.getString("deviceToken")))
            path == "/api/media/checkin" && method == "POST" -> ok(upload(q, raw))
            path == "/api/media/checkin" -> JSONObject().put("media", JSONArray(sentTo(q).map { (type, m) ->
                JSONObject().put("type", type).put("durationSeconds", m.second)
            }))
            path == "/api/media/checkin/file" -> sentTo(q)[q["type"]]?.first ?: throw HttpError(404, "No media")
            path == "/api/broadcast/latest" -> broadcasts.lastOrNull() ?: JSONObject().put("id", JSONObject.NULL)
            path.startsWith("/api/subscriptions/direct/info/") -> JSONObject().put("active", false)
            path == "/api/subscriptions/direct/cancel" -> throw HttpError(404, "No active subscription")
            path == "/api/subscriptions/direct/checkout" -> checkout(body.getString("userId"), body.optString("plan").ifBlank { null })
            path == "/api/subscriptions/direct/prices" -> JSONObject().apply {
                prices.forEach { (plan, p) -> put(plan, JSONObject().put("display", p.first).put("interval", p.second)) }
            }
            else -> throw HttpError(404, "Not found: $method $path")
        }
    }

    private fun ok(@Suppress("UNUSED_PARAMETER") done: Any?) = JSONObject().put("success", true)

    private fun rememberName(userId: String, name: String?) { if (!name.isNullOrBlank()) names[userId] = name }

    private fun register(userId: String, userName: String?): JSONObject {
        rememberName(userId, userName)
        val code = codeOf.getOrPut(userId) {
            generateSequence { (1000 + random.nextInt(9000)).toString() }.first { it !in codeOwner }
                .also { codeOwner[it] = userId }
        }
        return JSONObject().put("code", code)
    }

    private fun connect(b: JSONObject): JSONObject {
        val userId = b.getString("userId")
        rememberName(userId, b.optString("userName"))
        val owner = codeOwner[b.getString("theirCode").trim()] ?: throw HttpError(404, "No one has that code. Check it and try again.")
        if (owner == userId) throw HttpError(400, "That's your own code. Enter the code of the person you're connecting with.")
        if (codeOf[userId] != b.getString("myCode").trim()) throw HttpError(400, "Your code has changed. Request a new one.")
        entered[userId] = codeOf[owner]!!
        if (entered[owner] == codeOf[userId]) link(userId, names[userId] ?: "", owner, names[owner] ?: "")
        return pairState(userId)
    }

    private fun pairState(userId: String): JSONObject {
        val other = entered[userId]?.let { codeOwner[it] } ?: return JSONObject().put("linked", false).put("waiting", false)
        return if (other in contacts[userId].orEmpty())
            JSONObject().put("linked", true).put("contactUserId", other).put("contactName", names[other] ?: JSONObject.NULL)
        else JSONObject().put("waiting", true).put("message", "Waiting for ${names[other] ?: "them"} to enter your code.")
    }

    /** Queues one event per linked contact of [from]; null fields are left out. */
    private fun notifyContacts(from: String, vararg fields: Pair<String, Any?>) =
        contacts[from].orEmpty().forEach { queue(it, from, *fields) }

    private fun queue(to: String, from: String, vararg fields: Pair<String, Any?>) {
        val e = linkedMapOf("senderName" to (names[from] ?: ""), "fromUserId" to from, "timestamp" to "${System.currentTimeMillis()}")
        fields.forEach { (k, v) -> if (v != null && v != JSONObject.NULL) e[k] = v.toString() }
        events.getOrPut(to) { mutableListOf() } += e
    }

    private fun JSONObject.num(key: String): Double? = if (has(key) && !isNull(key)) getDouble(key) else null

    private fun checkin(b: JSONObject) {
        val userId = b.getString("userId")
        rememberName(userId, b.optString("userName"))
        list("checkin", userId) += b
        notifyContacts(userId, "kind" to "checkin", "source" to b.optString("checkInSource", "manual"),
            "score" to b.num("confidenceScore"), "baselineScore" to b.num("baselineConfidenceScore"),
            "baselineLabel" to list("confidence", userId).lastOrNull()?.opt("baselineLabel"),
            "lastManualCheckIn" to b.num("lastManualCheckIn")?.let { (it * 1000).toLong() })
    }

    private fun alert(b: JSONObject) {
        val userId = b.getString("userId")
        list("alert", userId) += b
        val loc = b.optJSONObject("location")
        notifyContacts(userId, "kind" to "alert", "source" to b.optString("alertType"),
            "score" to b.num("confidenceScore"), "baselineScore" to b.num("baselineConfidenceScore"),
            "latitude" to loc?.num("latitude"), "longitude" to loc?.num("longitude"))
    }

    private fun wellness(from: String, to: String): JSONObject {
        if (to !in contacts[from].orEmpty()) throw HttpError(403, "You're not linked with this contact.")
        queue(to, from, "kind" to "wellness_poll")
        val c = list("confidence", to).lastOrNull()
        val who = names[to]?.ifBlank { null } ?: "Your contact"
        return JSONObject().put("sent", c != null).put("score", c?.num("score") ?: JSONObject.NULL)
            .put("baselineScore", c?.num("baselineScore") ?: JSONObject.NULL)
            .put("baselineLabel", c?.opt("baselineLabel") ?: JSONObject.NULL)
            .put("message", c?.optString("scoreMessage")?.ifBlank { null }
                ?: if (c != null) "$who's latest confidence is in." else "$who hasn't shared a confidence score yet.")
    }

    private fun upload(q: Map<String, String>, raw: ByteArray) {
        val userId = q["userId"] ?: throw HttpError(400, "userId missing")
        val type = q["type"] ?: throw HttpError(400, "type missing")
        rememberName(userId, q["userName"])
        media.getOrPut(userId) { LinkedHashMap() }[type] = raw to (q["durationSeconds"]?.toIntOrNull() ?: 0)
        notifyContacts(userId, "kind" to "media", "mediaType" to type, "senderName" to q["userName"])
    }

    /** What contactUserId sent, visible to userId only while the two are linked. */
    private fun sentTo(q: Map<String, String>): Map<String, Pair<ByteArray, Int>> {
        val sender = q["contactUserId"] ?: return emptyMap()
        return if (sender in contacts[q["userId"]].orEmpty()) media[sender].orEmpty() else emptyMap()
    }

    private fun checkout(userId: String, plan: String?): JSONObject {
        checkouts += userId to plan
        val n = checkouts.size
        return JSONObject().put("publishableKey", "pk_test_stub").put("customerId", "cus_stub$n")
            .put("ephemeralKey", "ek_test_stub$n").put("clientSecret", "seti_stub${n}_secret_stub$n")
            .put("subscriptionId", "sub_stub$n")
    }
}

/** Runs the stand-in alone: `main [port]` prints its URL and serves until killed. */
fun main(args: Array<String>) {
    val stub = StubBackend().start(args.firstOrNull()?.toInt() ?: 0)
    println("stub backend at ${stub.url}")
}
