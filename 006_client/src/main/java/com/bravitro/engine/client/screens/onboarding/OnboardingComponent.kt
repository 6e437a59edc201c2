/*
 * Drives the first-run wizard through its ordered steps. It saves the page index, the chosen task,
 * the draft and the task that draft belongs to in the state keeper, so they survive recreation. It
 * also keeps the system back handler in step with the current position. All navigation goes
 * through goToStep, which ignores steps not in this run and enables back only past the first step.
 * The flow ends through onFinish: true after send or finishOnboarding, false after skipOnboarding;
 * send also stores the task and the trimmed draft via FirstTask.save.
 */
package com.bravitro.engine.client.screens.onboarding

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.serializer

/**
 * First-run wizard.
 * [afterSignIn] drops the welcome step.
 */
internal class OnboardingComponent(
    context: ComponentContext,
    private val settings: Settings,
    afterSignIn: Boolean = false,
    private val onFinish: (completed: Boolean) -> Unit,
) : ComponentContext by context, InstanceKeeper.Instance {

    companion object {
        const val FEATURE_NAME = "feature.onboarding"

        private const val PAGE_KEY = "onboarding-page"
        private const val TASK_KEY = "onboarding-task"
        private const val DRAFT_KEY = "onboarding-draft"
        private const val DRAFT_FOR_KEY = "onboarding-draft-for"
    }

    /**
     * With afterSignIn the list starts at Pictures, so every index below, whether saved or from
     * the pager, counts from there.
     */
    val steps = OnboardingStep.entries.filterNot { afterSignIn && it == OnboardingStep.Welcome }
    val tourSteps = steps.filter { it.tourStep }

    /**
     * A saved index outside the list, including -1, falls back to the first step.
     */
    private val currentStep = MutableStateFlow(
        stateKeeper.consume(PAGE_KEY, Int.serializer())?.let { index ->
            steps.getOrElse(index) { steps.first() }
        } ?: steps.first(),
    )
    val stepFlow = currentStep.asStateFlow()

    private val selectedTask = MutableStateFlow(
        stateKeeper.consume(TASK_KEY, String.serializer())
            ?.let { named -> FirstTask.entries.firstOrNull { it.name == named } },
    )
    val selectedTaskFlow = selectedTask.asStateFlow()

    private val draftText = MutableStateFlow(stateKeeper.consume(DRAFT_KEY, String.serializer()) ?: "")
    val draftFlow = draftText.asStateFlow()

    /** The task [draftText] was typed against, so choosing another seeds that task's starter. */
    private var draftTask = stateKeeper.consume(DRAFT_FOR_KEY, String.serializer())
        ?.let { named -> FirstTask.entries.firstOrNull { it.name == named } }

    /** Steps back through the wizard; disabled on the first step. */
    private val backCallback: BackCallback

    init {
        stateKeeper.register(PAGE_KEY, Int.serializer()) { steps.indexOf(currentStep.value) }
        // No selected task is saved as an empty string, which matches no entry on restore and so
        // comes back as null; the same holds for DRAFT_FOR_KEY.
        stateKeeper.register(TASK_KEY, String.serializer()) { selectedTask.value?.name.orEmpty() }
        stateKeeper.register(DRAFT_KEY, String.serializer()) { draftText.value }
        stateKeeper.register(DRAFT_FOR_KEY, String.serializer()) { draftTask?.name.orEmpty() }
        backCallback = BackCallback(
            isEnabled = steps.indexOf(currentStep.value) > 0,
            onBack = { back() },
        )
        backHandler.register(backCallback)
    }

    fun goToStep(step: OnboardingStep) {
        if (step !in steps) return
        currentStep.value = step
        backCallback.isEnabled = steps.indexOf(step) > 0
    }

    fun nextStep() {
        steps.getOrNull(steps.indexOf(currentStep.value) + 1)?.let(::goToStep)
    }

    /** The tour pager came to rest on tour page [page]. */
    fun onPageSettled(page: Int) {
        // Indexes tourSteps, not steps: after sign-in page 0 is Pictures, and a page past the end
        // of the tour is ignored.
        tourSteps.getOrNull(page)?.let(::goToStep)
    }

    /** Advances only while the welcome step is showing. */
    fun advanceFromWelcome() {
        if (currentStep.value == OnboardingStep.Welcome) nextStep()
    }

    fun back() {
        // On the first step the index becomes -1, so getOrNull gives null and nothing happens.
        steps.getOrNull(steps.indexOf(currentStep.value) - 1)?.let(::goToStep)
    }

    /** Whether a previous step exists. */
    fun canGoBack(): Boolean = steps.indexOf(currentStep.value) > 0

    fun selectTask(task: FirstTask) {
        selectedTask.value = task
    }

    /**
     * Seeds the draft with [text] unless a non-blank draft was already typed for the
     * selected task, then shows the request step.
     */
    fun submitDraft(text: String) {
        val task = selectedTask.value ?: return
        // Example: if a draft was typed for Reviews and Customer is then chosen, the draft is
        // replaced by text; if Customer is submitted again with a non-blank draft, that draft is
        // kept.
        if (draftTask != task || draftText.value.isBlank()) {
            draftText.value = text
            draftTask = task
        }
        goToStep(OnboardingStep.Request)
    }

    fun updateDraft(text: String) {
        draftText.value = text
    }

    fun send() {
        val task = selectedTask.value ?: return
        FirstTask.save(settings, task, draftText.value.trim())
        onFinish(true)
    }

    fun startTask() {
        goToStep(OnboardingStep.Task)
    }

    fun finishOnboarding() {
        onFinish(true)
    }

    fun skipOnboarding() {
        onFinish(false)
    }
}
