/*
 * Renders the session detail screen at three moments of a coder session into PNG files, once in
 * light and once in dark. renderCoderCompletionReview does the global setup once, then loops over
 * steps. For each image it builds a FixtureStepState whose stateTransform lays shared fields over
 * the seeded state and then applies the step's transform. An ImageComposeScene composes
 * renderScene, then provideLocals, then renderPanel. A CaptureRenderer settles and captures the
 * scene, and PngWriter writes the file. A failure in one image is counted and logged, the loop
 * goes on, and the failure count is returned.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.nav.LocalIsDualPane
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.screens.ArtifactStorageStatus
import com.bravitro.engine.client.screens.LoadState
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.SessionDetailUiState
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.core.state.WorkflowPhase
import kotlinx.collections.immutable.toImmutableList
import java.io.File

private const val reviewId = "coder-completion-review"

/**
 * The task prompt of the reviewed session.
 */
private const val prompt = "Add a dark mode switch to the settings screen of my notes app and remember the choice."

/**
 * An example spec for [prompt].
 */
private const val specXml = "<spec><overview problem=\"The app has no dark theme and ignores the system setting.\"/><requirement id=\"R1\" description=\"A switch in Settings turns dark mode on and off.\"/><requirement id=\"R2\" description=\"The choice survives a restart.\"/><requirement id=\"R3\" description=\"Off by default: the app follows the system theme until the switch is used.\"/></spec>"

/**
 * An example plan for the spec above.
 */
private const val planXml = "<plan><task id=\"T1\" name=\"Theme state and its stored preference\" priority=\"P0\" estimatedMinutes=\"20\"/><task id=\"T2\" name=\"Settings switch bound to the preference\" priority=\"P0\" estimatedMinutes=\"15\"/><task id=\"T3\" name=\"Dark colour scheme for every screen\" priority=\"P1\" estimatedMinutes=\"30\"/></plan>"

/**
 * An example research synthesis.
 */
private const val synthesisMarkdown = "# Synthesis\n\nBoth libraries draw a dark theme from the platform's own setting. The first stores the choice itself; the second leaves storage to the app, which fits a notes app that already keeps its settings in one file.\n\n- Follow the system theme by default.\n- Store an explicit choice beside the other settings.\n"

/**
 * The review moments rendered, in order: the plan ready but not built, the
 * finished build with its score, and a research-only completion with its
 * synthesis.
 */
private val steps: List<ReviewStep> = listOf(
    ReviewStep("plan-not-built") { it.planNotBuilt() },
    ReviewStep("built") { it.built() },
    ReviewStep("research-summary") { it.researchSummary() },
)

/**
 * Fields not named here, such as isComplete and evaluateScore, keep whatever the seeded state
 * holds, so this moment shows the artifacts without a finished build.
 */
private fun SessionDetailUiState.planNotBuilt(): SessionDetailUiState = copy(
    currentPhase = WorkflowPhase.Plan.name,
    finalResult = "The specification and the plan are ready.",
    artifacts = SessionArtifactsResponse(
        type = "plan",
        specContent = specXml,
        planContent = planXml,
    ),
    generatedFiles = listOf("spec.xml", "plan.xml").toImmutableList(),
    artifactStorageStatus = ArtifactStorageStatus.SavedToProject,
    savedArtifactPath = "~/Projects/notes/plan.xml",
)

/**
 * Unlike the plan moment, this sets isComplete and a score with its verdict, and uses
 * SyncedToProject with a path to the project folder rather than to one file.
 */
private fun SessionDetailUiState.built(): SessionDetailUiState = copy(
    currentPhase = WorkflowPhase.Implement.name,
    finalResult = "Dark mode is in: a switch in Settings, the choice stored with the other settings, and a dark scheme on every screen. The build passes.",
    evaluateScore = 8.5,
    evaluateVerdict = "Meets the specification; the first launch after an update was not checked.",
    generatedFiles = listOf(
        "src/settings/SettingsScreen.kt",
        "src/theme/Theme.kt",
        "src/settings/Preferences.kt",
    ).toImmutableList(),
    artifacts = SessionArtifactsResponse(
        type = "plan",
        specContent = specXml,
        planContent = planXml,
    ),
    isComplete = true,
    artifactStorageStatus = ArtifactStorageStatus.SyncedToProject,
    savedArtifactPath = "~/Projects/notes",
)

/**
 * This is a research-only completion, with completed set to true. The bundle holds only the
 * synthesis markdown, with no spec or plan.
 */
private fun SessionDetailUiState.researchSummary(): SessionDetailUiState = copy(
    currentPhase = WorkflowPhase.Synthesis.name,
    artifacts = SessionArtifactsResponse(
        type = "synthesis",
        synthesisContent = synthesisMarkdown,
    ),
    generatedFiles = listOf("synthesis.md").toImmutableList(),
    isComplete = true,
    artifactStorageStatus = ArtifactStorageStatus.SavedToProject,
    savedArtifactPath = "~/Projects/notes/synthesis.md",
)

/**
 * Renders each review moment in light and dark into [outputDir]. Returns the
 * number of images that failed to render (0 = all written).
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderCoderCompletionReview(outputDir: File): Int {
    // java.util.prefs reads this property when Preferences is first used, so it is set before
    // anything else in the run can touch preferences; once the factory exists, a later change has
    // no effect in the same JVM.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // Pin the accent so the output does not depend on stored settings.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))
    // Created before the loop so every output file has a parent directory; a directory that
    // already exists is left as it is.
    outputDir.mkdirs()
    // One payload is shared by every image and by the string resolver built below.
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    LanguageSettings.setLanguage(Language.ENGLISH)
    // Built once and passed both to each fixture and to StoreShotProviders, so the state text and
    // the UI text come from the same English bundle.
    val stringResolver = resolver(payload.copyBundle, Language.ENGLISH)

    // Counts attempts across steps and appearances, 1 to 6, and becomes the file prefix: built in
    // dark is the fourth attempt, giving "04-built-dark.png".
    var index = 0
    var failures = 0
    for (step in steps) {
        // Light comes first, so odd numbers are light images and even numbers are dark.
        for (dark in listOf(false, true)) {
            // Incremented before the attempt, so a failed image still uses up its number and later
            // files keep theirs.
            index++
            val outputFile = File(outputDir, "%02d-%s-%s.png".format(index, step.stepName, if (dark) "dark" else "light"))
            // runCatching catches any Throwable, including one thrown while the fixture is built,
            // so one bad image does not stop the rest.
            runCatching {
                // The same instance is the scene's coroutineContext and is handed to
                // CaptureRenderer, so both work on one dispatcher; a new one per image keeps
                // queued work from carrying into the next image.
                val clock = QueueDispatcher()
                // stateTransform lays title, ready loading, connection and prompt over the seeded
                // state before step.transform runs, so the step's fields are applied last.
                // initialPrompt takes the first default command; an empty list would throw here
                // and count as a failure.
                val delegate = FixtureStepState(
                    fixture = StoreFixture(
                        sessionId = "coder-review",
                        requestText = prompt,
                        title = "Dark mode switch",
                    ),
                    stringResolver = stringResolver,
                    // The command list is the app's default registry.
                    commands = defaultCommands(),
                    initialPrompt = defaultCommands().first().name,
                    stateTransform = { seeded ->
                        step.transform(seeded.copy(
                            title = "Dark mode switch",
                            opening = LoadState.READY,
                            isConnected = true,
                            requestText = prompt,
                        ))
                    },
                )

                // 750 by 3000 pixels at density 2 lays out a 375 by 1500 dp screen, left to right.
                val composeScene = ImageComposeScene(
                    width = 750,
                    height = 3000,
                    density = Density(density = 2.0f),
                    layoutDirection = LayoutDirection.Ltr,
                    coroutineContext = clock,
                ) {
                    // Runs inside the scene, so the fixture and appearance chosen for this
                    // iteration are the ones captured.
                    renderScene(payload, stringResolver, dark, delegate)
                }
                // The finally closes the scene even when settling, capturing or writing throws;
                // the error then reaches runCatching.
                try {
                    // Settling comes before capture, so the captured frame follows the renderer's
                    // settle step rather than the first composition.
                    val renderer = CaptureRenderer(composeScene, clock)
                    renderer.settle()
                    val imageBitmap = renderer.capture()
                    PngWriter.write(imageBitmap, outputFile)
                } finally {
                    composeScene.close()
                }
                // Printed only after the write and the close have both finished.
                println("[renderScreens] ${outputFile.path}")
            }.onFailure { error ->
                failures++
                System.err.println("[renderScreens] ${outputFile.name}: FAILED ${error::class.simpleName}: ${error.message}")
                // The stack trace goes to standard error after the one-line summary.
                error.printStackTrace()
            }
        }
    }
    // With 6 attempts and 1 failure, this gives 5 written.
    val succeeded = index - failures
    println("[renderScreens] coder completion review: $succeeded written, $failures failed → ${outputDir.absolutePath}")
    // Zero means every image was written.
    return failures
}

/**
 * The session detail screen for [handle].
 */
@Composable
private fun renderPanel(handle: FixtureStepState) {
    // onBack is a remembered no-op, so the same lambda instance is kept across recompositions.
    SessionDetailScreen(
        viewModel = handle.session.viewModel,
        command = handle.session.command,
        onBack = remember { {} },
    )
}

/**
 * Holds [ForcedFlagLocal] false around the panel.
 */
@Composable
private fun provideLocals(handle: FixtureStepState) {
    // LocalIsDualPane is held false, so the panel renders the same way in every image.
    CompositionLocalProvider(LocalIsDualPane provides false) {
        // The panel composes inside the provider, so it reads false for LocalIsDualPane.
        renderPanel(handle)
    }
}

/**
 * Wraps [provideLocals] in the store-shot providers with the flavor-spec root
 * and the forced light or dark appearance.
 */
@Composable
private fun renderScene(
    payload: FlavorSpecPayload,
    stringResolver: StringResolver,
    dark: Boolean,
    handle: FixtureStepState,
) {
    // DesktopFlavor.load() is called inside the composable, so it runs each time renderScene
    // composes.
    StoreShotProviders(
        flavorSpec = DesktopFlavor.load(),
        payload = payload,
        language = Language.ENGLISH,
        layoutDirection = LayoutDirection.Ltr,
        catalog = stringResolver,
        dark = dark,
    ) {
        // The dual-pane override sits inside these providers, so it is the innermost setting the
        // panel sees.
        provideLocals(handle)
    }
}
