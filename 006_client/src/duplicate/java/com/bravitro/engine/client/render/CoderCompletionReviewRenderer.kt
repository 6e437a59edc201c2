/*
 * Renders the session detail screen to PNG files, once in light and once in dark mode, for each
 * review stage in STEPS. Each RenderStep turns one shared starting state, a loaded and completed
 * session, into its own SessionDetails. That state is drawn in an offscreen ImageComposeScene that
 * runs on a CaptureDispatcher. CaptureRenderer waits for the scene to settle and then captures it.
 * Palette, locale and the preferences factory are set once for the whole process before the loop,
 * so every capture uses them. A failed capture is logged and counted, and the function returns the
 * number of failures.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.command.catalog.defaultCommandSet
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.nav.LocalFlagNav
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.ArtifactStorageStatus
import com.bravitro.engine.client.screens.LoadingStatus
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.strings.AppSettings
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.core.state.WorkflowPhase
import java.io.File
import kotlinx.collections.immutable.toImmutableList

/**
 * Used both as the fixture prompt and as the session description, so the two texts match in every
 * capture.
 */
private const val PROMPT =
    "Add a dark mode switch to the settings screen of my notes app and remember the choice."

const val CODER_REVIEW_ID = "coder-completion-review"

/**
 * A spec with an overview and three requirements, shown by the two steps that use the "plan" view.
 */
private const val SPEC_XML =
    "<spec><overview problem=\"The app has no dark theme and ignores the system " +
        "setting.\"/><requirement id=\"R1\" description=\"A switch in Settings turns " +
        "dark mode on and off.\"/><requirement id=\"R2\" description=\"The choice " +
        "survives a restart.\"/><requirement id=\"R3\" description=\"Off by default: the " +
        "app follows the system theme until the switch is used.\"/></spec>"

/**
 * Three tasks that go with SPEC_XML in the "plan" view.
 */
private const val PLAN_XML =
    "<plan><task id=\"T1\" name=\"Theme state and its stored preference\" " +
        "priority=\"P0\" estimatedMinutes=\"20\"/><task id=\"T2\" name=\"Settings switch " +
        "bound to the preference\" priority=\"P0\" estimatedMinutes=\"15\"/>" +
        "<task id=\"T3\" name=\"Dark colour scheme for every screen\" priority=\"P1\" " +
        "estimatedMinutes=\"30\"/></plan>"

/**
 * Used only by the research-summary step, which switches the artifact view to "synthesis".
 */
private const val SYNTHESIS_MD =
    "# Synthesis\n\n" +
        "Both libraries draw a dark theme from the platform's own setting. The first " +
        "stores the choice itself; the second leaves storage to the app, which fits a " +
        "notes app that already keeps its settings in one file.\n\n" +
        "- Follow the system theme by default.\n" +
        "- Store an explicit choice beside the other settings.\n"

/**
 * Returns the number of captures that failed, so zero means all six files, three steps times two
 * modes, were written.
 */
fun renderCoderCompletionReview(outputDir: File): Int {
    // This must come before the first java.util.prefs call, because the JDK reads this property
    // only when it first sets up its preferences factory.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        PreferencesFactoryImpl::class.java.name,
    )
    // Keeps the other appearance values and fixes the palette, so every capture has the same
    // colours.
    AppearanceSettings.applyReading(
        AppearanceSettings.current().value.copy(palette = ThemePalette.Blue),
    )
    // The result is ignored, so a directory that already exists is not an error.
    outputDir.mkdirs()

    // The same payload supplies the copy bundle for the resolver and is passed to
    // StoreShotRenderer.
    val payload = FlavorSpecPayload(specVersion = SemVer("1.0.0"))
    val locale = Language.ENGLISH
    AppSettings.setLocale(locale)
    val resolver = resolver(payload.copyBundle)

    var captures = 0
    var failures = 0
    // Every step is rendered once in light and once in dark mode.
    STEPS.forEach { step ->
        for (dark in listOf(false, true)) {
            // The count goes up before each attempt, so prefixes stay in sequence even after a
            // failure. For example, the first step gives 01 (light) and 02 (dark), and "built" in
            // dark mode becomes "04-built-dark.png".
            captures++
            val outputFile = File(
                outputDir,
                String.format("%02d-%s-%s.png", captures, step.name, if (dark) "dark" else "light"),
            )
            // Any throwable from building state, composing, rendering or writing is caught here,
            // so the remaining captures still run.
            runCatching {
                // A new dispatcher for each capture serves as the scene's coroutine context and is
                // also handed to CaptureRenderer, so the renderer waits on the same queue the
                // scene uses.
                val dispatcher = CaptureDispatcher()
                val fixture = StoreFixture(
                    id = "coder-review",
                    prompt = PROMPT,
                    title = "Dark mode switch",
                )
                // An empty list and the default command set form the fixture's base; its current
                // stateFlow value becomes the starting point.
                val fakeState = FixtureStepState(fixture, resolver, emptyList(), defaultCommandSet())
                // Every step starts from this loaded, completed session and then adds its own
                // artifacts.
                val startState = fakeState.stateFlow.value.copy(
                    loadingStatus = LoadingStatus.READY,
                    title = "Dark mode switch",
                    sessionComplete = true,
                    description = PROMPT,
                )
                // The step's function overlays its artifacts, deliverables, phase and storage
                // fields on the starting state.
                val finalState = step.state(startState)

                val ds = DelegatingReviewScreen(
                    delegate = fakeState,
                    fakeDetails = finalState,
                )

                // A density of 2 gives 375 by 1500 dp, tall enough for the whole detail screen in
                // one image.
                val scene = ImageComposeScene(
                    width = 750,
                    height = 3000,
                    density = Density(2f),
                    layoutDirection = LayoutDirection.Ltr,
                    coroutineContext = dispatcher,
                ) {
                    StoreShotRenderer(
                        appearance = ComponentFactory.create(),
                        payload = payload,
                        locale = locale,
                        layoutDirection = LayoutDirection.Ltr,
                        resolver = resolver,
                        isDark = dark,
                    ) {
                        CompositionLocalProvider(LocalFlagNav provides false) {
                            // The second callback is remembered, so the screen gets the same no-op
                            // lambda on every recomposition.
                            SessionDetailScreen(
                                ds,
                                {},
                                remember { {} },
                            )
                        }
                    }
                }
                // The finally block closes the scene even when rendering or writing throws, and
                // the error still reaches runCatching.
                try {
                    val renderer = CaptureRenderer(scene, dispatcher)
                    // The frame must settle before capture, or the PNG could show an unfinished
                    // layout.
                    renderer.waitAndRender()
                    writePng(renderer.capture(), outputFile)
                } finally {
                    scene.close()
                }
                // This line prints only after the PNG has been written.
                println("[renderScreens] ${outputFile.path}")
            }.onFailure { e ->
                failures++
                System.err.println(
                    "[renderScreens] ${outputFile.name}: FAILED " +
                        "${e::class.simpleName}: ${e.message}",
                )
                e.printStackTrace()
            }
        }
    }
    // The written count is attempts minus failures; six attempts with one failure print "5
    // written, 1 failed".
    println(
        "[renderScreens] coder completion review: " +
            "${captures - failures} written, $failures failed → ${outputDir.absolutePath}",
    )
    return failures
}

/**
 * List order sets the file-name prefixes. Only "built" sets buildPassed, qualityScore and
 * reviewVerdict.
 */
private val STEPS: List<RenderStep> = listOf(
    RenderStep("plan-not-built") { state ->
        state.copy(
            specArtifactResponse = SessionArtifactsResponse(
                view = "plan",
                specXml = SPEC_XML,
                plan = PLAN_XML,
            ),
            deliverables = listOf("spec.xml", "plan.xml").toImmutableList(),
            reviewBootstrapPhase = WorkflowPhase.CoderPlan.name,
            storageStatus = ArtifactStorageStatus.SavedToProject,
            storagePath = "~/Projects/notes/plan.xml",
            resultSummary = "The specification and the plan are ready.",
        )
    },
    RenderStep("built") { state ->
        state.copy(
            specArtifactResponse = SessionArtifactsResponse(
                view = "plan",
                specXml = SPEC_XML,
                plan = PLAN_XML,
            ),
            deliverables = listOf(
                "src/settings/SettingsScreen.kt",
                "src/theme/Theme.kt",
                "src/settings/Preferences.kt",
            ).toImmutableList(),
            reviewBootstrapPhase = WorkflowPhase.CoderReview.name,
            buildPassed = true,
            storageStatus = ArtifactStorageStatus.SyncedToProject,
            storagePath = "~/Projects/notes",
            resultSummary = "Dark mode is in: a switch in Settings, the choice stored " +
                "with the other settings, and a dark scheme on every screen. " +
                "The build passes.",
            qualityScore = 8.5,
            reviewVerdict = "Meets the specification; the first launch after an update " +
                "was not checked.",
        )
    },
    RenderStep("research-summary") { state ->
        state.copy(
            specArtifactResponse = SessionArtifactsResponse(
                view = "synthesis",
                synthesisMarkdown = SYNTHESIS_MD,
            ),
            deliverables = listOf("synthesis.md").toImmutableList(),
            reviewBootstrapPhase = WorkflowPhase.Synthesize.name,
            storageStatus = ArtifactStorageStatus.SavedToProject,
            storagePath = "~/Projects/notes/synthesis.md",
        )
    },
)
