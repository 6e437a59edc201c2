/*
 * Renders the goal-loop review screenshots to PNG files. renderScreens walks every scenario, then
 * light and dark, then each viewport. For each frame it sets the language, turns each of the
 * scenario's event batches into a StoreFixtureRun, wraps them in a StoreShotState, and hosts
 * SessionDetailScreen in an ImageComposeScene. Both the scene and StoreShotRenderer2 share one
 * QueueDispatcher, and the renderer advances frames before capturing one. Composition nests
 * StoreShotProviders, then ForcedFlagLocal set to false, then the screen. Each frame's failure is
 * caught and counted, so the other frames still render.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.PluralRules
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.command.Command
import com.bravitro.engine.api.command.CommandMapper
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.client.nav.ForcedFlagLocal
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreFixtureRun
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer2
import com.bravitro.engine.client.render.storeshots.StoreShotState
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.writePNG
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.core.state.SessionStateHolder
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File

/**
 * Fixture id prefix for the goal-loop review screens: one SessionDetailScreen frame per (scenario × theme × viewport),
 * each driven by scripted event batches — an offer card, queued, writing, paused on the allowance, met, and the offer
 * card in the secondary locale.
 */
const val goalLoopId = "goal-loop"

/**
 * Pixel size is dp times density, so the phone renders at 750×1624 px and the desktop at 1280×900
 * px.
 */
private val viewports = listOf(ScreenSpec("phone", 375, 812, 2f), ScreenSpec("desktop", 1280, 900, 1f))

/** A single scripted fixture shared by every frame; only the event batches vary per scenario. */
private val essayPrompt = "Write a 5,000-word essay on how cities adapt to extreme heat."
/**
 * The delivered draft has two "##" sections and is the document text in every scenario's finished
 * run.
 */
private val essayDocument = "# How Cities Learn to Live With Extreme Heat\n\n## Why heat is the quiet disaster\n\nHeat waves kill more people than floods and storms combined, yet they leave no rubble behind. The damage hides in\nhospital admissions, in lost working hours and in the apartments of people who live alone. A city that wants to adapt\nfirst has to see the harm it already carries.\n\n## Shade, water and the street\n\nThe cheapest cooling is the oldest: trees, awnings and water. A street with a full canopy can be several degrees cooler\nthan the bare road one block away, and the difference is felt most by those who walk, wait for buses or work outside."
/**
 * Extends the draft with a third "##" heading and a sentence cut off mid-way, to show a document
 * while it streams. This is why the writing scenario's DOCUMENT_PROGRESS event reports
 * sectionCount = 3.
 */
private val partialDocument = "$essayDocument\n\n## Buildings that keep the heat out\n\nRoofs painted white reflect most of the"

/**
 * A continuing run at 2,604 words at offer with 1,312 new words and one line added; the queued and
 * writing scenarios share it.
 */
private val baseProgress =
    createProgress(2_604, 1_312, 1, GoalState.CONTINUING, emptyList())

/**
 * Each EventGroup's batches become separate fixture runs in order, so "writing" has two runs and
 * the others one. Six scenarios × two themes × two viewports give 24 frames. "offer" carries one
 * status bullet while "offer-ru" carries none, so the two offer cards differ in more than locale.
 */
private val scenarios: List<EventGroup> = listOf(
    // The delivered draft with an offer to continue (the offer card).
    EventGroup(
        "offer", PluralRules.Language.primary,
        listOf(
            createEvents(
                progress = createProgress(1_312, 0, 0, GoalState.OFFERED, listOf("Buildings that keep the heat out")),
                documentText = essayDocument,
            ),
        ),
    ),
    // Queued at position 1.
    EventGroup(
        "queued", PluralRules.Language.primary,
        listOf(createEvents(progress = baseProgress, documentText = essayDocument) + SessionEvent(type = SessionEventType.WORKFLOW_QUEUED, queuePosition = 1)),
    ),
    // Writing: a finished run, then a new run streaming a partial document.
    EventGroup(
        "writing", PluralRules.Language.primary,
        listOf(
            createEvents(progress = baseProgress, documentText = essayDocument),
            listOf(
                SessionEvent(
                    type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                    statusCard = CommandMapper.map(
                        prompt = essayPrompt,
                        progress = baseProgress.copy(newWordCount = 2_604, linesAdded = 2, state = GoalState.UNKNOWN),
                        documentText = essayDocument,
                    ),
                    workflowPrompt = essayPrompt,
                    phase = SessionStateHolder.RunStateLabels.label(),
                    command = Command.Defaults.label(),
                ),
                SessionEvent(
                    type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                    workflowPhase = WorkflowPhase.Names.name,
                    phase = WorkflowPhase.Names.name,
                ),
                SessionEvent(
                    type = SessionEventType.DOCUMENT_PROGRESS,
                    documentText = partialDocument,
                    wordCount = 0,
                    sectionCount = 3,
                    phase = WorkflowPhase.Names.name,
                ),
            ),
        ),
    ),
    // Paused on the allowance.
    EventGroup(
        "paused-allowance", PluralRules.Language.primary,
        listOf(createEvents(progress = createProgress(3_880, 2_604, 2, GoalState.PAUSED_ALLOWANCE, emptyList()), documentText = essayDocument)),
    ),
    // The goal is met.
    EventGroup(
        "met", PluralRules.Language.primary,
        listOf(createEvents(progress = createProgress(4_910, 3_880, 3, GoalState.MET, emptyList()), documentText = essayDocument)),
    ),
    // The offer card in the secondary locale.
    EventGroup(
        "offer-ru", PluralRules.Language.secondary,
        listOf(createEvents(progress = createProgress(1_312, 0, 0, GoalState.OFFERED, emptyList()), documentText = essayDocument)),
    ),
)

/**
 * Targets are fixed at a 5,000-word goal, a 4,000-word offer point and a 6,000-word ceiling; only
 * the counts, state and bullets vary. The counts chain across scenarios: paused has 3,880 at offer
 * after 2,604, and met has 4,910 after 3,880.
 */
private fun createProgress(
    wordsAtOffer: Int,
    newWordCount: Int,
    linesAdded: Int,
    state: GoalState,
    bullets: List<String>,
) = GoalProgress(
    goalWordTarget = 5_000,
    offerWordTarget = 4_000,
    hardCeiling = 6_000,
    wordsAtOffer = wordsAtOffer,
    newWordCount = newWordCount,
    statusBullets = bullets,
    linesAdded = linesAdded,
    state = state,
)

/**
 * Event batch for a finished run: the phase change carrying the prompt, the delivered [documentText], and the
 * completion with [progress], which offers `goal_open` when the goal state offers to continue.
 */
private fun createEvents(
    progress: GoalProgress,
    documentText: String,
): List<SessionEvent> {
    // Always three events in this order: the phase change carrying the prompt, the delivered
    // document, then completion. offerActionLabel is "goal_open" only when
    // progress.state.offersToContinue is true; otherwise takeIf yields null and no action label is
    // sent.
    return listOf(
        SessionEvent(
            type = SessionEventType.WORKFLOW_PHASE_CHANGED,
            statusCard = essayPrompt,
            workflowPrompt = essayPrompt,
            phase = SessionStateHolder.RunStateLabels.label(),
            command = Command.Defaults.label(),
        ),
        SessionEvent(type = SessionEventType.DOCUMENT_DELIVERED, documentText = documentText, phase = WorkflowPhase.Names.name),
        SessionEvent(
            type = SessionEventType.WORKFLOW_COMPLETE,
            phase = WorkflowPhase.Complete.name,
            offerActionLabel = "goal_open".takeIf { progress.state.offersToContinue },
            goalProgress = progress,
        ),
    )
}

/**
 * Passed as onBack, because no navigation exists while rendering offscreen.
 */
private fun noOp() {}

/**
 * Renders every (scenario × theme × viewport) combination to PNG in [outDir], one frame each, and returns the number
 * of frames that failed.
 */
fun renderScreens(outDir: File): Int {
    // java.util.prefs reads this property only when it first creates its factory. Setting it
    // before anything else runs means preference access in this process resolves to
    // MemoryPreferencesFactory.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // Copies the current settings with a blue accent, so every frame shares one accent colour.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = AccentColor.Blue))
    outDir.mkdirs()

    // The flavor spec and a payload at version 1.0.0 are built once and reused by every frame.
    val flavorSpec = RootFactory.getFlavorSpec()
    val flavorSpecPayload = FlavorSpecPayload(SemVer("1.0.0"))

    // frame counts every attempted frame, failed ones included. That keeps the file-name prefixes
    // stable, and frame − failures is the number written.
    var frame = 0
    var failures = 0

    scenarios.forEach { scenario ->
        for (dark in listOf(false, true)) {
            viewports.forEach { v ->
                frame++
                val idx = String.format("%02d", frame)
                val theme = if (dark) "dark" else "light"
                // The viewport loop is innermost, so frame 1 is "01-offer-light-phone.png", frame
                // 2 is "01"'s desktop twin "02-offer-light-desktop.png", and frame 3 is
                // "03-offer-dark-phone.png".
                val out = File(outDir, "$idx-${scenario.name}-$theme-${v.screenId}.png")

                // Each frame has its own try, so one bad frame is logged and skipped instead of
                // stopping the run.
                try {
                    // The language is set before the resolver is built for this frame, because
                    // "offer-ru" switches to the secondary locale.
                    LanguageSettings.setLanguage(scenario.locale)
                    val stringResolver = resolver(flavorSpecPayload.copyBundle)

                    // The fixture id combines the prefix and scenario name, for example
                    // "goal-loop-queued".
                    val fixture = StoreFixture(
                        "$goalLoopId-${scenario.name}",
                        essayPrompt,
                        runs = scenario.batches.map { events -> StoreFixtureRun(events) },
                    )

                    val commands = defaultCommands()
                    // first throws NoSuchElementException when no command is marked default; the
                    // outer catch then records the frame as failed.
                    val defaultCommand = commands.first { command -> command.isDefault }
                    val state = StoreShotState(fixture, stringResolver, commands, defaultCommand.name)

                    // The same dispatcher instance goes to the scene as its coroutine context and
                    // to the renderer below.
                    val d = QueueDispatcher()
                    // For the phone, width is (375 × 2f).toInt() = 750.
                    val scene =
                        ImageComposeScene(
                            width = (v.widthDp * v.density).toInt(),
                            height = (v.heightDp * v.density).toInt(),
                            density = Density(v.density),
                            layoutDirection = LayoutDirection.Ltr,
                            coroutineContext = d,
                        ) {
                            ScreenshotContent(flavorSpec, flavorSpecPayload, scenario, stringResolver, dark, state)
                        }

                    // The finally block closes the scene even when rendering or writing the PNG
                    // throws. The exception still reaches the outer catch and counts as a failure.
                    try {
                        val r = StoreShotRenderer2(scene, d)
                        // Frames are advanced before capture so the captured frame comes after the
                        // advanced ones rather than from the first composition.
                        r.advanceFrames()

                        r.renderFrame().writePNG(out)
                    } finally {
                        scene.close()
                    }

                    println("[renderScreens] $out")
                } catch (t: Throwable) {
                    // Catching Throwable means errors, not only exceptions, count as a failed
                    // frame instead of aborting the loop.
                    failures++
                    System.err.println("[renderScreens] ${out.name}: FAILED ${t::class.java.kotlin.simpleName}: ${t.message}")
                    t.printStackTrace()
                }
            }
        }
    }

    // With 24 frames and one failure, this prints "23 written, 1 failed".
    println("[renderScreens] goal loop review: ${frame - failures} written, $failures failed → ${outDir.absolutePath}")

    // Zero means every frame was written.
    return failures
}

@Composable
private fun GoalLoopContent(state: StoreShotState) {
    SessionDetailScreen(state, onBack = ::noOp)
}

/** Provides `false` for [ForcedFlagLocal] around the screen. */
@Composable
private fun withLocalOverride(state: StoreShotState) {
    CompositionLocalProvider(
        ForcedFlagLocal provides false,
    ) { GoalLoopContent(state) }
}

/** Scene content: the store-shot providers around the session screen. */
@Composable
private fun ScreenshotContent(
    flavorSpec: ClientFlavorSpec,
    flavorSpecPayload: FlavorSpecPayload,
    scenario: EventGroup,
    stringResolver: StringResolver,
    dark: Boolean,
    state: StoreShotState,
) {
    // The providers get the scenario's locale and the same resolver as the state, with
    // left-to-right layout matching the scene's layoutDirection.
    StoreShotProviders(
        flavorSpec,
        flavorSpecPayload,
        scenario.locale,
        LayoutDirection.Ltr,
        stringResolver,
        dark,
    ) {
        withLocalOverride(state)
    }
}
