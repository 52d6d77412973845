package com.telmelix.imok

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// ── Paywall: plans, checkout through Stripe's payment sheet, then the backend's word ──
// The cached flag (markSubscriptionActive) is set only when the backend reports the subscription
// active, so the sheet's own "completed" never opens the app by itself.

private val BACKEND_BASE get() = System.getProperty("imok.backend") ?: "https://backend.example"

// Stripe's webhook reaches the backend a little after the sheet completes: ask for ~30 s.
private const val POLL_ATTEMPTS = 15
/**
 * The first attempt is immediate, so 15 attempts give 14 waits × 2 s = 28 s, plus the time of each
 * request.
 */
private const val POLL_INTERVAL_MS = 2_000L

/** The paywall shown after onboarding until the subscription is active. */
@Composable
fun PaywallScreen(onSubscribed: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val prices = remember { mutableStateOf<Prices?>(null) }
    // Starts on monthly so Subscribe is enabled before prices arrive; loadPrices moves the
    // selection if monthly is not offered.
    val selectedPlan = remember { mutableStateOf<String?>("monthly") }
    val bundle = remember { mutableStateOf<CheckoutBundle?>(null) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isWorking = remember { mutableStateOf(false) }
    // One callback for the screen's life: a new one each time would be a new value for the sheet's
    // rememberUpdatedState, read in this same composition, and recompose it without end.
    val sheet = rememberPaymentSheet(remember { PaywallSheetResult(scope, context, errorMessage, isWorking, onSubscribed) })

    // Runs once per visit; a failed load leaves prices null and both plans shown without a price.
    LaunchedEffect(Unit) { loadPrices(prices, selectedPlan) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Image(painterResource(R.drawable.imok_logo), contentDescription = null, modifier = Modifier.size(72.dp))
        Text("I'm OK Premium", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            "Subscribe to keep your check-ins and your loved ones' alerts running.",
            color = White70, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
        SectionCard("CHOOSE A PLAN") { PlanRows(prices.value, selectedPlan) }
        PrimaryTextButton(
            "Subscribe",
            enabled = !isWorking.value && selectedPlan.value != null,
            onClick = PaywallSubscribeAction(scope, context, sheet, selectedPlan, bundle, errorMessage, isWorking),
        )
        // Shown while a checkout is fetched and while the backend is asked to confirm the
        // subscription.
        if (isWorking.value) CircularProgressIndicator(color = Gold)
        errorMessage.value?.let { Text(it, color = AlertRed, fontSize = 13.sp, textAlign = TextAlign.Center) }
    }
}

/** One row per plan the backend offers, with its price; the selected one is filled. */
@Composable
internal fun PlanRows(prices: Prices?, selectedPlan: MutableState<String?>) {
    // Until the prices arrive (or when they can't be had) both plans show without a price.
    val plans = listOf("monthly" to prices?.monthly, "yearly" to prices?.yearly)
        .filter { prices == null || it.second != null }
    // With prices offering only monthly, the list is just monthly and the yearly row is hidden.
    plans.forEach { (plan, price) ->
        val name = if (plan == "monthly") "Monthly" else "Yearly"
        // A display of "4.99" and an interval of "month" give "Monthly — 4.99/month".
        val label = if (price == null) name else "$name — ${price.display}/${price.interval}"
        ToggleRow(label, selectedPlan.value == plan) { selectedPlan.value = plan }
    }
}

/** Subscribe: asks the backend for a checkout of the selected plan, then opens Stripe's sheet with it. */
internal class PaywallSubscribeAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val sheet: PaymentSheet,
    private val selectedPlan: MutableState<String?>,
    private val bundle: MutableState<CheckoutBundle?>,
    private val errorMessage: MutableState<String?>,
    private val isWorking: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        errorMessage.value = null
        // Cleared before the new load, so a bundle from an earlier attempt can never open the
        // sheet after this load fails.
        bundle.value = null
        // Disables Subscribe so a second tap cannot start another checkout in parallel.
        isWorking.value = true
        scope.launch {
            loadCheckout(context, selectedPlan, bundle, errorMessage, isWorking)
            // The sheet opens only if the load left a bundle; otherwise the error it set stays on
            // the paywall.
            bundle.value?.let { presentCheckout(context, sheet, it, errorMessage) }
        }
    }
}

/** Opens Stripe's payment sheet for the bundle; a sheet that can't open says why on the paywall. */
internal fun presentCheckout(
    context: Context,
    sheet: PaymentSheet,
    b: CheckoutBundle,
    errorMessage: MutableState<String?>,
) {
    try {
        // Initialised with the key the backend returned for this checkout, every time a sheet
        // opens.
        PaymentConfiguration.init(context, b.publishableKey)
        val config = PaymentSheet.Configuration(
            merchantDisplayName = "I'm OK",
            customer = PaymentSheet.CustomerConfiguration(b.customerId, b.ephemeralKey),
        )
        // A subscription that starts with a trial collects the card through a SetupIntent, a paid
        // one through its first invoice's PaymentIntent.
        if (b.clientSecret.startsWith("seti_")) sheet.presentWithSetupIntent(b.clientSecret, config)
        else sheet.presentWithPaymentIntent(b.clientSecret, config)
    } catch (e: RuntimeException) {
        errorMessage.value = "Payment failed: " + (e.localizedMessage ?: "the payment sheet couldn't open.")
    }
}

/** The sheet's outcome: only a completed payment goes on, to the backend's confirmation. */
internal class PaywallSheetResult(
    private val scope: CoroutineScope,
    private val context: Context,
    private val errorMessage: MutableState<String?>,
    private val isWorking: MutableState<Boolean>,
    private val onSubscribed: () -> Unit,
) : PaymentSheetResultCallback {
    override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        when (paymentSheetResult) {
            is PaymentSheetResult.Completed -> {
                // Set again because the sheet has closed; it keeps Subscribe off and the spinner
                // up while the backend confirms.
                isWorking.value = true
                scope.launch {
                    try {
                        awaitSubscription(context, onSubscribed)
                    } catch (e: IllegalStateException) {
                        // pollSubscriptionStatus ends a fruitless wait with error(), which throws
                        // IllegalStateException; its message is what the user sees.
                        errorMessage.value = e.message
                    } finally {
                        // Clears the spinner on success, timeout and any other ending.
                        isWorking.value = false
                    }
                }
            }
            is PaymentSheetResult.Canceled -> errorMessage.value = "Payment canceled."
            is PaymentSheetResult.Failed -> errorMessage.value =
                "Payment failed: " + (paymentSheetResult.error.localizedMessage ?: "unknown error")
        }
    }
}

/** Shows the prices the backend offers and keeps the selection on an offered plan. */
internal suspend fun loadPrices(prices: MutableState<Prices?>, selectedPlan: MutableState<String?>) {
    // Without prices both plans stay selectable; the checkout then says what's wrong.
    val p = runCatching { fetchPrices() }.getOrNull() ?: return
    // Set only when the fetch succeeded, so a failure keeps the price-less list.
    prices.value = p
    val offered = listOfNotNull(p.monthly?.let { "monthly" }, p.yearly?.let { "yearly" })
    // A selection that is still offered is kept; if neither plan is offered it becomes null, which
    // disables Subscribe.
    if (selectedPlan.value !in offered) selectedPlan.value = offered.firstOrNull()
}

/** GET /api/subscriptions/direct/prices: a plan the backend doesn't offer is null. */
internal suspend fun fetchPrices(): Prices = withContext(Dispatchers.IO) {
    val json = requestJson("GET", "/api/subscriptions/direct/prices", null)
    // A plan is null when its key is absent or not a JSON object.
    fun price(plan: String) = json.optJSONObject(plan)?.let { PriceInfo(it.optString("display"), it.optString("interval")) }
    Prices(price("monthly"), price("yearly"))
}

/** POST /api/subscriptions/direct/checkout: the keys and secret for the user's checkout of plan. */
internal suspend fun fetchCheckoutBundle(userId: String, plan: String?): CheckoutBundle = withContext(Dispatchers.IO) {
    // A null plan is left out and the backend picks its default.
    val json = requestJson("POST", "/api/subscriptions/direct/checkout", JSONObject().put("userId", userId).put("plan", plan))
    // getString throws when a field is missing, so an incomplete answer fails the checkout instead
    // of opening the sheet with blanks.
    CheckoutBundle(
        publishableKey = json.getString("publishableKey"),
        customerId = json.getString("customerId"),
        ephemeralKey = json.getString("ephemeralKey"),
        clientSecret = json.getString("clientSecret"),
        subscriptionId = json.getString("subscriptionId"),
    )
}

/**
 * Asks GET /api/subscriptions/direct/info/{userId} until the subscription is active, then marks the
 * cache; throws IllegalStateException when the bounded wait ends first, so the caller goes no further.
 */
internal suspend fun pollSubscriptionStatus(context: Context) {
    // A successful answer returns early, so the error below is reached only after every attempt
    // saw no active subscription.
    repeat(POLL_ATTEMPTS) { attempt ->
        if (attempt > 0) delay(POLL_INTERVAL_MS)
        // A failed request counts as not active yet; the next attempt asks again.
        val info = runCatching { fetchDirectSubInfo(context) }.getOrNull()
        if (info?.active == true) {
            // The cached flag is set only here, after the backend said active.
            markSubscriptionActive(context, true)
            return
        }
    }
    // error() throws IllegalStateException with this text.
    error("Your payment went through, but the subscription isn't active yet. Please try again shortly.")
}

// One JSON request to the backend; a non-2xx answer throws with the backend's own error text.
private fun requestJson(method: String, path: String, body: JSONObject?): JSONObject {
    // BACKEND_BASE is a getter, so the imok.backend system property is read on each request.
    val conn = URL(BACKEND_BASE + path).openConnection() as HttpURLConnection
    try {
        conn.requestMethod = method
        // Up to 15 s to connect and 15 s per read, so one unanswered request can take about 30 s.
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // Kotlin's toByteArray encodes as UTF-8.
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Reading the status code sends the request and waits for the answer.
        val code = conn.responseCode
        // A non-2xx answer has its body on errorStream, which can be null when there is none; that
        // case reads as "".
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (code !in 200..299) {
            // A body that is not JSON or has no "error" falls back to the status: a bare 503 gives
            // "Payment service answered 503."
            val error = runCatching { JSONObject(text).optString("error") }.getOrNull()
            throw IOException(error?.ifBlank { null } ?: "Payment service answered $code.")
        }
        // An empty or non-JSON 2xx body throws JSONException here.
        return JSONObject(text)
    } finally {
        // Runs on every path, including the throws above, so no connection is left open.
        conn.disconnect()
    }
}
