package com.bravitro.engine.client.screens

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.lifecycle.destroy
import com.arkivanov.essenty.lifecycle.resume
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.screens.daily.DailyPictureComponent
import com.bravitro.engine.client.screens.daily.DailyPictureScreen
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withTimeout

/**
 * The daily picture screen's gates, on an unpaid account (the job itself runs from the start in EngineStartTest): Make
 * waits for a prompt, and once the day's picture is used the screen leaves for the plans.
 */
class DailyPictureTest {
    init {
        // Today's picture is kept in the chat's folder under a throw-away home.
        System.setProperty("java.awt.headless", "true")
        System.setProperty("user.home", Files.createTempDirectory("daily-picture-home").toString())
    }

    private val port = ServerSocket(0).use { it.localPort }
    private val stand = StandIns("http://127.0.0.1:$port")
    private val server = stand.start("127.0.0.1", port)

    @AfterTest
    fun close() = server.stop()

    @Test
    fun makeWaitsForAPromptAndTheScreenLeavesForThePlansOnceTodaysPictureIsUsed() = runBlocking {
        val signedIn = StandInSession.signUp(stand, "daily@example.org")
        val spec = DesktopFlavor.load(setting = { p, _ -> stand.baseUrl.takeIf { p == "engine.daemon.url" } })
        // As the desktop main does; another test of this JVM may have installed its own identity first.
        runCatching { DesktopPaths.installIdentity(spec.id, spec.displayName) }
        val auth = MutableStateFlow<AuthState>(signedIn)
        val store = AccountStateStore(spec, auth)
        val strings = resolver(emptyMap(), Language.ENGLISH)
        val purchases = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, auth) { _, _ -> }, store.settings)
        val lifecycle = LifecycleRegistry()
        val toThePlans = AtomicInteger()
        // As the nav host: the component and the screen live on the UI thread.
        val component = onUiThread {
            lifecycle.resume()
            DailyPictureComponent(DefaultComponentContext(lifecycle), store, purchases, strings, MediaGenerationRecord()) { toThePlans.incrementAndGet() }
        }
        val scene = onUiThread {
            ImageComposeScene(800, 2000, coroutineContext = Dispatchers.Swing) {
                CompositionLocalProvider(LocalStringResolver provides strings) { DailyPictureScreen(component, onSeePlans = {}) }
            }
        }
        try {
            // The day's picture is offered: the screen stays, and Make stays off while the prompt is blank.
            act(scene, "engine.daily_claim.left") { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == strings.resolve(UiString.DAILY_CLAIM_LEFT, 1) }
            act(scene, "engine.daily_picture.prompt") { it.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString("  ")) }
            act(scene, "engine.daily_picture.make") { SemanticsProperties.Disabled in it.config }
            assertEquals(0, toThePlans.get())
            // Today's picture used (as the stand-in's image.start under the claim does), the claim read again leaves for the plans.
            stand.accounts.of(signedIn.userId).useDailyClaim()
            component.loadClaim()
            withTimeout(10_000) { while (toThePlans.get() == 0) delay(50) }
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
            store.dispose()
        }
    }
}
