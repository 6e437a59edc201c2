package com.bravitro.engine.client.screens.onboarding

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.purchase.PurchaseCoordinator
import com.bravitro.engine.client.billing.purchase.PurchaseFlowFactory
import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.nav.EngineRootComponent
import com.bravitro.engine.client.nav.Routes
import com.bravitro.engine.client.net.AccountStateStore
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import javax.swing.SwingUtilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class FirstRunTest {
    private val settings = PropertiesSettings(Properties())

    private fun wizard(afterSignIn: Boolean, onFinish: (Boolean) -> Unit) =
        OnboardingComponent(DefaultComponentContext(LifecycleRegistry()), settings, afterSignIn, onFinish)

    @Test
    fun sentTaskIsStoredForTheFirstChatAndReadOnce() {
        var completed: Boolean? = null
        val component = wizard(afterSignIn = true) { completed = it }
        assertEquals(OnboardingStep.entries - OnboardingStep.Welcome, component.steps)

        component.startTask()
        component.selectTask(FirstTask.Reviews)
        component.submitDraft("starter for reviews")
        component.updateDraft("  my own words  ")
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
        assertEquals("picture starter", component.draftFlow.value)

        component.skipOnboarding()
        assertEquals(false, completed)
        assertNull(FirstTask.load(settings))
    }

    @Test
    fun onboardingOpensTheFirstStartOnceAndLaterStartsGoToSignIn() {
        val shipped = DesktopFlavor.load(setting = { _, _ -> null })
        val spec = shipped.copy(defaultFeatureFlags = shipped.defaultFeatureFlags + ("feature.onboarding" to true))
        val signedOut = MutableStateFlow<AuthState>(AuthState.Anonymous)
        val store = AccountStateStore(spec, signedOut, settings = settings)
        val purchases = PurchaseFlowFactory.create(spec, PurchaseCoordinator(store, signedOut) { _, _ -> }, settings)
        fun start() = onUiThread {
            EngineRootComponent(DefaultComponentContext(LifecycleRegistry()), spec, signedOut, purchaseManager = purchases, settings = settings)
        }
        try {
            val first = start()
            assertIs<Routes.Onboarding>(first.getStack().value.active.configuration)
            onUiThread { first.completeOnboarding(replay = false) }
            assertEquals(Routes.SignIn, first.getStack().value.active.configuration)
            assertEquals(Routes.SignIn, start().getStack().value.active.configuration)
        } finally {
            store.dispose()
        }
    }

    private fun <T> onUiThread(block: () -> T): T {
        var result: Result<T>? = null
        SwingUtilities.invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }
}
