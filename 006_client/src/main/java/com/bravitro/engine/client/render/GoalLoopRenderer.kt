/*
 * Renders a fixed set of goal-loop session scenarios to PNG files for review. Each scenario holds
 * one or more runs; each run is a list of SessionEvents, usually built by runEvents from a
 * GoalProgress made by makeProgress. renderScreens wraps the runs in a StoreFixture and
 * FixtureStepState, composes SessionDetailScreen inside an ImageComposeScene, and writes the
 * captured frame with PngWriter. Every scenario is rendered in light and dark on each viewport,
 * and the images are numbered in that loop order. Process-wide settings are changed before
 * rendering, and a failed image is counted and logged instead of being thrown.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.command.ContinuationText
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.GoalProgress
import com.bravitro.engine.api.workflow.GoalState
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreFixtureRun
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.core.state.RunStateLabel
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File

/**
 * The prompt serves as the rule id and question of each run's opening event and as the fixture's
 * prompt.
 */
private const val ESSAY_PROMPT = "Write a 5,000-word essay on how cities adapt to extreme heat."
/**
 * Every completed run delivers this text, and the "writing" continuation prompt is built from it.
 */
private val ARTICLE_TEXT =
    "# How Cities Learn to Live With Extreme Heat\n\n" +
    "## Why heat is the quiet disaster\n\n" +
    "Heat waves kill more people than floods and storms combined, yet they leave no rubble behind. " +
    "The damage hides in\nhospital admissions, in lost working hours and in the apartments of people " +
    "who live alone. A city that wants to adapt\nfirst has to see the harm it already carries.\n\n" +
    "## Shade, water and the street\n\n" +
    "The cheapest cooling is the oldest: trees, awnings and water. A street with a full canopy can be " +
    "several degrees cooler\nthan the bare road one block away, and the difference is felt most by " +
    "those who walk, wait for buses or work outside."
/**
 * Adds a third heading and a sentence that stops after "the", so the "writing" scenario shows a
 * document still being produced.
 */
private val ARTICLE_PREVIEW = ARTICLE_TEXT +
    "\n\n## Buildings that keep the heat out\n\n" +
    "Roofs painted white reflect most of the"
const val GOAL_LOOP_TAG = "goal-loop"

/**
 * Width and height are scaled to pixels by the scene. For example, the phone renders at 375×2 =
 * 750 by 812×2 = 1624 pixels, and the desktop renders at 1280 by 900.
 */
private val VIEWPORTS = listOf(
    DisplayProfile("phone", 375, 812, 2f),
    DisplayProfile("desktop", 1280, 900, 1f)
)

/**
 * A run that reached 2,604 after 1,312 earlier, with one section, still CONTINUING; it is reused
 * by "queued" and "writing".
 */
private val INITIAL_PROGRESS = makeProgress(2_604, 1_312, 1, GoalState.CONTINUING)

/**
 * Each inner list becomes one StoreFixtureRun, in order. The scheme is applied through AppSettings
 * before strings are built, and the name is used in output file names. Only "offer" passes
 * continue titles.
 */
private val SCENARIOS = listOf(
    EventGroup("offer", Language.ENGLISH, listOf(
        runEvents(makeProgress(1_312, 0, 0, GoalState.OFFERED, listOf("Buildings that keep the heat out"))),
    )),
    EventGroup("queued", Language.ENGLISH, listOf(
        runEvents(INITIAL_PROGRESS) + SessionEvent(
            type = SessionEventType.WORKFLOW_QUEUED,
            queuePosition = 1,
        ),
    )),
    // A finished first run followed by a continuation that is still writing.
    EventGroup("writing", Language.ENGLISH, listOf(
        runEvents(INITIAL_PROGRESS),
        listOf(
            SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                text = ContinuationText.composeContinuation(
                    ESSAY_PROMPT,
                    INITIAL_PROGRESS.copy(deliveredBefore = 2_604, chunk = 2, state = GoalState.UNKNOWN),
                    ARTICLE_TEXT,
                ),
                userText = ESSAY_PROMPT,
                runCommand = ChatCommand.GO.wire,
                workflowPhase = RunStateLabel.NewRun.wire,
            ),
            SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                workflowPhase = WorkflowPhase.Writing.name,
            ),
            SessionEvent(
                type = SessionEventType.DOCUMENT_PROGRESS,
                partial = ARTICLE_PREVIEW,
                tasksCompleted = 0,
                tasksTotal = 3,
                workflowPhase = WorkflowPhase.Writing.name,
            ),
        ),
    )),
    EventGroup("paused-allowance", Language.ENGLISH, listOf(
        runEvents(makeProgress(3_880, 2_604, 2, GoalState.PAUSED_ALLOWANCE)),
    )),
    EventGroup("met", Language.ENGLISH, listOf(
        runEvents(makeProgress(4_910, 3_880, 3, GoalState.MET)),
    )),
    EventGroup("offer-ru", Language.RUSSIAN, listOf(
        runEvents(makeProgress(1_312, 0, 0, GoalState.OFFERED)),
    )),
)

/**
 * Every progress value shares a 5,000 target inside a 4,000–6,000 band. The novel argument is
 * stored as deliveredBefore; for example, makeProgress(3_880, 2_604, 2, PAUSED_ALLOWANCE) is a
 * third step that reached 3,880 after 2,604.
 */
private fun makeProgress(
    produced: Int,
    novel: Int,
    sections: Int,
    state: GoalState,
    continueTitles: List<String> = emptyList()
) = GoalProgress(
    targetWords = 5_000,
    targetMinWords = 4_000,
    targetMaxWords = 6_000,
    deliveredWords = produced,
    deliveredBefore = novel,
    sectionsLeft = continueTitles,
    chunk = sections,
    state = state,
)

/**
 * Builds one completed run: a phase change carrying the prompt, delivery of the document, then
 * completion carrying the goal. Its action is "goal_open" only when the state offers to
 * continue; otherwise it is null.
 */
private fun runEvents(progress: GoalProgress, articleText: String = ARTICLE_TEXT): List<SessionEvent> = listOf(
    SessionEvent(
        type = SessionEventType.WORKFLOW_PHASE_CHANGED,
        text = ESSAY_PROMPT, userText = ESSAY_PROMPT,
        runCommand = ChatCommand.GO.wire,
        workflowPhase = RunStateLabel.NewRun.wire,
    ),
    SessionEvent(
        type = SessionEventType.DOCUMENT_DELIVERED,
        partial = articleText,
        workflowPhase = WorkflowPhase.Writing.name,
    ),
    SessionEvent(
        type = SessionEventType.WORKFLOW_COMPLETE,
        workflowPhase = WorkflowPhase.Complete.name,
        action = if (progress.state.offersToContinue) "goal_open" else null,
        goalProgress = progress,
    ),
)

object GoalLoopRenderer {
@OptIn(ExperimentalComposeUiApi::class)
/**
 * Renders every goal-loop review variant (each scenario in light and dark, on the
 * phone and desktop viewports) into [outDir]. Returns the number of screenshots
 * that failed to render.
 */
fun renderScreens(outDir: File): Int {
    // The property is set first, so the preferences factory is already in place when the
    // appearance settings are saved next.
    System.setProperty("java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name)
    // Forces the Blue palette for every image and keeps the other reading-state fields as they
    // were.
    AppSettings.applySettings(AppSettings.state.value.copy(
        accent = ThemePalette.Blue,
    ))
    // Creates outDir along with any missing parents; a directory that already exists is left as it
    // is.
    outDir.mkdirs()
    // One spec and one payload are shared by all images. The payload sets only the schema version,
    // and its copyBundle feeds resolver(...).
    val sampleSpec = DesktopFlavor.load()
    val sampleSpecPayload = FlavorSpecPayload(
        version = SemVer("1.0.0"),
    )
    // index counts every attempted image, failed ones included, so names stay stable: six
    // scenarios × 2 themes × 2 viewports give 01 to 24, starting with 01-offer-light-phone.
    var index = 0
    var failed = 0
    for (scenario in SCENARIOS) {
        for (dark in listOf(false, true)) {
            for (vp in VIEWPORTS) {
                // The increment comes before formatting, so numbering starts at 01; %02d pads it
                // to two digits.
                index++
                val base = "%02d-%s-%s-%s".format(index, scenario.name, if (dark) "dark" else "light", vp.id)
                val out = File(outDir, "$base.png")
                // Any exception from setup through writing ends only this image; failed grows and
                // the loops go on.
                runCatching {
                    // The scheme is applied per image because scenarios differ in locale, and the
                    // strings are rebuilt afterwards from that state.
                    LanguageSettings.setLanguage(scenario.locale)
                    val strings = resolver(sampleSpecPayload.copyBundle)
                    val fixture = StoreFixture(
                        sessionId = "goal-loop-${scenario.name}",
                        requestText = ESSAY_PROMPT,
                        runs = scenario.batches.map { StoreFixtureRun(it) },
                    )
                    // first throws if no command is marked default, and that is recorded as a
                    // failure of this image.
                    val commands = defaultCommands()
                    val initialCommand = commands.first { it.isDefault }
                    val fixtureState = FixtureStepState(
                        fixture = fixture,
                        stringResolver = strings,
                        commands = commands,
                        initialPrompt = initialCommand.name,
                    )
                    // The same dispatcher is the scene's coroutine context and is handed to
                    // CaptureRenderer, which drives the scene through it.
                    val dispatcher = QueueDispatcher()
                    // Density(scale) lets the layout measure in viewport units while the bitmap
                    // has the scaled pixel size.
                    val scene = ImageComposeScene(
                        width = (vp.widthDp * vp.density).toInt(),
                        height = (vp.heightDp * vp.density).toInt(),
                        density = Density(vp.density),
                        layoutDirection = LayoutDirection.Ltr,
                        coroutineContext = dispatcher,
                    ) {
                        // The flags after dark are all passed as false for every image.
                        StoreShotProviders(sampleSpec, sampleSpecPayload, scenario.locale, LayoutDirection.Ltr, strings, dark, false, false) {
                            reviewWithProviders(fixtureState)
                        }
                    }
                    // finally closes the scene even when rendering or writing throws, and the
                    // exception still reaches runCatching.
                    try {
                        val renderer = CaptureRenderer(scene, dispatcher)
                        renderer.settle()
                        PngWriter.write(renderer.capture(), out)
                    } finally {
                        scene.close()
                    }
                    // Printed only after PngWriter.write has returned.
                    println("[renderScreens] ${out.path}")
                }.onFailure { e ->
                    failed++
                    System.err.println("[renderScreens] ${out.name}: FAILED ${e::class.simpleName}: ${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }
    val total = index
    // The written count is total minus failed, because total includes every attempt.
    println("[renderScreens] goal loop review: ${total - failed} written, $failed failed → ${outDir.absolutePath}")
    return failed
}
}

/**
 * Composes the review with LocalWideLayout set to false.
 */
@Composable
private fun reviewWithProviders(fixtureState: FixtureStepState) {
    CompositionLocalProvider(
        LocalWideLayout provides false,
    ) {
        reviewContent(fixtureState)
    }
}

/**
 * The fixture state's session drives the screen, and the back callback does nothing.
 */
@Composable
private fun reviewContent(fixtureState: FixtureStepState) {
    SessionDetailScreen(
        fixtureState.session.viewModel,
        fixtureState.session.command,
        onBack = {},
    )
}
