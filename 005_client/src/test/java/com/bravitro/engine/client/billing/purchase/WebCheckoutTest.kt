/*
 * Checks PurchaseFlow's web checkout against a StandIns server. An account is created through the
 * server's sign-up and verify endpoints, and its session is fed to AccountStateStore and
 * PurchaseCoordinator as a fixed SignedIn state. Checkout then hands a URL to an opener lambda
 * that records it. Entitlement stays inactive until test code marks the account paid. A second
 * test shows a MAC_APP_STORE flow refusing to sell without opening anything.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.detect
import com.bravitro.engine.stubs.StandIns
import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.net.ServerSocket
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class WebCheckoutTest {
    @Test
    fun checkoutOpensTheStandInsUrlAndGrantsNothingUntilTestCodeSetsTheAccountPaid() = runBlocking {
        val port = ServerSocket(0).use { it.localPort }
        val base = "http://127.0.0.1:$port"
        val standIns = StandIns(base)
        val server = standIns.start("127.0.0.1", port)
        // Test setup: an account confirmed at the stand-in's auth service.
        val (jwt, userId) = HttpClient().use { http ->
            val email = "buyer@example.test"
            http.post("$base/auth/v1/signup") { contentType(ContentType.Application.Json); setBody("""{"email":"$email","password":"long-enough-1"}""") }
            val session = http.post("$base/auth/v1/verify") {
                contentType(ContentType.Application.Json)
                setBody("""{"email":"$email","type":"signup","token":"${standIns.auth.lastCode(email)}"}""")
            }.bodyAsText().let { Json.parseToJsonElement(it).jsonObject }
            // The verify reply's access_token and user.id become the jwt and userId of the fixed
            // session.
            session["access_token"]!!.jsonPrimitive.content to session["user"]!!.jsonObject["id"]!!.jsonPrimitive.content
        }
        // The flow never changes, so the coordinator always sees this one signed-in session,
        // expiring an hour from now.
        val auth = MutableStateFlow<AuthState>(AuthState.SignedIn(jwt, userId, Clock.System.now() + 1.hours))
        val store = AccountStateStore(DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" } }), auth)
        try {
            // A no-op refresh callback; the test reads entitlement directly from fetchEntitlements
            // instead.
            val backend = PurchaseCoordinator(store, auth) { _, _ -> }
            val opened = mutableListOf<String>()
            // The web checkout this machine's install source picks.
            val checkout = PurchaseFlow(backend, StorePurchaseType.fromStore(detect()), "Engine", { opened += it; true }) { m, c -> "$m $c" }

            val status = checkout.startCheckout(backend.fetchCatalog().plans.first(), preferBrowser = false)

            // The returned InBrowser URL is exactly the one URL the opener received.
            assertEquals(listOf((status as PurchaseStatus.InBrowser).url), opened)
            assertTrue(opened.single().startsWith("$base/checkout/"), opened.single())
            // Checkout alone grants nothing; only setPaid on the server turns fetchEntitlements
            // active.
            assertFalse(backend.fetchEntitlements().active)
            standIns.accounts.setPaid(userId)
            assertTrue(backend.fetchEntitlements().active)
        } finally {
            store.dispose()
            server.stop()
        }
    }

    @Test
    fun aStoreThisBuildDoesNotManageSellsNothingOnTheWeb() = runBlocking {
        // No server is started: the settings return null for every property, so shipped values
        // apply, and the user is anonymous.
        val backend = PurchaseCoordinator(AccountStateStore(DesktopFlavor.load(setting = { _, _ -> null })), MutableStateFlow(AuthState.Anonymous)) { _, _ -> }
        val opened = mutableListOf<String>()
        val checkout = PurchaseFlow(backend, StorePurchaseType.MAC_APP_STORE, "Engine", { opened += it; true }) { m, c -> "$m $c" }

        // 4_990_000 micros is 4.99 USD for a one-month period.
        val status = checkout.startCheckout(BillingPlan("monthly", "monthly", name = "Monthly", amountMicros = 4_990_000, currency = "USD", period = "P1M", credits = 0), preferBrowser = false)

        // The checkout fails as NOT_SOLD_HERE, and the opener is never called.
        assertEquals(PurchaseIssue.NOT_SOLD_HERE, (status as PurchaseStatus.Failed).kind)
        assertTrue(opened.isEmpty())
    }
}
