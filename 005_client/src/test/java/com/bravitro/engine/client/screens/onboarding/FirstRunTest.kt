/*
 * Tests the onboarding wizard through OnboardingComponent and OnboardingScreen, and the root
 * component's choice between onboarding and sign-in at start. A test's components share the
 * class's in-memory settings, where the wizard keeps the first task and which a second root start
 * reads again. Scene work runs on the Swing thread through onUiThread. click advances a manual
 * frame clock before each press.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.nav.EngineRootComponent
import com.bravitro.engine.client.nav.Routes
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.theme.LocalReducedMotion
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import javax.swing.SwingUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.swing.Swing
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull

class FirstRunTest {
    /**
     * Backed by a fresh Properties, so nothing is read from or written to disk.
     */
    private val settings = PropertiesSettings(Properties())
    /**
     * Frame clock in nanoseconds; each render in click moves it on by one second.
     */
    private var frameTime = 0L

    private fun wizard(afterSignIn: Boolean, onFinish: (Boolean) -> Unit) =
        OnboardingComponent(DefaultComponentContext(LifecycleRegistry()), settings, afterSignIn, onFinish)

    @Test
    fun sentTaskIsStoredForTheFirstChatAndReadOnce() {
        var completed: Boolean? = null
        val component = wizard(afterSignIn = true) { completed = it }
        // After sign-in the wizard leaves out the Welcome step.
        assertEquals(OnboardingStep.entries - OnboardingStep.Welcome, component.steps)

        component.startTask()
        component.selectTask(FirstTask.Reviews)
        component.submitDraft("starter for reviews")
        component.updateDraft("  my own words  ")
        // The second submit of the starter keeps the typed draft, stored trimmed, instead of
        // putting the starter back.
        component.submitDraft("starter for reviews")
        assertEquals(OnboardingStep.Request, component.stepFlow.value)
        component.send()

        assertEquals(true, completed)
        assertEquals(FirstTask.Kept(FirstTask.Reviews, "my own words"), FirstTask.consume(settings))
        assertNull(FirstTask.consume(settings))
    }

    @Test
    fun anotherTaskSeedsItsStarterAndSkippingStoresNothing() {
        var completed: Boolean? = null
        val component = wizard(afterSignIn = false) { completed = it }
        component.selectTask(FirstTask.Reviews)
        component.submitDraft("reviews starter")
        component.updateDraft("typed for reviews")
        component.selectTask(FirstTask.Picture)
        component.submitDraft("picture starter")
        // Picking another task replaces the typed draft with that task's starter.
        assertEquals("picture starter", component.draftFlow.value)

        component.skipOnboarding()
        assertEquals(false, completed)
        assertNull(FirstTask.load(settings))
    }

    @Test
    fun onboardingOpensTheFirstStartOnceAndLaterStartsGoToSignIn() {
        val shipped = DesktopFlavor.load(setting = { _, _ -> null })
        // The shipped flavor with every setting absent, with onboarding switched on by a feature
        // flag.
        val spec = shipped.copy(defaultFeatureFlags = shipped.defaultFeatureFlags + ("feature.onboarding" to true))
        val signedOut = MutableStateFlow<AuthState>(AuthState.Anonymous)
        val store = AccountStateStore(spec, signedOut, settings = settings)
        val purchases = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, signedOut) { _, _ -> }, settings)
        // Each call builds a new root on the UI thread over the same settings, so a second start
        // sees what the first one stored.
        fun start() = onUiThread {
            EngineRootComponent(DefaultComponentContext(LifecycleRegistry()), spec, signedOut, purchaseManager = purchases, settings = settings)
        }
        try {
            val first = start()
            val route = assertIs<Routes.Onboarding>(first.getStack().value.active.configuration)
            // The screen the nav host shows for the route, walked from the welcome to the sent first task.
            val wizard = OnboardingComponent(DefaultComponentContext(LifecycleRegistry()), settings) {
                first.completeOnboarding(route.replay)
            }
            val scene = ImageComposeScene(1024, 768, coroutineContext = Dispatchers.Swing) {
                CompositionLocalProvider(LocalReducedMotion provides true) { OnboardingScreen(wizard) }
            }
            try {
                // Get started, three steps, the reviews task and one more step reach the request.
                for (tag in listOf("engine.onboarding.get_started", "engine.onboarding.next", "engine.onboarding.next",
                    "engine.onboarding.next", "engine.onboarding.task.reviews", "engine.onboarding.next")) scene.click(tag)
                assertEquals(OnboardingStep.Request, wizard.stepFlow.value)
                scene.click("engine.onboarding.request.send")
            } finally {
                onUiThread { scene.close() }
            }
            assertEquals(Routes.SignIn, first.getStack().value.active.configuration)
            assertEquals(FirstTask.Reviews, FirstTask.load(settings)?.task)
            // A second start over the same settings opens sign-in rather than onboarding.
            assertEquals(Routes.SignIn, start().getStack().value.active.configuration)
        } finally {
            store.dispose()
        }
    }

    /** Renders the frames an animation needs, then clicks the node tagged [tag]. */
    private fun ImageComposeScene.click(tag: String) {
        fun SemanticsNode.find(): SemanticsNode? =
            takeIf { config.getOrNull(SemanticsProperties.TestTag) == tag } ?: children.firstNotNullOfOrNull { it.find() }
        val node = onUiThread {
            // Each of the three renders moves the clock one second on, so a transition started by
            // the last click has time to end before the lookup.
            repeat(3) { frameTime += 1_000_000_000L; render(frameTime) }
            semanticsOwners.firstNotNullOfOrNull { it.unmergedRootSemanticsNode.find() }
        }
        // The click runs in its own UI-thread call after the lookup; a missing node fails with the
        // tag as the message.
        onUiThread { assertNotNull(node, tag).config[SemanticsActions.OnClick].action!!.invoke() }
    }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        // Runs block on the Swing thread and rethrows its exception on the caller, since
        // invokeAndWait would wrap it.
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
