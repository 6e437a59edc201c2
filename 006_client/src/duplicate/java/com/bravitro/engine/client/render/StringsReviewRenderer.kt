package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.common.Urls
import com.bravitro.engine.api.locale.InterfaceLanguage
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalProductProperties
import com.bravitro.engine.client.PrefixedSettings
import com.bravitro.engine.client.auth.SignInState
import com.bravitro.engine.client.billing.purchase.PurchaseDetails
import com.bravitro.engine.client.billing.purchase.PurchaseIssue
import com.bravitro.engine.client.billing.purchase.PurchaseRecoveryAction
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.i18n.ActiveLanguage
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.i18n.effortLabel
import com.bravitro.engine.client.i18n.stringsFor
import com.bravitro.engine.client.nav.LocalShowNavigation
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureDispatcher
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.PreferencesFactoryImpl
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotFrame
import com.bravitro.engine.client.render.storeshots.StringsCommandSelector
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.writePng
import com.bravitro.engine.client.screens.ChatScreen
import com.bravitro.engine.client.screens.LocalChatScreenConfig
import com.bravitro.engine.client.screens.PaywallSheet
import com.bravitro.engine.client.screens.PrivacyScreen
import com.bravitro.engine.client.screens.QuizOverlayState
import com.bravitro.engine.client.screens.QuizPendingCard
import com.bravitro.engine.client.screens.QuizPresentation
import com.bravitro.engine.client.screens.QuizSheet
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.client.screens.chats.ChatListScreen
import com.bravitro.engine.client.screens.chats.ChatListState
import com.bravitro.engine.client.screens.onboarding.OnboardingPage
import com.bravitro.engine.client.screens.primarySampleQuestions
import com.bravitro.engine.client.screens.sampleQuestions
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsSections
import com.bravitro.engine.client.theme.AppearanceSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.core.state.WorkflowPhase
import com.russhwolf.settings.Settings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/*
 * Renders the first-session screens once per interface language, on a phone viewport and on a
 * desktop viewport, and writes an index and a layout report beside the frames so the set can be
 * reviewed language by language.
 */

const val STRINGS_REVIEW_SCREEN_ID = "strings-review"

const val RENDER_FRAMES_DIR_PROPERTY = "renderFramesDir"

/** The phone viewport: 375×812 pt at 2× pixels. */
private val phoneDevice = ScreenSpec("phone", 375, 812, 2f)

private val desktopDevice = ScreenSpec("desktop", 1280, 900, 1f)

private const val frameRate = 60

/** The most sites a report built from a recorded document names. */
private const val maxSources = 24

/** Frames advanced after a state's interaction, before the frame is captured. */
private const val settleFrames = 30

private const val pollIntervalMillis = 50L

private const val maxPollAttempts = 100

/** The fraction of the finished document a progress event carries — part-way through writing. */
private const val previewFraction = 0.4

private const val composerStateId = "01-composer"

private const val researchStateId = "07-research"

private const val sessionFileName = "session.json"

private val linkPattern = Regex("https?://[^\\s)\\]>\"]+")

/** The sample catalog's monthly plan, offered as a ready purchase. */
private val placeholderPurchase: PurchaseRequest =
    PurchaseRequest.Ready(sampleStoreCatalog(), sampleStoreCatalog().monthlyPlan)

/** The screens of the set, in review order; a state has the same number in every language. */
private val screenStates: List<ScreenLayout> = listOf(
    ScreenLayout(
        1, "sign-up", TextOrigin.INTERFACE,
        interact = waitForSignIn("engine.sign_in.mode_toggle"),
        build = ::signInScene,
    ),
    ScreenLayout(2, "sign-in", TextOrigin.INTERFACE, interact = waitForSignIn(), build = ::signInScene),
    ScreenLayout(3, "chats-empty", TextOrigin.INTERFACE, build = ::buildChatsEmptyScene),
    ScreenLayout(4, "chats-rows", TextOrigin.RECORDED, build = ::buildChatRowsScene),
    // The workflow picker is shown as with its Settings switch on.
    ScreenLayout(
        5, "composer-commands", TextOrigin.RECORDED,
        before = ::turnOnWorkflowSetting,
        after = ::turnOffWorkflowSetting,
        interact = ::tapCommandSelector,
        build = ::buildComposerCommandsScene,
    ),
    ScreenLayout(
        6, "composer-speed", TextOrigin.RECORDED,
        before = ::turnOnSpeedSetting,
        after = ::turnOffSpeedSetting,
        build = ::buildSpeedScene,
    ),
    ScreenLayout(7, "run-searching", TextOrigin.RECORDED, warmupFrames = 24, build = ::buildSearchingScene),
    ScreenLayout(8, "question-two-answers", TextOrigin.SAMPLE_QUESTIONS, build = questionSheet("amount")),
    ScreenLayout(9, "question-four-answers", TextOrigin.SAMPLE_QUESTIONS, build = questionSheet("length")),
    ScreenLayout(10, "question-waiting", TextOrigin.SAMPLE_QUESTIONS, build = ::buildQuestionWaitingScene),
    ScreenLayout(
        11, "document-writing", TextOrigin.RECORDED,
        warmupFrames = 24,
        interact = ::scrollLiveDocumentTop,
        build = ::buildDocumentWritingScene,
    ),
    ScreenLayout(
        12, "document-checking", TextOrigin.RECORDED,
        warmupFrames = 24,
        interact = ::scrollLiveDocumentTop,
        build = ::buildDocumentCheckingScene,
    ),
    ScreenLayout(13, "document-finished", TextOrigin.RECORDED, build = ::buildDocumentFinishedScene),
    // The paywall with the monthly offer, on both viewports, and the store-unreachable state.
    ScreenLayout(14, "paywall", TextOrigin.SAMPLE_OFFER, build = paywallScene { placeholderPurchase }),
    ScreenLayout(15, "paywall", TextOrigin.SAMPLE_OFFER, desktopDevice, build = paywallScene { placeholderPurchase }),
    ScreenLayout(16, "purchase-error", TextOrigin.SAMPLE_OFFER, build = paywallScene(::storeUnreachablePurchase)),
    ScreenLayout(17, "settings", TextOrigin.INTERFACE, build = settingsSceneFactory(Screen.MAIN)),
    ScreenLayout(18, "profile", TextOrigin.INTERFACE, build = settingsSceneFactory(Screen.PROFILE)),
    ScreenLayout(19, "privacy", TextOrigin.INTERFACE, build = ::buildPrivacyScene),
    ScreenLayout(20, "onboarding-welcome", TextOrigin.INTERFACE, build = ::buildOnboardingWelcomeScene),
    ScreenLayout(21, "onboarding-task", TextOrigin.INTERFACE, build = ::buildOnboardingTaskScene),
)

fun phoneViewport(): ScreenSpec {
    return phoneDevice
}

/** Index of the first delivered document, or null when the recording has none. */
private fun deliveredIndex(events: List<SessionEvent>): Int? =
    events.indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }.takeIf { it >= 0 }

/**
 * The recording cut right after its fullest `WEB_SOURCES` report before the document was
 * delivered (the later one on a tie). Null when there is no such report.
 */
private fun keepThroughBestWebSources(events: List<SessionEvent>): List<SessionEvent>? {
    val end = events.indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }.takeIf { it >= 0 }
        ?: events.size
    val best = events.withIndex()
        .filter { (index, event) ->
            index < end && event.type == SessionEventType.WEB_SOURCES && event.webSources != null
        }
        .maxWithOrNull(compareBy({ it.value.webSources?.read ?: 0 }, { it.index }))
        ?: return null
    return events.take(best.index + 1)
}

/**
 * For a chat recorded before runs reported their sites: the recording cut after the research
 * phase started, followed by one report naming the sites the delivered document links (each
 * once, at most [maxSources]). Null when there is no delivered document, no research phase
 * before it, or no link in it.
 */
private fun appendWebSourcesEvent(events: List<SessionEvent>): List<SessionEvent>? {
    val delivered = deliveredIndex(events) ?: return null
    val researchStart = events.take(delivered)
        .indexOfLast {
            it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                it.phaseId == WorkflowPhase.Research.name
        }
        .takeIf { it >= 0 }
        ?: return null
    val sites = linkPattern.findAll(events[delivered].partial ?: "")
        .mapNotNull { Urls.canonicalize(it.value) }
        .distinct()
        .take(maxSources)
        .map { WebSite(it) }
        .toList()
        .takeIf { it.isNotEmpty() }
        ?: return null
    return events.take(researchStart + 1) + SessionEvent(
        type = SessionEventType.WEB_SOURCES,
        phaseId = WorkflowPhase.Research.name,
        webSources = WebSourcesProgress(sites.size, sites.size, sites),
    )
}

/**
 * The recording cut after the writing phase started, followed by one `DOCUMENT_PROGRESS` that
 * carries the first [previewFraction] of the delivered document with a cursor. When the document
 * has more than one `## ` heading the event reports section 1 of that many. Null when there is no
 * delivered document, it is blank, or no writing phase precedes it.
 */
private fun appendProgressEvent(events: List<SessionEvent>): List<SessionEvent>? {
    val delivered = deliveredIndex(events) ?: return null
    val document = events[delivered].partial?.takeIf { it.isNotBlank() } ?: return null
    val writingStart = events.take(delivered)
        .indexOfLast {
            it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                it.phaseId == WorkflowPhase.Writing.name
        }
        .takeIf { it >= 0 }
        ?: return null
    val preview = document.take((document.length * previewFraction).toInt()).substringBeforeLast(' ')
    val sections = document.lines().count { it.startsWith("## ") }.takeIf { it > 1 }
    return events.take(writingStart + 1) + SessionEvent(
        type = SessionEventType.DOCUMENT_PROGRESS,
        partial = "$preview \u258d",
        section = sections?.let { 1 },
        sectionCount = sections,
        phaseId = WorkflowPhase.Writing.name,
    )
}

/** The recording through its delivered document; null when none was delivered. */
private fun truncateAfterDelivery(events: List<SessionEvent>): List<SessionEvent>? {
    return deliveredIndex(events)?.let { events.take(it + 1) }
}

/** The chat screen replaying [fixture], with its default command selected. */
private fun buildFixtureScene(
    fixture: StoreFixture,
    context: RenderContext,
    effort: (StringResolver) -> EffortLevel? = { null },
): ScreenContent {
    val commands = fixture.commands ?: defaultCommands()
    val strings = context.strings
    val name = commands.first { it.isDefault }.name
    val state = FixtureStepState(
        fixture,
        strings,
        commands,
        name,
        isPremium = false,
        effort = effort(context.strings),
    )
    return ScreenContent {
        CompositionLocalProvider(
            LocalShowNavigation provides false,
            LocalChatScreenConfig provides ComponentFactory.chatScreenConfig(),
        ) {
            ChatScreen(state, {}, {})
        }
    }
}

private fun signInScene(context: RenderContext): ScreenContent {
    val signIn = SignInState("https://fixture.invalid", "strings-review", context.scope, "strings-review")
    return ScreenContent {
        CompositionLocalProvider(LocalFeatureFlags provides mapOf("auth.google" to true, "auth.apple" to true)) {
            SignInScreen(signIn, {})
        }
    }
}

/**
 * Waits until sign-in shows its e-mail field, then taps each of [tags] in turn.
 */
private fun waitForSignIn(vararg tags: String): (StringsCommandSelector) -> Unit = { driver ->
    var attempts = 0
    while (driver.findTag("engine.sign_in.email") == null) {
        check(attempts++ < maxPollAttempts) { "sign-in never left its launch state" }
        Thread.sleep(pollIntervalMillis)
        driver.advanceFrames(10)
    }
    for (tag in tags) {
        driver.click(tag)
    }
}

/** The chat list over [chats]. */
@Suppress("UNUSED_PARAMETER")
private fun buildChatListScene(context: RenderContext, chats: List<SessionSummary>): ScreenContent {
    return ScreenContent {
        ChatListScreen(
            ChatListState.ChatStateLoaded("strings-review", chats),
            null,
            {},
            onNewChat = {},
            onOpenSettings = {},
            onRename = { _, _ -> },
            onDelete = {},
        )
    }
}

/** The quiz state with [firstQuestionId] sorted to the front of the sample questions. */
private fun buildQuestionSheet(firstQuestionId: String, language: InterfaceLanguage): QuizOverlayState {
    val isPrimary = language == InterfaceLanguage.PRIMARY
    val phaseId = WorkflowPhase.Questions.name
    val questions = (if (isPrimary) primarySampleQuestions() else sampleQuestions())
        .sortedByDescending { it.id == firstQuestionId }
    return QuizOverlayState(
        phaseId,
        questions,
        documentTitle = if (isPrimary) language.code else null,
    )
}

/** The quiz sheet opened on [firstQuestionId]. */
private fun questionSheet(firstQuestionId: String): (RenderContext) -> ScreenContent = { context ->
    val sheet = buildQuestionSheet(firstQuestionId, context.language)
    ScreenContent {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surfaceContainerLow) {
            QuizSheet(
                sheet,
                { _, _ -> },
                { _ -> },
                Modifier.fillMaxSize(),
                {},
                presentation = QuizPresentation.Sheet,
                onClose = {},
            )
        }
    }
}

private fun paywallScene(request: (StringResolver) -> PurchaseRequest): (RenderContext) -> ScreenContent = { context ->
    val purchase = request(context.strings)
    ScreenContent {
        PaywallSheet(purchase, NoOpPurchaseActions, true, null, null, header = {})
    }
}

private fun settingsSceneFactory(screen: Screen): (RenderContext) -> ScreenContent = { context ->
    val viewModel = ComponentFactory.settingsViewModel(
        context.strings,
        CoroutineScope(context.scope.coroutineContext + context.clock),
        ComponentFactory.settingsState().copy(subscription = sampleSubscription()),
        screen,
    )
    ScreenContent {
        SettingsSections(viewModel, {}, ComponentFactory.buildInfo(), true)
    }
}

private fun storeUnreachablePurchase(strings: StringResolver): PurchaseRequest {
    return PurchaseRequest.Pending(
        PurchaseDetails(
            PurchaseIssue.STORE_UNREACHABLE,
            strings.text(UiString.PURCHASE_STORE_NO_RESPONSE),
            PurchaseRecoveryAction.RETRY,
        ),
        sampleStoreCatalog(),
        sampleStoreCatalog().monthlyPlan,
    )
}

private fun scrollLiveDocumentTop(driver: StringsCommandSelector) {
    driver.scrollTo("engine.session.live_document", 0f)
}

/** An onboarding page, built by the same factory the app renders from. */
private fun buildOnboardingScene(page: Int): ScreenContent {
    val component = ComponentFactory.createScreen(page)
    return ScreenContent {
        PageFrame {
            OnboardingPage(component)
        }
    }
}

/** Renders the strings review into [outputDir]; returns the number of frames that failed to render. */
@Suppress("LongMethod", "ComplexMethod", "NestedBlockDepth", "TooGenericExceptionCaught")
fun renderStringsReview(outputDir: File): Int {
    // Preferences go through the render's own factory, and the palette is pinned to Blue.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        PreferencesFactoryImpl::class.java.name
    )
    AppearanceSettings.setAppearance(AppearanceSettings.appearance.value.copy(palette = ThemePalette.Blue))
    outputDir.mkdirs()
    val payload = FlavorSpecPayload(SemVer("1.0.0"))
    val spec = ComponentFactory.flavorSpec()
    val fixturesDir = listOf(".", "..")
        .map { File(it, "codegen-app/flavors/${spec.id}/store/fixtures") }
        .firstOrNull { it.isDirectory }
    // A comma-separated list of frame-path substrings; when set, only matching frames are rendered.
    val screenFilter = System.getProperty("renderFrames")
        ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
    val reports = mutableListOf<RenderReport>()
    var failures = 0
    for (language in InterfaceLanguage.entries) {
        val fixtures = fixturesDir?.let { FixtureSource.load(language, it) }
        val collector = FrameTextCollector(language)
        for (state in screenStates) {
            val relative = "${language.code}/%02d-%s-%s.png".format(
                state.number,
                state.name,
                state.device.name
            )
            if (screenFilter != null && screenFilter.none { it in relative }) {
                continue
            }
            val out = File(outputDir, relative)
            out.parentFile.mkdirs()
            val sceneScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            runCatching {
                // A previous frame's age confirmation must not carry over.
                PrefixedSettings("engine", Settings()).remove("sign_in.age_confirmed_age")
                ActiveLanguage.select(language)
                state.before()
                val strings = stringsFor(payload.copyBundle)
                val clock = CaptureDispatcher()
                val content = state.build(RenderContext(language, strings, clock, sceneScope, fixtures))
                if (content == null) {
                    out.delete()
                    reports.add(
                        RenderReport(
                            language,
                            state,
                            relative,
                            emptyList(),
                            "the language's store recordings do not hold this state"
                        )
                    )
                    println("[renderScreens] $relative: skipped, no recording holds this state")
                } else {
                    val dir = if (language == InterfaceLanguage.ARABIC) LayoutDirection.Rtl else LayoutDirection.Ltr
                    val device = state.device
                    val scene = ImageComposeScene(
                        (device.width * device.density).toInt(),
                        (device.height * device.density).toInt(),
                        Density(device.density),
                        dir,
                        clock,
                    ) {
                        StoreShotFrame(spec, payload, language, dir, strings, false) {
                            content.content()
                        }
                    }
                    try {
                        val driver = StringsCommandSelector(scene, clock)
                        driver.advanceFrames(state.warmupFrames)
                        state.interact(driver)
                        driver.advanceFrames(settleFrames)
                        writePng(driver.capture(), out)
                        reports.add(
                            RenderReport(
                                language,
                                state,
                                relative,
                                collector.collect(driver.drawnTexts(), state)
                            )
                        )
                    } finally {
                        scene.close()
                    }
                    println("[renderScreens] ${out.path}")
                }
            }.onFailure { e ->
                failures++
                out.delete()
                reports.add(
                    RenderReport(
                        language,
                        state,
                        relative,
                        emptyList(),
                        "failed to render: ${e::class.simpleName}: ${e.message}"
                    )
                )
                System.err.println("[renderScreens] $relative: FAILED ${e::class.simpleName}: ${e.message}")
                e.printStackTrace()
            }
            runCatching { state.after() }
            sceneScope.cancel()
        }
    }
    ActiveLanguage.select(InterfaceLanguage.DEFAULT)
    // The index is whole only when the set is whole; a filtered run prints its reports instead.
    if (screenFilter == null) {
        File(outputDir, "INDEX.md").writeText(buildIndexMarkdown(reports))
        File(outputDir, "CHECKS.md").writeText(buildChecksMarkdown(reports))
    } else {
        for (report in reports.filter { it.flags.isNotEmpty() }) {
            for (text in report.flags) {
                println("[renderScreens] ${report.path}: ${if (text.isCatalogValue) "catalog value " else ""}${text.text}")
            }
        }
    }
    val renderedFrames = reports.count { it.skipReason == null }
    val skippedFrames = reports.count { it.skipReason != null }
    println("[renderScreens] strings review: $renderedFrames written, ${skippedFrames - failures} skipped, $failures failed → ${outputDir.absolutePath}")
    return failures
}

/** The index: one row per state, then each language's frames. */
private fun buildIndexMarkdown(reports: List<RenderReport>): String {
    val sb = StringBuilder()
    sb.appendLine("# First-session screens in every interface language")
    sb.appendLine()
    sb.appendLine("Written by `./gradlew :client-engine:renderScreens -PscreenId=strings-review`; do not edit. Phone 375×812 pt at 2×, desktop")
    sb.appendLine("1280×900 pt, light theme; Arabic is laid out right to left. A state has the same number in every language.")
    sb.appendLine("State 05 shows the workflow picker as with its Settings switch on. State 07, for a language whose chats were recorded")
    sb.appendLine("before runs reported their sites, shows one report naming the sites the recorded document links.")
    sb.appendLine()
    sb.appendLine("| No. | State | Device | Not the interface's own text |")
    sb.appendLine("|---|---|---|---|")
    for (state in screenStates) {
        sb.appendLine(
            "| %02d | ${state.name} | ${state.device.name} | ${state.origin.description} |".format(state.number)
        )
    }
    for ((lang, rows) in reports.groupBy { it.language }) {
        sb.appendLine()
        sb.appendLine("## ${lang.code}")
        sb.appendLine()
        for (report in rows) {
            sb.appendLine(
                if (report.skipReason == null) "- `${report.path}`"
                else "- `${report.path}` — not rendered: ${report.skipReason}"
            )
        }
    }
    return sb.toString()
}

/**
 * The layout report: per language the number of frames, frames with a report, reports and
 * reports on catalog values, then every reported text per frame.
 */
private fun buildChecksMarkdown(reports: List<RenderReport>): String {
    val sb = StringBuilder()
    sb.appendLine("# First-session screens: what the layout reports")
    sb.appendLine()
    sb.appendLine("Written by `./gradlew :client-engine:renderScreens -PscreenId=strings-review` from each frame's drawn texts; do not edit.")
    sb.appendLine("A cut text ended in an ellipsis or a clipped line; a button label on several lines did not fit one;")
    sb.appendLine("a broken word did not fit its line; English left is an English catalog")
    sb.appendLine("value on a screen whose language translates every key that has it; Latin only is read on interface-only screens of")
    sb.appendLine("languages not written in Latin. **Catalog value** marks a text that is a value of the language's catalog as written:")
    sb.appendLine("the interface's own words. The rest is recorded content (a chat's title cut to its row) or a template filled in.")
    sb.appendLine()
    sb.appendLine("| Language | Frames | Frames with a report | Reports | Of catalog values |")
    sb.appendLine("|---|---:|---:|---:|---:|")
    val byLanguage = reports.groupBy { it.language }
    for ((lang, rows) in byLanguage) {
        val flagged = rows.flatMap { it.flags }
        val rendered = rows.count { it.skipReason == null }
        val withReports = rows.count { it.flags.isNotEmpty() }
        val catalogValues = flagged.count { it.isCatalogValue }
        sb.appendLine("| ${lang.code} | $rendered | $withReports | ${flagged.size} | $catalogValues |")
    }
    for ((lang, rows) in byLanguage) {
        val flagged = rows.filter { it.flags.isNotEmpty() }
        if (flagged.isEmpty()) continue
        sb.appendLine()
        sb.appendLine("## ${lang.code}")
        for (report in flagged) {
            sb.appendLine()
            sb.appendLine("`${report.path}`")
            for (text in report.flags) {
                sb.appendLine(
                    if (text.isCatalogValue) "- **Catalog value** ${text.text}" else "- ${text.text}"
                )
            }
        }
    }
    return sb.toString()
}

private fun buildChatsEmptyScene(context: RenderContext): ScreenContent {
    return buildChatListScene(context, emptyList())
}

/** The chat list over the language's recorded chats; null when there are none. */
private fun buildChatRowsScene(context: RenderContext): ScreenContent? {
    val chats = context.fixtures?.chats?.takeIf { it.isNotEmpty() } ?: return null
    return buildChatListScene(context, chats)
}

private fun turnOnWorkflowSetting() {
    AppearanceSettings.setWorkflowPickerEnabled(true)
}

private fun turnOffWorkflowSetting() {
    AppearanceSettings.setWorkflowPickerEnabled(false)
}

private fun tapCommandSelector(driver: StringsCommandSelector) {
    driver.click("engine.session_detail.command_selector")
}

private fun buildComposerCommandsScene(context: RenderContext): ScreenContent? {
    val fixture = context.fixtures?.composerFixture ?: return null
    return buildFixtureScene(fixture, context)
}

private fun turnOnSpeedSetting() {
    AppearanceSettings.setSpeedControlsEnabled(true)
}

private fun turnOffSpeedSetting() {
    AppearanceSettings.setSpeedControlsEnabled(false)
}

/** The effort level whose label is longest in [strings]. */
private fun effortWithLongestLabel(strings: StringResolver): EffortLevel? {
    return EffortLevel.choices().maxBy { effortLabel(it, strings).length }
}

private fun buildSpeedScene(context: RenderContext): ScreenContent? {
    val fixture = context.fixtures?.composerFixture ?: return null
    return buildFixtureScene(fixture, context, ::effortWithLongestLabel)
}

/**
 * The research run: the recording's own site reports where it has them, else one report built
 * from the links of the delivered document.
 */
private fun buildSearchingScene(context: RenderContext): ScreenContent? {
    val fixtures = context.fixtures ?: return null
    val fixture = fixtures.fixtureFrom(::keepThroughBestWebSources)
        ?: fixtures.fixtureFrom(::appendWebSourcesEvent)
        ?: return null
    return buildFixtureScene(fixture, context)
}

/** The quiz waiting card, pinned to the bottom of the frame. */
private fun buildQuestionWaitingScene(context: RenderContext): ScreenContent {
    val sheet = buildQuestionSheet("tone", context.language)
    return ScreenContent {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            QuizPendingCard(sheet, {}, Modifier.padding(LocalProductProperties.current.screenPadding))
        }
    }
}

private fun buildDocumentWritingScene(context: RenderContext): ScreenContent? {
    val fixture = context.fixtures?.fixtureFrom(::appendProgressEvent) ?: return null
    return buildFixtureScene(fixture, context)
}

private fun buildDocumentCheckingScene(context: RenderContext): ScreenContent? {
    val fixture = context.fixtures?.fixtureFrom(::truncateAfterDelivery) ?: return null
    return buildFixtureScene(fixture, context)
}

private fun buildDocumentFinishedScene(context: RenderContext): ScreenContent? {
    val fixture = context.fixtures?.finishedFixture ?: return null
    return buildFixtureScene(fixture, context)
}

@Suppress("UNUSED_PARAMETER")
private fun buildPrivacyScene(context: RenderContext): ScreenContent {
    return ScreenContent {
        PrivacyScreen(onBack = {})
    }
}

@Suppress("UNUSED_PARAMETER")
private fun buildOnboardingWelcomeScene(context: RenderContext): ScreenContent {
    return buildOnboardingScene(0)
}

@Suppress("UNUSED_PARAMETER")
private fun buildOnboardingTaskScene(context: RenderContext): ScreenContent {
    return buildOnboardingScene(ComponentFactory.onboardingPageIds().indexOf("task"))
}
