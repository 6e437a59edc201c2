/*
 * Renders a fixed set of PNG screenshots of the client's chrome headlessly and reports how many
 * failed. The shots cover top bars, a new chat in each language, appearance settings, privacy
 * footers and a reader footer. renderChromeReview drives all of it through a local render helper.
 * Each shot gets its own QueueDispatcher and an ImageComposeScene whose content is wrapped in
 * HostFrame. CaptureRenderer settles the scene, a per-shot action scrolls, clicks or hovers, and
 * PngWriter writes the capture. AppSettings and LanguageSettings are global, so they are set
 * before every shot and reset at the end, and call order fixes each file's number.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.nav.LocalIsDualPane
import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.TabletChats
import com.bravitro.engine.client.render.storeshots.defaultCommands
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.privacy.PrivacySection
import com.bravitro.engine.client.screens.settings.Screen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ChromeStyle
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Name given to the StoreFixture of every chat scenario shot.
 */
const val CHROME_REVIEW_NAME: String = "chrome-review"

/**
 * Viewport id that the device filter in chat, ChatBody's layout choice and applyScenarioScroll's
 * click rule all compare against.
 */
private const val DESKTOP_KEY = "desktop"

/**
 * Pixel size is dp times density: the phone is 750×1624 px and the desktop 1280×900 px. Callers
 * that need the phone use first { it.id != DESKTOP_KEY }, so it must stay the first non-desktop
 * entry.
 */
private val VIEWPORTS: List<DeviceInsetsSpec> = listOf(
    DeviceInsetsSpec(id = "phone", widthDp = 375, heightDp = 812, density = 2.0f,
            statusBarDp = 44, homeIndicatorDp = 34),
    DeviceInsetsSpec(id = DESKTOP_KEY, widthDp = 1280, heightDp = 900, density = 1.0f),
)

/**
 * Each scenario renders in light and dark. A subtitle keeps only the desktop, modal drops the
 * desktop and label is clicked on the phone only. This gives 4+4+2+4+2+2 = 18 chat shots.
 */
private val SCENARIOS: List<ScreenOptions> = listOf(
    ScreenOptions(id = "chat-away-off", awayMode = false),
    ScreenOptions(id = "chat-away-on", awayMode = true),
    // Desktop-only: hover on the away-mode toggle.
    ScreenOptions(id = "chat-away-on-tooltip", awayMode = true, subtitle = "engine.session.topbar.away_mode"),
    ScreenOptions(id = "shortcuts-away-on", awayMode = true, label = "engine.shortcuts.button", route = NavDestination.Shortcuts),
    ScreenOptions(id = "chat-liquid-glass", style = ChromeStyle.LiquidGlass, modal = true),
    ScreenOptions(id = "chat-glass-off", animated = true, modal = true),
)

/**
 * Used both as the fixture's request text and as the first event's text.
 */
public const val PROMPT_TEXT: String =
        "Plan a three-day trip to Lisbon in March for two adults, mid-range budget."

/**
 * listOfNotNull drops the completion event when includeAnswer is false; the chat scenarios use the
 * default, so their fixtures get all three events.
 */
fun buildEvents(includeAnswer: Boolean = true): List<SessionEvent> = listOfNotNull(
    SessionEvent(
        type = SessionEventType.WORKFLOW_PHASE_CHANGED,
        text = PROMPT_TEXT,
        phaseId = "answering",
        workflowPhase = "ANSWER",
    ),
    SessionEvent(
        type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE,
        text = GUIDE_MARKDOWN,
        workflowPhase = "ANSWER",
    ),
    if (includeAnswer) SessionEvent(
        type = SessionEventType.WORKFLOW_COMPLETE,
        phaseId = "done",
        workflowPhase = "ANSWER",
    ) else null,
)

/**
 * Renders the chrome review shots into [outDir] and returns the number of shots that failed.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun renderChromeReview(outDir: File): Int {
    // Route Java Preferences through the review's own factory.
    System.setProperty("java.util.prefs.PreferencesFactory",
            MemoryPreferencesFactory::class.java.name)
    // Set once; later applySettings calls copy the current state, so this accent carries into
    // every shot.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = ThemePalette.Blue))
    outDir.mkdirs()
    // One spec shared by all shots; every resolver is built from its copyBundle.
    val spec = FlavorSpecPayload(version = SemVer("1.0.0"))
    LanguageSettings.setLanguage(Language.ENGLISH)
    // total numbers the files and counts attempts; failed is the return value.
    var total = 0
    var failed = 0

    // content is a factory that receives this shot's dispatcher, so anything it creates can share
    // the scene's queue; action runs after the first settle and before capture.
    fun render(
        screenId: String,
        darkMode: Boolean,
        device: DeviceInsetsSpec,
        style: ChromeStyle?,
        forcedLanguage: Language = Language.ENGLISH,
        animated: Boolean = false,
        content: (QueueDispatcher) -> @Composable () -> Unit,
        action: (CaptureRenderer) -> Unit,
    ) {
        // Incremented before formatting, so numbering starts at 01 and a failed shot still uses
        // its number. Example: the third shot is chat-away-off, dark, phone, giving
        // 03-chat-away-off-dark-phone.png.
        total++
        val mode = if (darkMode) "dark" else "light"
        val filename = "%02d-%s-%s-%s.png".format(total, screenId, mode, device.id)
        val outFile = File(outDir, filename)

        try {
            // A null style falls back to Blurred; set on every shot because the previous shot may
            // have left another style.
            AppSettings.applySettings(AppSettings.state.value.copy(chrome = style ?: ChromeStyle.Blurred))
            // Set before the resolver and the scene are built, so both see this shot's language.
            LanguageSettings.setLanguage(forcedLanguage)
            val themedResolver = resolver(spec.copyBundle)
            val dispatcher = QueueDispatcher()
            // Called before the scene exists, so setup done by the factory, such as the settings
            // view model, happens inside this try.
            val body = content(dispatcher)

            // Truncated to whole pixels: 375 dp at density 2.0 gives 750.
            val pw = (device.widthDp * device.density).toInt()
            val ph = (device.heightDp * device.density).toInt()
            val density = Density(density = device.density)

            // The dispatcher is the scene's coroutine context, so the scene's work runs on the
            // queue that CaptureRenderer drains.
            val scene = ImageComposeScene(
                width = pw,
                height = ph,
                density = density,
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = dispatcher,
                content = {
                    HostFrame(
                        spec        = spec,
                        lang        = forcedLanguage,
                        resolver    = themedResolver,
                        darkMode    = darkMode,
                        animated    = animated,
                        device      = device,
                        content     = body,
                    )
                },
            )
            // The finally closes the scene even if settle, the action or the capture throws; the
            // exception still reaches the outer catch.
            try {
                val renderer = CaptureRenderer(scene, dispatcher)
                renderer.settle()
                action(renderer)
                PngWriter.write(renderer.capture(), outFile)
            } finally {
                scene.close()
            }
            println("[renderScreens] ${outFile.path}")
        } catch (t: Throwable) {
            failed++
            System.err.println("[renderScreens] $filename: FAILED ${t::class.simpleName}: ${t.message}")
            t.printStackTrace()
        }
    }

    fun chat(scenario: ScreenOptions) {
        for (dark in listOf(false, true)) {
            // Scenarios with a hover tag render on desktop only; modal scenarios skip desktop.
            val devices = VIEWPORTS.filterNot {
                (scenario.subtitle != null && it.id != DESKTOP_KEY) ||
                        (scenario.modal && it.id == DESKTOP_KEY)
            }
            for (device in devices) {
                // Resolver, commands, fixture and state are rebuilt per device and mode, so no
                // shot sees state left by another.
                val resolver = resolver(spec.copyBundle)
                val conversations = defaultCommands()
                val fixture = StoreFixture(
                    CHROME_REVIEW_NAME,
                    requestText = PROMPT_TEXT,
                    events = buildEvents(),
                )
                // Requires defaultCommands to contain an entry with isDefault; first throws
                // otherwise, outside render's try, which ends the whole run.
                val state = FixtureStepState(
                    fixture,
                    resolver,
                    conversations,
                    conversations.first { it.isDefault }.name,
                    awayMode = scenario.awayMode,
                )
                // The outer lambda ignores the dispatcher; the inner one is the composable body.
                render(scenario.id, dark, device, scenario.style,
                    animated = scenario.animated,
                    content = { { ChatBody(device, state, fixture, scenario) } },
                    action = { applyScenarioScroll(device, scenario, it) },
                )
            }
        }
    }

    // List order sets the file numbers, 01 through 18 for the chat shots.
    for (scenario in SCENARIOS) {
        chat(scenario)
    }

    // New Chat in every language.
    for (lang in Language.entries) {
        // Set here so the resolver below is built in this language; render sets it again from
        // forcedLanguage.
        LanguageSettings.setLanguage(lang)
        val resolver = resolver(spec.copyBundle)
        val conversations = defaultCommands()
        // No request text or events, so the chat shows its empty new-chat state.
        val newFixture = StoreFixture("chrome-review-new")
        val emptyState = FixtureStepState(newFixture, resolver,
                conversations, conversations.first { it.isDefault }.name)
        // Light mode on the phone only; the language code in the file name keeps the shots
        // distinct.
        render(
                "new-chat-${lang.code}", darkMode = false,
                device = VIEWPORTS.first { it.id != DESKTOP_KEY },
                style = ChromeStyle.Blurred, forcedLanguage = lang,
                content = { chatContent(emptyState, it) }, action = { settleScene(it) },
        )
    }

    // Appearance settings: both modes, every viewport.
    LanguageSettings.setLanguage(Language.ENGLISH)
    // Two modes times two viewports give four settings shots.
    for (dark in listOf(false, true)) {
        for (vp in VIEWPORTS) {
            val resolver = resolver(spec.copyBundle)
            render(
                    "settings-appearance", dark, vp, ChromeStyle.Blurred,
                    content = { settingsContent(resolver, it) }, action = { applyThemeSettings(it) },
            )
        }
    }

    // Privacy footers for Memory and Controls, both modes, on the phone viewport.
    for (section in listOf(PrivacySection.Memory, PrivacySection.Controls)) {
        for (dark in listOf(false, true)) {
            // The section slug goes into the file name so the Memory and Controls shots differ.
            render(
                    "privacy-foot-${section.slug}", dark,
                    device = VIEWPORTS.first { it.id != DESKTOP_KEY },
                    style = ChromeStyle.Blurred,
                    content = { privacyContent(section, it) }, action = { scrollToBottom(it) },
            )
        }
    }

    // Reader footer, both modes, on the phone viewport.
    for (dark in listOf(false, true)) {
        // The content is empty, so these shots show only what HostFrame draws.
        render(
                "reader-foot", dark,
                device = VIEWPORTS.first { it.id != DESKTOP_KEY },
                style = ChromeStyle.Blurred,
                content = { emptyContent(it) }, action = { scrollDown(it) },
        )
    }

    // Reset chrome style and language after the run.
    AppSettings.applySettings(AppSettings.state.value.copy(chrome = ChromeStyle.Blurred))
    LanguageSettings.setLanguage(Language.ENGLISH)

    // Written is the number of attempts minus the number of failures.
    println("[renderScreens] chrome review: ${total - failed} written, $failed failed → ${outDir.absolutePath}")
    return failed
}

/**
 * Scrolls the feed up by 45% of the viewport height, then clicks the scenario's tag (phone only)
 * and hovers its hover tag.
 */
private fun applyScenarioScroll(
    device: DeviceInsetsSpec,
    scenario: ScreenOptions,
    renderer: CaptureRenderer,
) {
    // A negative value scrolls up: 812 × 2.0 × 0.45 = 730.8 px on the phone, 900 × 1.0 × 0.45 =
    // 405 px on the desktop.
    renderer.scrollBy(-device.heightDp * device.density * 0.45f)
    // The label is clicked on the phone only; on the desktop, ChatBody shows the scenario's route
    // pane instead.
    if (device.id != DESKTOP_KEY) {
        scenario.label?.let {
            renderer.clickTag(it)
            // Lets the click's effect settle before any hover and the capture.
            renderer.settle(30)
        }
    }
    // Only the desktop ever reaches this with a subtitle, since chat filters the phone out for
    // such scenarios.
    scenario.subtitle?.let { renderer.hoverTag(it) }
}

// ── Content providers ─────────────────────────────────────────────────────

private fun chatContent(state: FixtureStepState, dispatcher: QueueDispatcher): @Composable () -> Unit {
    // Forces the single-pane layout regardless of viewport.
    return {
        CompositionLocalProvider(LocalIsDualPane provides false) { ChatScreen(state) }
    }
}

private fun settingsContent(
    themedResolver: StringResolver,
    dispatcher: QueueDispatcher,
): @Composable () -> Unit {
    // Created with a scope on the shot's dispatcher, so the view model's coroutines run on the
    // same queue the renderer drains.
    val component: SettingsViewModel = ComponentFactory.createScreen(
        strings = themedResolver,
        scope = CoroutineScope(dispatcher),
        screen = Screen.APPEARANCE,
    )
    @Composable
    fun SettingsPane() {
        val onThemeModeChanged: (String) -> Unit = remember { {} }
        SettingsContent(
            viewModel = component,
            onBack = {},
            enhancedPictures = ComponentFactory.flagsEnabled,
            withNav = true,
        )
    }
    return { SettingsPane() }
}

private fun privacyContent(section: PrivacySection, dispatcher: QueueDispatcher): @Composable () -> Unit {
    @Composable
    fun PrivacyFooter() {
        val slug = section.slug
        val onBack = remember { {} }
        PrivacyScreen(section = slug, onBack = onBack)
    }
    return { PrivacyFooter() }
}

/**
 * Returns a composable that draws nothing.
 */
private fun emptyContent(dispatcher: QueueDispatcher): @Composable () -> Unit = {}

// ── Scenes / scroll ───────────────────────────────────────────────────────

private fun applyThemeSettings(renderer: CaptureRenderer) {
    // Scrolls until the theme anchor tag sits at offset 0, then settles.
    renderer.scrollToAnchor("engine.settings.theme", 0f)
    renderer.settle(30)
}

private fun scrollToBottom(renderer: CaptureRenderer) {
    renderer.settle(30)
}

private fun scrollDown(renderer: CaptureRenderer) {
    renderer.settle(30)
}

/**
 * Settles the scene before capture without any scroll or click.
 */
private fun settleScene(renderer: CaptureRenderer) {
    renderer.settle(30)
}

// ── Host frame ────────────────────────────────────────────────────────────

@Composable
private fun HostFrame(
    spec: FlavorSpecPayload,
    lang: Language,
    resolver: StringResolver,
    darkMode: Boolean,
    animated: Boolean,
    device: DeviceInsetsSpec,
    content: @Composable () -> Unit,
) {
    // Supplies the spec, language, resolver and dark flag to the content. Layout direction is
    // always left to right, and the device's status bar and home indicator insets wrap the
    // content.
    StoreShotProviders(
        ComponentFactory.flavorSpec,
        payload = spec,
        language = lang,
        layoutDirection = LayoutDirection.Ltr,
        catalog = resolver,
        dark = darkMode) {
        ReviewSystemBars(statusBarDp = device.statusBarDp, homeIndicatorDp =    device.homeIndicatorDp) {
            content()
        }
    }
}

// ── Scenario layout ───────────────────────────────────────────────────────

@Composable
private fun ChatBody(device: DeviceInsetsSpec, state: FixtureStepState, fixture: StoreFixture, scenario: ScreenOptions) {
    // The desktop gets the multi-pane TabletChats, opened on the scenario's route; every other
    // viewport gets the single-pane chat.
    if (device.id == DESKTOP_KEY) {
        TabletChats(state, fixture, localeChats = emptyList(), pane = scenario.route)
    } else {
        CompositionLocalProvider(LocalIsDualPane provides false) { ChatScreen(state) }
    }
}

/**
 * onBack is a remembered no-op so the same instance is kept across recompositions.
 */
@Composable
private fun ChatScreen(state: FixtureStepState) {
    val onBack = remember { {} }
    SessionDetailScreen(state.session.viewModel, state.session.command, onBack = onBack)
}
