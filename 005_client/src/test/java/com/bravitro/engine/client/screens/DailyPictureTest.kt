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
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.screens.daily.DailyPictureComponent
import com.bravitro.engine.client.screens.daily.DailyPictureScreen
import com.bravitro.engine.client.storage.DesktopPaths
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.stubs.StandIns
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing

/** The daily picture screen: a prompt typed and made becomes a picture from the daemon stand-in. */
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
    fun aPromptMadeOnTheDailyPictureScreenShowsItsPicture() = runBlocking {
        val signedIn = StandInSession.signUp(stand, "daily@example.org")
        stand.accounts.setPaid(signedIn.userId)
        val spec = DesktopFlavor.load(setting = { p, _ -> stand.baseUrl.takeIf { p == "engine.daemon.url" } })
        // As the desktop main does; another test of this JVM may have installed its own identity first.
        runCatching { DesktopPaths.installIdentity(spec.id, spec.displayName) }
        val auth = MutableStateFlow<AuthState>(signedIn)
        val store = AccountStateStore(spec, auth)
        store.authManager.accept()
        val strings = resolver(emptyMap(), Language.ENGLISH)
        val purchases = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, auth) { _, _ -> }, store.settings)
        val lifecycle = LifecycleRegistry()
        // As the nav host: the component and the screen live on the UI thread.
        val component = onUiThread {
            lifecycle.resume()
            DailyPictureComponent(DefaultComponentContext(lifecycle), store, purchases, strings, MediaGenerationRecord())
        }
        val scene = onUiThread {
            ImageComposeScene(800, 2000, coroutineContext = Dispatchers.Swing) {
                CompositionLocalProvider(LocalStringResolver provides strings) { DailyPictureScreen(component, onSeePlans = {}) }
            }
        }
        try {
            act(scene, "engine.daily_picture.prompt") { it.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString("a red fox")) }
            act(scene, "engine.daily_picture.make") {
                if (SemanticsProperties.Disabled in it.config) false else it.config.getOrNull(SemanticsActions.OnClick)?.action?.invoke()
            }
            // The job starts generating; once the controller's wait finds it done, the screen draws its picture.
            runCatching {
                act(scene, "engine.daily_picture.result") { node ->
                    component.childState.value?.state?.value?.job()?.let { node.find(UiTestTags.imagePictureKey(it.operationId)) } != null
                }
            }.onFailure { throw AssertionError("no picture: ${component.uiState.value} ${component.childState.value?.state?.value}", it) }
            val job = component.childState.value!!.state.value.job()
            assertEquals(MediaGenerationState.COMPLETE, job?.state)
            assertEquals(job?.artifacts?.single()?.path, component.childState.value!!.imageCache.images.value[job?.operationId]?.path)
        } finally {
            onUiThread { scene.close(); lifecycle.destroy() }
            store.dispose()
        }
    }
}
