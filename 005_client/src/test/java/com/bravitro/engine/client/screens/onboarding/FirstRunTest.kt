package com.bravitro.engine.client.screens.onboarding

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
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
}
