/*
 * Runs the whole paywall against a StandIns server on a free local port. AuthManager signs up and
 * verifies an account, and the paywall is built from the desktop flavor, AccountStateStore and a
 * PurchaseCoordinator. PaywallPurchaseController then drives the screen's open, buy and recover
 * actions. Each step waits on the paywall's state flow for the next PurchaseState, and the verdict
 * flow shows what PurchaseRefreshCallback records. Access comes only after test code marks the
 * account paid on the server.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.PurchaseRefreshCallback
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.shared.subscription.EntitlementState
import com.bravitro.engine.stubs.StandIns
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeout

/** The paywall job through the screen's actions: a signed-in unpaid account is offered the plans, checks out and gets no access until it is paid. */
class PaywallTest {
    init {
        // The checkout page is not opened in a browser here, and sessions go under a throw-away home.
        System.setProperty("java.awt.headless", "true")
        System.setProperty("user.home", Files.createTempDirectory("paywall-home").toString())
        // runCatching discards any failure from installIdentity, so constructing the test class
        // goes on regardless.
        runCatching { DesktopPaths.installIdentity("paywall", "Paywall") }
    }

    @Test
    fun anUnpaidAccountChecksOutAndIsAdmittedOnlyOnceTestCodeSetsItPaid() = runBlocking {
        // Binding port 0 and closing the socket yields a free port number for StandIns to start
        // on.
        val port = ServerSocket(0).use { it.localPort }
        val base = "http://127.0.0.1:$port"
        val standIns = StandIns(base)
        val server = standIns.start("127.0.0.1", port)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val auth = AuthManager(base, "anon-key", scope, "paywall")
        // The setting lambda supplies the StandIns base URL for the daemon and auth properties
        // only, and null for any other.
        val spec = DesktopFlavor.load(setting = { p, _ -> base.takeIf { p == "engine.daemon.url" || p == "engine.auth.url" } })
        val store = AccountStateStore(spec, auth.authState)
        try {
            // Waits until auth has left Refreshing, so sign-up starts only after the manager's
            // first state has settled.
            withTimeout(10_000) { auth.authState.first { it !is AuthState.Refreshing } }
            val email = "payer@example.test"
            auth.signUpWithEmailPassword(email, "long-enough-1")
            // The one-time code is the last one StandIns' auth recorded for that email.
            auth.verifyEmailOtp(email, standIns.auth.lastCode(email)!!)
            val userId = withTimeout(10_000) { auth.authState.first { it is AuthState.SignedIn } as AuthState.SignedIn }.userId
            // Starts null; PurchaseRefreshCallback writes the (userId, entitlement) pair here once
            // a refresh finds a verdict.
            val verdict = MutableStateFlow<Pair<String, EntitlementState>?>(null)
            val callback = PurchaseRefreshCallback(store, Mutex(), auth, verdict, EntitlementState.Unknown, MutableStateFlow(true))
            val paywall = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, auth.authState, callback), store.settings)
                .createFlow(scope, DefaultStrings)
            val actions = PaywallPurchaseController(paywall)
            // Each wait is capped at 10 seconds, so a transition that never comes fails the test
            // instead of hanging it.
            suspend fun awaitState(done: (PurchaseState) -> Boolean) = withTimeout(10_000) { paywall.state.first(done) }

            actions.open()
            val offer = awaitState { it is PurchaseState.Choosing }.toRequest() as PurchaseRequest.Builder
            assertTrue(offer.offer.plans.isNotEmpty())
            actions.buy()
            val checkout = awaitState { it is PurchaseState.Confirming && it.checkoutUrl != null } as PurchaseState.Confirming
            assertTrue(checkout.checkoutUrl!!.startsWith("$base/checkout/"), checkout.checkoutUrl)
            // The screen waits on the page and offers to check again.
            assertEquals(PurchaseRecoveryAction.CHECK_AGAIN, (checkout.toRequest() as PurchaseRequest.Pending).recoveryAction())

            // Back from the checkout page without paying: nothing found, no verdict recorded.
            actions.recover()
            assertEquals(FailureReason.NOTHING_FOUND, (awaitState { it is PurchaseState.Failed } as PurchaseState.Failed).kind)
            assertNull(verdict.value)

            // From here the server reports the account as paid, so the second recover finds it.
            standIns.accounts.setPaid(userId)
            actions.recover()
            assertTrue((awaitState { it is PurchaseState.Confirmed } as PurchaseState.Confirmed).entitlement.active)
            assertEquals(userId, verdict.value?.first)
        } finally {
            // The scope is cancelled first, ending the paywall and auth coroutines before the
            // store is disposed and the server stops.
            scope.cancel()
            store.dispose()
            server.stop()
        }
    }
}
