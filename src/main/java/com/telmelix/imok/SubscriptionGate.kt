/*
 * Reads and cancels a direct-billing subscription over HTTP, and shows its state in a Compose
 * card. The card fetches the info once when it enters composition. `refresh` stores null on any
 * failure, so the card can tell loading, error, inactive, canceled and active apart. Cancelling
 * goes button, then confirm dialog, then `cancelDirectSubscription`, then a result message and a
 * refetch on success. A separate pair of functions keeps a cached active flag in shared
 * preferences.
 */
package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ── Direct-billing subscription helpers ──────────────────────────────────
// Subscription state comes from the backend
// (GET /api/subscriptions/direct/info/:userId).

private val BACKEND_BASE get() = System.getProperty("imok.backend") ?: "https://backend.example"

/**
 * ARGB hex literals where the top byte is alpha, so White70 uses 0xB3 (179 of 255, about 70%) and
 * White50 uses 0x80 (128 of 255, about 50%).
 */
internal val Gold = Color(0xFFD4A821)
internal val White70 = Color(0xB3FFFFFF)
internal val White50 = Color(0x80FFFFFF)
internal val DangerRed = Color(0xFFFF6B6B)
internal val SuccessGreen = Color(0xFF4CAF50)

/**
 * Returns false when nothing has been stored yet. It must use the same preferences file and key as
 * `markSubscriptionActive`, or reads and writes miss each other.
 */
fun hasActiveSubscriptionCached(context: Context): Boolean =
    context.getSharedPreferences("imok_direct_billing", Context.MODE_PRIVATE)
        .getBoolean("isActive", false)

/**
 * `apply` updates the in-memory preferences at once and writes to disk in the background, so a
 * later `hasActiveSubscriptionCached` call sees the new value right away.
 */
fun markSubscriptionActive(context: Context, value: Boolean) {
    context.getSharedPreferences("imok_direct_billing", Context.MODE_PRIVATE)
        .edit()
        .putBoolean("isActive", value)
        .apply()
}

/**
 * Zero or negative input gives an empty string, and callers test for emptiness to choose their
 * wording. Output uses the device's default locale and time zone. For example, 86400 becomes
 * 86,400,000 ms, which is January 2, 1970 in UTC.
 */
internal fun formatDate(unixSeconds: Long): String {
    if (unixSeconds <= 0L) return ""
    return SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
        .format(Date(unixSeconds * 1000))
}

/**
 * Runs on the IO dispatcher and returns null for any non-2xx status. Network and JSON exceptions
 * are not caught here and reach the caller, which `refresh` wraps in `runCatching`. An inactive
 * response collapses to empty strings and an accessUntil of 0.
 */
internal suspend fun fetchDirectSubInfo(context: Context): DirectSubInfo? =
    withContext(Dispatchers.IO) {
        val url = "$BACKEND_BASE/api/subscriptions/direct/info/${PushApi.userId(context)}"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 10_000
        val code = conn.responseCode
        if (code !in 200..299) return@withContext null
        val body = conn.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(body)
        if (!json.optBoolean("active", false)) {
            return@withContext DirectSubInfo(false, "", "", "", "", false, 0L)
        }
        DirectSubInfo(
            active = true,
            status = json.optString("status", ""),
            plan = json.optString("plan", "monthly"),
            display = json.optString("display", ""),
            interval = json.optString("interval", ""),
            cancelAtPeriodEnd = json.optBoolean("cancel_at_period_end", false),
            accessUntil = json.optLong("access_until", 0L),
        )
    }

/**
 * Posts the user id as a JSON body and returns a pair of success flag and access-until time in
 * Unix seconds. The time is 0 on failure or when the field is absent.
 */
internal suspend fun cancelDirectSubscription(context: Context): Pair<Boolean, Long> =
    withContext(Dispatchers.IO) {
        val uid = PushApi.userId(context)
        val conn = URL("$BACKEND_BASE/api/subscriptions/direct/cancel").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty("Content-Type", "application/json")
        // The body must be written before `responseCode` is read, because reading the code sends
        // the request.
        conn.outputStream.use { out ->
            out.write(JSONObject(mapOf("userId" to uid)).toString().toByteArray())
        }
        val code = conn.responseCode
        // For non-2xx statuses the body comes from `errorStream`, so the error reply is still read
        // and parsed.
        val stream: InputStream? = if (code in 200..299) conn.inputStream else conn.errorStream
        val body = stream!!.bufferedReader().use { it.readText() }
        // A body that isn't JSON gives null here instead of throwing, which the check below treats
        // as failure.
        val json = runCatching { JSONObject(body) }.getOrNull()
        // Success needs a 2xx status, parseable JSON and a true "success" field. For example, a
        // 200 reply with {"success": false} still returns false and 0.
        if (code !in 200..299 || json == null || !json.optBoolean("success", false)) {
            return@withContext Pair(false, 0L)
        }
        return@withContext Pair(true, json.optLong("access_until", 0L))
    }

/**
 * Composable card that owns all its state through `remember`. It only talks to the backend through
 * `fetchDirectSubInfo` and `cancelDirectSubscription`.
 */
@Composable
fun SubscriptionManagementCard() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var info by remember { mutableStateOf<DirectSubInfo?>(null) }
    var loaded by remember { mutableStateOf(false) }
    // True while a cancel request is in flight. It disables the cancel buttons and blocks
    // dismissing the dialog so a second request can't start.
    var working by remember { mutableStateOf(false) }
    var confirmingCancel by remember { mutableStateOf(false) }
    var resultMsg by remember { mutableStateOf<String?>(null) }

    // A failed fetch leaves info null so the card shows the connection error.
    suspend fun refresh() {
        info = runCatching { fetchDirectSubInfo(context) }.getOrNull()
        loaded = true
    }

    // The `Unit` key makes this run once each time the card enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { refresh() }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White.copy(alpha = 0.05f),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("SUBSCRIPTION", color = White50, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)

            // Copied into a local val so the null and field checks below can smart-cast the
            // delegated state.
            val i = info
            // Branch order matters. `loaded` is checked first so the initial null isn't shown as a
            // connection error, and the canceled case comes before the active case.
            when {
                !loaded -> Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Gold)
                    Spacer(Modifier.width(10.dp))
                    Text("Checking subscription…", color = White70, fontSize = 13.sp)
                }
                i == null -> Text(
                    "Couldn't load subscription status. Check your connection.",
                    color = White50, fontSize = 13.sp,
                )
                !i.active -> Text("No active subscription.", color = White70, fontSize = 14.sp)
                i.cancelAtPeriodEnd -> {
                    val until = formatDate(i.accessUntil)
                    Text("I'm OK Premium", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        if (until.isNotEmpty()) "Canceled. Access remains until $until, then it won't renew."
                        else "Canceled. It won't renew.",
                        color = SuccessGreen, fontSize = 13.sp,
                    )
                }
                else -> {
                    val trialing = i.status == "trialing"
                    val until = formatDate(i.accessUntil)
                    // The interval falls back to "month" when empty. For example, display "4.99"
                    // with interval "" gives "4.99/month", and an empty display gives no price
                    // line at all.
                    val priceLine = if (i.display.isNotEmpty())
                        "${i.display}/${i.interval.ifEmpty { "month" }}" else ""
                    Text("I'm OK Premium", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Text(
                        when {
                            // A trial only gets its own wording when an end date is known.
                            // Otherwise it falls through to the generic active text.
                            trialing && until.isNotEmpty() -> "Free trial — first charge $priceLine on $until"
                            until.isNotEmpty() -> "Active — renews $priceLine on $until"
                            else -> "Active" + if (priceLine.isNotEmpty()) " — $priceLine" else ""
                        },
                        color = White70, fontSize = 13.sp,
                    )
                    // `onClick` also checks `working`, as well as `enabled`.
                    TextButton(
                        onClick = { if (!working) confirmingCancel = true },
                        enabled = !working,
                    ) {
                        if (working) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp), color = DangerRed)
                            Spacer(Modifier.width(8.dp))
                        }
                        Text("Cancel Subscription", color = DangerRed, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            resultMsg?.let { Text(it, color = White70, fontSize = 12.sp) }
        }
    }

    if (confirmingCancel) {
        // If info is null or has no date, this gives an empty string and the dialog shows the
        // wording without a date.
        val until = formatDate(info?.accessUntil ?: 0L)
        AlertDialog(
            onDismissRequest = { if (!working) confirmingCancel = false },
            title = { Text("Cancel your subscription?") },
            text = {
                Text(
                    if (until.isNotEmpty())
                        "You'll keep full access until $until, then your subscription won't renew and you won't be charged again."
                    else
                        "Your subscription won't renew and you won't be charged again. You'll keep access for the rest of the current period."
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !working,
                    onClick = {
                        working = true
                        scope.launch {
                            // Suspends on the IO dispatcher. The state updates below run back in
                            // the composition's coroutine scope.
                            val (ok, accessUntil) = cancelDirectSubscription(context)
                            working = false
                            confirmingCancel = false
                            if (ok) {
                                val u = formatDate(accessUntil)
                                resultMsg = if (u.isNotEmpty()) "Canceled. Access until $u." else "Your subscription has been canceled."
                                // Refetching moves the card into the canceled branch if the
                                // backend now reports that the subscription is set to cancel at
                                // period end.
                                refresh()
                            } else {
                                resultMsg = "Couldn't cancel right now. Please try again."
                            }
                        }
                    },
                ) { Text("Cancel Subscription", color = DangerRed) }
            },
            dismissButton = { TextButton(onClick = { if (!working) confirmingCancel = false }) { Text("Keep Subscription") } },
        )
    }
}
