package com.bravitro.engine.client.screens.onboarding

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.serializer

/**
 * The first-run onboarding wizard. One [stepFlow] drives it; [next]/[back] move it
 * along [steps]; [selectTask] records a starter and [continueWithPick] stores it
 * and finishes. Hardware back walks the steps in reverse.
 *
 * The Founding step is only part of [steps] when [founding] is set.
 *
 * Persistence: the step and the task choice survive a mid-wizard process death
 * ([stateKeeper]).
 *
 * The lifecycle facets delegate to the wrapped [componentContext]; the back
 * handler is registered directly against [backHandler].
 */
internal class NavigationStack(
    componentContext: ComponentContext,
    private val settings: Settings,
    founding: Boolean,
    private val onFinish: () -> Unit,
) : ComponentContext by componentContext,
    InstanceKeeper.Instance {
    companion object {
        const val FEATURE_KEY = "feature.onboarding"
        private const val PAGE_KEY = "onboarding-page"
        private const val TASK_KEY = "onboarding-task"
    }

    /** The steps this wizard walks — [OnboardingPage.Founding] only when founding is set. */
    val steps: List<OnboardingPage> = OnboardingPage.entries.filter { founding || it != OnboardingPage.Founding }

    /**
     * The restored value is an index into steps, which depends on founding. An index out of range
     * falls back to Welcome.
     */
    private val stepState: MutableStateFlow<OnboardingPage> =
        MutableStateFlow(
            stateKeeper.consume(PAGE_KEY, Int.serializer())?.let(steps::getOrNull) ?: OnboardingPage.Welcome,
        )

    val stepFlow: StateFlow<OnboardingPage> = stepState.asStateFlow()

    /**
     * The empty string saved when nothing was picked matches no entry, so it restores as null.
     */
    private val taskState: MutableStateFlow<NavigationAction?> =
        MutableStateFlow(
            stateKeeper
                .consume(TASK_KEY, String.serializer())
                ?.let { key -> NavigationAction.entries.firstOrNull { it.name == key } },
        )

    val taskFlow: StateFlow<NavigationAction?> = taskState.asStateFlow()

    private fun goToStep(step: OnboardingPage) {
        stepState.value = step
        // Back is enabled only past the first step. On the first step it is disabled, so hardware
        // back goes to other handlers.
        backCallback.isEnabled = steps.indexOf(step) > 0
    }

    fun next() {
        // On the last step getOrNull returns null and the step stays put.
        steps.getOrNull(steps.indexOf(stepState.value) + 1)?.let(::goToStep)
    }

    fun back() {
        steps.getOrNull(steps.indexOf(stepState.value) - 1)?.let(::goToStep)
    }

    /** Records [task] as the picked starter. */
    fun selectTask(task: NavigationAction) {
        taskState.value = task
    }

    /** Stores the picked starter, if any, and finishes the wizard. */
    fun continueWithPick() {
        taskState.value?.let { NavigationAction.saveTask(settings, it) }
        onFinish()
    }

    /**
     * Finishes without storing a starter, unlike continueWithPick.
     */
    fun signIn() {
        onFinish()
    }

    /** Wired to hardware back: while it is enabled the step moves back, not out. */
    private val backCallback =
        BackCallback(isEnabled = steps.indexOf(stepState.value) > 0, onBack = { back() })

    /**
     * Kotlin runs initializers in declaration order, so this must stay below backCallback for that
     * property to be set when it is registered.
     */
    init {
        stateKeeper.register(PAGE_KEY, Int.serializer()) { steps.indexOf(stepState.value) }
        stateKeeper.register(TASK_KEY, String.serializer()) { taskState.value?.name ?: "" }
        backHandler.register(backCallback)
    }
}
