/*
 * Tests drive the onboarding NavigationStack through its pages, its starter pick, its sign-in path
 * and a state restore, then check what it leaves in a shared PropertiesSettings. Each test builds
 * a wizard whose finish callback only flips a local flag, so the flag shows whether the wizard
 * finished. The stored pick is read back through NavigationAction.loadTask. The assertions show
 * that reading the pick also removes it, and that a stored name matching no action is dropped.
 */
package com.bravitro.engine.client.screens.onboarding

import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.statekeeper.StateKeeperDispatcher
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class OnboardingWizardTest {
    /**
     * Backed by an in-memory Properties, so nothing is written to disk and every read goes through
     * the same object the wizard writes to.
     */
    private val settings = PropertiesSettings(Properties())

    @Test
    fun pickedStarterIsStoredOnceAndTheWizardFinishes() {
        var finished = false
        val wizard = NavigationStack(DefaultComponentContext(LifecycleRegistry()), settings, founding = false) { finished = true }
        // With founding = false the wizard has exactly two pages, Welcome then Task.
        assertEquals(listOf(OnboardingPage.Welcome, OnboardingPage.Task), wizard.steps)

        // Going back from the first page does nothing; the wizard stays on Welcome.
        wizard.back()
        assertEquals(OnboardingPage.Welcome, wizard.stepFlow.value)
        wizard.next()
        // The second next() is made on the last page and does not move past Task.
        wizard.next()
        assertEquals(OnboardingPage.Task, wizard.stepFlow.value)
        wizard.selectTask(NavigationAction.Compare)
        wizard.continueWithPick()

        assertTrue(finished)
        // The first read returns the pick and the second returns null, so the starter is handed
        // out only once.
        assertEquals(NavigationAction.Compare, NavigationAction.loadTask(settings))
        assertNull(NavigationAction.loadTask(settings))
    }

    @Test
    fun signInFinishesWithoutAStarterAndUnknownNamesAreCleared() {
        var finished = false
        // With founding = true, signIn finishes the wizard at once and saves no starter.
        NavigationStack(DefaultComponentContext(LifecycleRegistry()), settings, founding = true) { finished = true }.signIn()
        assertTrue(finished)
        assertNull(NavigationAction.loadTask(settings))

        // A stored name that matches no NavigationAction reads as null, and the read also removes
        // the key.
        settings.putString("onboarding.first_task", "Renamed")
        assertNull(NavigationAction.loadTask(settings))
        assertFalse(settings.hasKey("onboarding.first_task"))
    }

    @Test
    fun stepAndPickSurviveARestore() {
        val keeper = StateKeeperDispatcher()
        // The keeper records the wizard's saveable state, and keeper.save() seeds a second stack
        // that resumes from it.
        val wizard = NavigationStack(DefaultComponentContext(LifecycleRegistry(), stateKeeper = keeper), settings, founding = true) {}
        // From Welcome, one next() with founding = true lands on Founding, which is the page the
        // restored stack must show.
        wizard.next()
        wizard.selectTask(NavigationAction.Jobs)

        val restored = NavigationStack(
            DefaultComponentContext(LifecycleRegistry(), stateKeeper = StateKeeperDispatcher(keeper.save())),
            settings,
            founding = true,
        ) {}
        assertEquals(OnboardingPage.Founding, restored.stepFlow.value)
        assertEquals(NavigationAction.Jobs, restored.taskFlow.value)
    }
}
