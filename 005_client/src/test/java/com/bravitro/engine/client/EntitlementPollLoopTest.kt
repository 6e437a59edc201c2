package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicReference
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Instant
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.test.runTest

/** The sign-in's entitlement poll: it checks again after 2, 4, 8, 16 and then every 30 s until a verdict for the user is recorded. */
class EntitlementPollLoopTest {
    init {
        System.setProperty("user.home", Files.createTempDirectory("poll-loop-home").toString())
    }

    private val spec = DesktopFlavor.load(setting = { _, _ -> null })

    /** The virtual time at which the loop ends when the user's verdict is recorded at [verdictAtMs]. */
    private fun loopEndsAt(verdictAtMs: Long): Long {
        var endedAt = -1L
        runTest {
            val verdictFor = AtomicReference<String?>(null)
            // Nobody is signed in on this manager: every check comes back without a verdict.
            val auth = AuthManager("http://127.0.0.1:1", "anon-key", backgroundScope, "poll-loop")
            val store = AccountStateStore(spec)
            launch { delay(verdictAtMs); verdictFor.set("user-1") }
            coroutineScope {
                EntitlementPollLoop(
                    verdictFor, AuthState.SignedIn("jwt-1", "user-1", Instant.DISTANT_FUTURE), PlatformBilling(backgroundScope, spec),
                    Logger.withTag("EntitlementPollLoopTest"), Mutex(), auth, MutableStateFlow(null), AtomicReference(null), store,
                    EntitlementState.None, EntitlementValidity(store.settings, "poll-loop"), MutableStateFlow(false),
                )(this)
            }
            endedAt = testScheduler.currentTime
        }
        return endedAt
    }

    @Test
    fun theWaitDoublesFromTwoSecondsAndStopsGrowingAtThirty() {
        assertEquals(6_000, loopEndsAt(5_000), "checks at 0, 2 and 6 s")
        assertEquals(120_000, loopEndsAt(100_000), "2+4+8+16 s, then 30 s waits")
    }
}
