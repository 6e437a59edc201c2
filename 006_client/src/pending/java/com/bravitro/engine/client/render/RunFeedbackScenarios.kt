/*
 * Builds a fixed list of named store-shot panels and hands it to renderScenarios through
 * runScenarios. Each panel pairs a scripted list of session events with an optional paused UI
 * state, progress detail, locale style and action. Nearly every event list first passes through
 * prependEffortEvents, which places the effort-level events after the opening event. The list
 * holds a base set of panels plus localized copies of three of them for each of two locales.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.locale.AppLocale
import com.bravitro.engine.api.sse.ActivityEvent
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.ProgressDetail
import com.bravitro.engine.client.render.component.PromptFactory
import com.bravitro.engine.client.render.component.SessionEventFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File

const val RUN_FEEDBACK_ID = "run-feedback"

// Inserts the effort events right after the first event of the list.
private fun prependEffortEvents(level: EffortLevel, observeEvents: List<SessionEvent>): List<SessionEvent> {
    // take(1) keeps the first event, or nothing when the list is empty, and drop(1) keeps the
    // rest. For [A, B, C] the result is [A, effort events, B, C]. For an empty list the result is
    // just the effort events.
    val run = observeEvents.take(1)
    val prompt = observeEvents.drop(1)
    return run + SessionEventFactory.effortEvents(level) + prompt
}

/**
 * A private top-level property, so the list is built once when the file's state is initialized,
 * and every call to runScenarios renders the same panels.
 */
private val scenarios: List<StoreShotPanel> = run {
    // This builder uses default strings and is shared by all unlocalized panels. Each locale below
    // builds its own builder from its string set.
    val baseObserveBuilder = PromptFactory.PhaseBuilder()
    // Named arguments set only what a panel changes, and omitted uiState, workflow, style and
    // onAction fall back to StoreShotPanel's defaults. The queued panel is the only base entry
    // whose events do not go through prependEffortEvents.
    listOf(
        StoreShotPanel("m1-lightning-answer-streaming", prependEffortEvents(EffortLevel.INSTANT, SessionEventFactory.streamingAnswer())),
        StoreShotPanel("m2-lightning-searching", prependEffortEvents(EffortLevel.INSTANT, SessionEventFactory.searchingEvents())),
        StoreShotPanel(
            title = "m3-fast-answer-short",
            events = prependEffortEvents(EffortLevel.LIGHTNING, SessionEventFactory.searchingEvents() + SessionEventFactory.event(ActivityEvent.PHASE_STARTED, "ANSWER")),
            uiState = SessionEventFactory.pause(18, EffortLevel.LIGHTNING),
        ),
        StoreShotPanel(
            title = "m4-balanced-document-short",
            events = prependEffortEvents(EffortLevel.FAST, baseObserveBuilder.shortTrail() + SessionEventFactory.event(ActivityEvent.DOCUMENT_PROGRESS)),
            uiState = SessionEventFactory.pause(120, EffortLevel.FAST),
        ),
        StoreShotPanel(
            title = "m5-balanced-writing",
            events = prependEffortEvents(EffortLevel.FAST, baseObserveBuilder.writingTrail()),
            uiState = SessionEventFactory.pause(240, EffortLevel.FAST),
            onAction = liveDocumentDrive,
        ),
        StoreShotPanel(
            title = "m6-thorough-detailed-steps",
            events = prependEffortEvents(
                EffortLevel.BALANCED,
                baseObserveBuilder.baseTrail() +
                    SessionEventFactory.event(ActivityEvent.PHASE_STARTED, WorkflowPhase.OpeningPhase.name) +
                    baseObserveBuilder.step(WorkflowPhase.ResearchPhase, "researching") +
                    SessionEventFactory.event(ActivityEvent.RESEARCH_PROGRESS) +
                    baseObserveBuilder.step(WorkflowPhase.PlanningPhase, "planning"),
            ),
            uiState = SessionEventFactory.pause(300, EffortLevel.BALANCED),
        ),
        StoreShotPanel(
            title = "m7-research-quiet",
            events = prependEffortEvents(EffortLevel.DEEP, baseObserveBuilder.researchTrail() + SessionEventFactory.event(ActivityEvent.RESEARCH_PROGRESS)),
            uiState = SessionEventFactory.pause(360, EffortLevel.DEEP),
            workflow = ProgressDetail.QUIET,
        ),
        StoreShotPanel(
            title = "m8-past-the-range",
            events = prependEffortEvents(EffortLevel.BALANCED, baseObserveBuilder.longTrail()),
            uiState = SessionEventFactory.pause(1320, EffortLevel.BALANCED),
            onAction = liveDocumentDrive,
        ),
        StoreShotPanel("queued-second-in-line", SessionEventFactory.queuedEvents()),
        StoreShotPanel(
            title = "quiet-writing-hides-the-draft",
            events = prependEffortEvents(EffortLevel.FAST, baseObserveBuilder.writingTrail()),
            uiState = SessionEventFactory.pause(240, EffortLevel.FAST),
            workflow = ProgressDetail.QUIET,
        ),
        StoreShotPanel(
            title = "short-steps-dragged-open",
            events = prependEffortEvents(EffortLevel.FAST, baseObserveBuilder.shortTrail()),
            uiState = SessionEventFactory.pause(90, EffortLevel.FAST),
            onAction = ::logRunSteps,
        ),
    ) + listOf(
        AppLocale.LOCALIZED_PRIMARY to PromptFactory.primaryStrings(),
        AppLocale.LOCALIZED_SECONDARY to PromptFactory.secondaryStrings(),
    ).flatMap { (locale, strings) ->
        // Localized variants of a few scenarios, one set per locale.
        val localeBuilder = PromptFactory.PhaseBuilder(strings)
        // Each locale adds three panels whose titles end in the locale code, so the two locales
        // add six panels to the eleven base ones, seventeen in all. The localized m3 pauses at 240
        // rather than 18. The localized m6 stops after the research step and pauses at 30 rather
        // than 300.
        listOf(
            StoreShotPanel(
                title = "m3-fast-answer-short-${locale.code}",
                events = prependEffortEvents(EffortLevel.LIGHTNING, SessionEventFactory.searchingEvents() + SessionEventFactory.event(ActivityEvent.PHASE_STARTED, "ANSWER")),
                style = locale,
                uiState = SessionEventFactory.pause(240, EffortLevel.LIGHTNING),
            ),
            StoreShotPanel(
                title = "m6-thorough-detailed-steps-${locale.code}",
                events = prependEffortEvents(
                    EffortLevel.BALANCED,
                    localeBuilder.baseTrail() + SessionEventFactory.event(ActivityEvent.PHASE_STARTED, WorkflowPhase.OpeningPhase.name) + localeBuilder.step(WorkflowPhase.ResearchPhase, "researching"),
                ),
                style = locale,
                uiState = SessionEventFactory.pause(30, EffortLevel.BALANCED),
            ),
            StoreShotPanel(
                title = "m8-past-the-range-${locale.code}",
                events = prependEffortEvents(EffortLevel.BALANCED, localeBuilder.longTrail()),
                style = locale,
                uiState = SessionEventFactory.pause(1320, EffortLevel.BALANCED),
                onAction = liveDocumentDrive,
            ),
        )
    }
}

/**
 * Passes the whole scenario list to renderScenarios under the label "run feedback" and returns its
 * Int unchanged.
 */
fun runScenarios(out: File): Int = renderScenarios(out, scenarios, "run feedback")

/**
 * Used as the onAction of short-steps-dragged-open through ::logRunSteps. It only forwards the
 * renderer and a fixed key to dismissOverlay.
 */
private fun logRunSteps(renderer: CaptureRenderer) {
    dismissOverlay(renderer, "engine.session.run_steps")
}
