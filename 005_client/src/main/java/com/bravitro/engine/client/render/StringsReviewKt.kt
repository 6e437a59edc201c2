package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.billing.purchase.FailureReason
import com.bravitro.engine.client.billing.purchase.PaywallPurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseProblem
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.RecoveryAction
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.nav.LocalIsDualPane
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.LocalPurchaseManager
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.screens.ComposerPresentation
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.QuizOverlay
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.QuizWaitingEntry
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.screens.englishQuestions
import com.bravitro.engine.client.screens.russianQuestions
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.core.state.WorkflowPhase
import com.russhwolf.settings.Settings

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

const val REVIEW_ID: String = "strings-review"

/** System property naming where the frames are written. */
const val FRAMES_DIR_PROPERTY: String = "renderFramesDir"

/** The phone device most review frames are shot at. */
internal val PHONE_SPEC = StoreShotSpec("phone", 375, 812, 2.0f)

private val DESKTOP_SPEC = StoreShotSpec("desktop", 1280, 900, 1.0f)

/** Frame counts scenes are advanced by. */
private const val FPS_DEFAULT: Int = 60
private const val FPS_WRITING: Int = 24
private const val FPS_SLOW: Int = 30

/** Poll interval and poll limit while waiting for the sign-in form. */
private const val WAIT_MS: Long = 50
private const val MAX_WAIT_FRAMES: Int = 100

private const val COMPOSER_FRAME: String = "01-composer"
private const val RESEARCH_FRAME: String = "07-research"
private const val SESSION_FILE: String = "session.json"

private val CHOOSING_PURCHASE_STATE = PurchaseState.Choosing(sampleProduct(), sampleProduct().defaultProductId)

/** Every state the review renders, in every interface language. */
private val STRINGS_STATES: List<StringsScreenSpec> = listOf(
    StringsScreenSpec(
        1, "sign-up", TextScope.INTERFACE,
        onDocument = afterSignInLaunch("engine.sign_in.mode_toggle"),
        contentBuilder = ::signIn,
    ),
    StringsScreenSpec(
        2, "sign-in", TextScope.INTERFACE,
        onDocument = afterSignInLaunch(),
        contentBuilder = ::signIn,
    ),
    StringsScreenSpec(
        3, "chats-empty", TextScope.INTERFACE,
        contentBuilder = { chatList(it, emptyList()) },
    ),
    StringsScreenSpec(
        4, "chats-rows", TextScope.RECORDED,
        contentBuilder = { session ->
            session.recordings?.summaries?.takeIf { it.isNotEmpty() }?.let { chatList(session, it) }
        },
    ),
    StringsScreenSpec(
        5, "composer-commands", TextScope.RECORDED,
        onShown = { AppSettings.setCommandsEnabled(true) },
        onHidden = { AppSettings.setCommandsEnabled(false) },
        onDocument = { it.clickTag("engine.session_detail.command_selector") },
        contentBuilder = { session -> session.recordings?.composerFixture?.let { chatScreen(it, session) } },
    ),
    StringsScreenSpec(
        6, "composer-speed", TextScope.RECORDED,
        onShown = { AppSettings.setWorkflowPicker(true) },
        onHidden = { AppSettings.setWorkflowPicker(false) },
        contentBuilder = { session ->
            session.recordings?.composerFixture?.let { fixture ->
                // The effort whose label is longest in this language.
                chatScreen(fixture, session) { bundle ->
                    EffortLevel.entries.maxBy { labelFor(it, bundle).length }
                }
            }
        },
    ),
    StringsScreenSpec(
        7, "run-searching", TextScope.RECORDED,
        fps = FPS_WRITING,
        contentBuilder = { session ->
            session.recordings?.let { recordings ->
                (recordings.transformLatestRun(::withSourcesUpToDelivery) ?: recordings.transformLatestRun(::withLinkSources))
                    ?.let { chatScreen(it, session) }
            }
        },
    ),
    StringsScreenSpec(
        8, "question-two-answers", TextScope.SAMPLE_QUESTIONS,
        contentBuilder = questionSheet("amount"),
    ),
    StringsScreenSpec(
        9, "question-four-answers", TextScope.SAMPLE_QUESTIONS,
        contentBuilder = questionSheet("length"),
    ),
    StringsScreenSpec(
        10, "question-waiting", TextScope.SAMPLE_QUESTIONS,
        contentBuilder = { session ->
            val quiz = quizState("tone", session.language)
            StringsScreen {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    QuizWaitingEntry(quiz, {}, Modifier.padding(LocalSpacing.current.medium))
                }
            }
        },
    ),
    StringsScreenSpec(
        11, "document-writing", TextScope.RECORDED,
        fps = FPS_WRITING,
        onDocument = ::openLiveDocument,
        contentBuilder = { session ->
            session.recordings?.transformLatestRun(::withDocumentProgress)?.let { chatScreen(it, session) }
        },
    ),
    StringsScreenSpec(
        12, "document-checking", TextScope.RECORDED,
        fps = FPS_WRITING,
        onDocument = ::openLiveDocument,
        contentBuilder = { session ->
            session.recordings?.transformLatestRun(::throughDelivery)?.let { chatScreen(it, session) }
        },
    ),
    StringsScreenSpec(
        13, "document-finished", TextScope.RECORDED,
        contentBuilder = { session -> session.recordings?.deliveredFixture?.let { chatScreen(it, session) } },
    ),
    StringsScreenSpec(
        14, "paywall", TextScope.SAMPLE_OFFER,
        contentBuilder = paywall { CHOOSING_PURCHASE_STATE },
    ),
    StringsScreenSpec(
        15, "paywall", TextScope.SAMPLE_OFFER, DESKTOP_SPEC,
        contentBuilder = paywall { CHOOSING_PURCHASE_STATE },
    ),
    StringsScreenSpec(
        16, "purchase-error", TextScope.SAMPLE_OFFER,
        contentBuilder = paywall { bundle ->
            PurchaseState.Failed(
                PurchaseProblem(
                    FailureReason.STORE_UNREACHABLE,
                    bundle.resolve(UiString.PURCHASE_STORE_NO_RESPONSE),
                    RecoveryAction.RETRY,
                ),
                sampleProduct(),
                sampleProduct().defaultProductId,
            )
        },
    ),
    StringsScreenSpec(
        17, "settings", TextScope.INTERFACE,
        contentBuilder = settings(Screen.MAIN),
    ),
    StringsScreenSpec(
        18, "profile", TextScope.INTERFACE,
        contentBuilder = settings(Screen.PROFILE),
    ),
    StringsScreenSpec(
        19, "privacy", TextScope.INTERFACE,
        contentBuilder = { StringsScreen { PrivacyScreen(onBack = {}) } },
    ),
)

/** The chat screen showing one store fixture, with its default command chosen. */
private fun chatScreen(
    fixture: StoreFixture,
    session: StoreShotSession,
    effortFor: (StringResolver) -> EffortLevel? = { null },
): StringsScreen {
    val commands = fixture.commands ?: defaultCommands()
    val state = FixtureStepState(
        fixture,
        session.bundle,
        commands,
        commands.first { it.isDefault }.name,
        effort = effortFor(session.bundle),
    )
    return StringsScreen {
        CompositionLocalProvider(
            LocalIsDualPane provides false,
            LocalPurchaseManager provides ComponentFactory.defaultBillingConfig,
        ) {
            SessionDetailScreen(state.session.viewModel, state.session.command, onBack = {})
        }
    }
}

/** Waits until the sign-in form has left its launch state, then clicks [tags]. */
private fun afterSignInLaunch(vararg tags: String): (CaptureRenderer) -> Unit = { driver ->
    var polls = 0
    while (driver.boundsOfTag("engine.sign_in.email") == null) {
        check(polls++ < MAX_WAIT_FRAMES) { "sign-in never left its launch state" }
        Thread.sleep(WAIT_MS)
        driver.settle(10)
    }
    for (tag in tags) {
        driver.clickTag(tag)
    }
}

private fun chatList(session: StoreShotSession, summaries: List<SessionSummary>) =
    StringsScreen {
        ChatIndexPane(
            ChatListState.ReadyState("strings-review", summaries),
            null,
            {},
            onRetry = {},
            onNewChat = {},
            onRenameChat = { _, _ -> },
            onDeleteChat = {},
        )
    }

/** A question sheet with [questionId] first among the language's sample questions. */
private fun quizState(questionId: String, language: Language): QuizOverlayState {
    val twoTiered = language == Language.RUSSIAN
    return QuizOverlayState(
        phaseId = WorkflowPhase.Clarifying.name,
        questions = (if (twoTiered) russianQuestions else englishQuestions)
            .sortedByDescending { it.id == questionId },
        languageTag = language.code.takeIf { twoTiered },
    )
}

private fun questionSheet(questionId: String): (StoreShotSession) -> StringsScreen = { session ->
    val quiz = quizState(questionId, session.language)
    StringsScreen {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            QuizOverlay(
                quiz,
                onAnswerChange = { _, _ -> },
                onAnswersChange = {},
                modifier = Modifier.fillMaxSize(),
                onClose = {},
                presentation = ComposerPresentation.Sheet,
            )
        }
    }
}

private fun paywall(state: (StringResolver) -> PurchaseState): (StoreShotSession) -> StringsScreen = { session ->
    val purchaseState = state(session.bundle)
    StringsScreen {
        renderPurchaseScreen(
            purchaseState.toRequest(),
            PaywallPurchaseController(ComponentFactory.defaultBillingConfig.createFlow(session.scope, session.bundle), purchaseState),
            true,
            null,
            null,
            footer = {},
        )
    }
}

private fun settings(destination: Screen): (StoreShotSession) -> StringsScreen = { session ->
    val model = ComponentFactory.createScreen(
        session.bundle,
        CoroutineScope(session.scope.coroutineContext + session.dispatcher),
        ComponentFactory.readerAccount.copy(account = sampleUser()),
        destination,
    )
    StringsScreen {
        SettingsContent(model, {}, ComponentFactory.flagsEnabled, true)
    }
}

/**
 * Renders every review state in every interface language into [outDir] and,
 * unless the `renderFrames` property narrows the run to matching frames,
 * writes INDEX.md and CHECKS.md. Returns the number of frames that failed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderStringsReview(outDir: File): Int {
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))
    outDir.mkdirs()

    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    val spec = DesktopFlavor.load()
    val fixturesDir = listOf(".", "..")
        .map { File(it, "codegen-app/flavors/${spec.id}/store/fixtures") }
        .firstOrNull { it.isDirectory }

    val shotsOnly = System.getProperty("renderFrames")
        ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }

    val inputs = mutableListOf<RenderInput>()
    var failed = 0
    for (language in Language.entries) {
        val recordings = fixturesDir?.let { SessionDirectory.create(language, it) }
        val checker = StringLinter(language)

        for (state in STRINGS_STATES) {
            val fileName = "${language.code}/%02d-%s-%s.png".format(state.index, state.frameLabel, state.theme.id)
            if (shotsOnly != null && shotsOnly.none { fileName.contains(it) }) continue

            val file = File(outDir, fileName)
            file.parentFile.mkdirs()
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            runCatching {
                SettingsStore("engine", Settings()).remove("sign_in.age_confirmed")
                LanguageSettings.setLanguage(language)
                state.onShown()
                val bundle = resolver(payload.copyBundle, language)
                val dispatcher = QueueDispatcher()
                val screen = state.contentBuilder(StoreShotSession(language, bundle, dispatcher, scope, recordings))
                if (screen == null) {
                    file.delete()
                    inputs += RenderInput(
                        language,
                        state,
                        fileName,
                        emptyList(),
                        "the language's store recordings do not hold this state",
                    )
                    println("[renderScreens] $fileName: skipped, no recording holds this state")
                } else {
                    val direction = if (language == Language.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
                    val device = state.theme
                    val scene = ImageComposeScene(
                        (device.widthDp * device.density).toInt(),
                        (device.heightDp * device.density).toInt(),
                        Density(device.density),
                        direction,
                        dispatcher,
                    ) {
                        StoreShotProviders(spec, payload, language, direction, bundle, false) {
                            screen.content()
                        }
                    }
                    try {
                        val driver = CaptureRenderer(scene, dispatcher)
                        driver.settle(state.fps)
                        state.onDocument(driver)
                        driver.settle(FPS_SLOW)
                        PngWriter.write(driver.capture(), file)
                        inputs += RenderInput(language, state, fileName, checker.findIssues(driver.drawnTexts(), state))
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${file.path}")
                }
            }.exceptionOrNull()?.let { error ->
                failed++
                // A failed frame leaves no stale image behind.
                file.delete()
                inputs += RenderInput(
                    language,
                    state,
                    fileName,
                    emptyList(),
                    "failed to render: ${error::class.simpleName}: ${error.message}",
                )
                System.err.println("[renderScreens] $fileName: FAILED ${error::class.simpleName}: ${error.message}")
                error.printStackTrace()
            }
            runCatching { state.onHidden() }
            scope.cancel()
        }
    }
    LanguageSettings.setLanguage(Language.ENGLISH)
    if (shotsOnly == null) {
        File(outDir, "INDEX.md").writeText(indexMarkdown(inputs))
        File(outDir, "CHECKS.md").writeText(checksMarkdown(inputs))
    } else {
        // Targeted runs print their reports instead of rewriting the indices.
        inputs.filter { it.issues.isNotEmpty() }.forEach { input ->
            input.issues.forEach {
                println(
                    "[renderScreens] ${input.text}: " +
                        (if (it.catalogValue) "catalog value " else "") + it.what,
                )
            }
        }
    }

    val written = inputs.count { it.hint == null }
    val notRendered = inputs.count { it.hint != null }
    println(
        "[renderScreens] strings review: $written written, ${notRendered - failed} skipped, $failed failed \u2192 " +
            outDir.absolutePath,
    )
    return failed
}

private fun indexMarkdown(inputs: List<RenderInput>) = buildString {
    appendLine("# First-session screens in every interface language")
    appendLine()
    appendLine("Written by `./gradlew :client-engine:renderScreens -PscreenId=strings-review`; do not edit. Phone 375\u00d7812 pt at 2\u00d7, desktop")
    appendLine("1280\u00d7900 pt, light theme; Arabic is laid out right to left. A state has the same number in every language.")
    appendLine("State 05 shows the workflow picker as with its Settings switch on. State 07, for a language whose chats were recorded")
    appendLine("before runs reported their sites, shows one report naming the sites the recorded document links.")
    appendLine()
    appendLine("| No. | State | Device | Not the interface's own text |")
    appendLine("|---|---|---|---|")
    STRINGS_STATES.forEach {
        appendLine(
            "| %02d | ${it.frameLabel} | ${it.theme.id} | ${it.device.note} |".format(it.index),
        )
    }
    inputs.groupBy { it.locale }.forEach { (language, rows) ->
        appendLine()
        appendLine("## ${language.code}")
        appendLine()
        rows.forEach {
            appendLine(
                if (it.hint == null) "- `${it.text}`"
                else "- `${it.text}` \u2014 not rendered: ${it.hint}",
            )
        }
    }
}

private fun checksMarkdown(inputs: List<RenderInput>) = buildString {
    appendLine("# First-session screens: what the layout reports")
    appendLine()
    appendLine("Written by `./gradlew :client-engine:renderScreens -PscreenId=strings-review` from each frame's drawn texts; do not edit.")
    appendLine("A cut text ended in an ellipsis or a clipped line; a button label on several lines did not fit one;")
    appendLine("a broken word did not fit its line; English left is an English catalog")
    appendLine("value on a screen whose language translates every key that has it; Latin only is read on interface-only screens of")
    appendLine("languages not written in Latin. **Catalog value** marks a text that is a value of the language's catalog as written:")
    appendLine("the interface's own words. The rest is recorded content (a chat's title cut to its row) or a template filled in.")
    appendLine()
    appendLine("| Language | Frames | Frames with a report | Reports | Of catalog values |")
    appendLine("|---|---:|---:|---:|---:|")
    val byLanguage = inputs.groupBy { it.locale }
    byLanguage.forEach { (language, rows) ->
        val issues = rows.flatMap { it.issues }
        appendLine(
            "| ${language.code} | ${rows.count { it.hint == null }} | ${rows.count { it.issues.isNotEmpty() }} | " +
                "${issues.size} | ${issues.count { it.catalogValue }} |",
        )
    }
    byLanguage.forEach { (language, rows) ->
        val reported = rows.filter { it.issues.isNotEmpty() }
        if (reported.isNotEmpty()) {
            appendLine()
            appendLine("## ${language.code}")
            reported.forEach { row ->
                appendLine()
                appendLine("`${row.text}`")
                row.issues.forEach {
                    appendLine(if (it.catalogValue) "- **Catalog value** ${it.what}" else "- ${it.what}")
                }
            }
        }
    }
}
