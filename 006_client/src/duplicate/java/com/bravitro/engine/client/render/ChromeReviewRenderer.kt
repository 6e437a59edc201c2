/*
 * Renders a fixed gallery of app screens to numbered PNG files without a window, using an
 * offscreen Compose scene per frame. renderChromeReview walks five groups in order: the chat
 * scenarios, one new-chat frame per supported locale, Settings, the privacy sections and the
 * reader. Every frame goes through renderShot, which sets global theme and locale state, builds
 * the scene on a fresh QueueDispatcher, settles it and runs a per-group configure step before
 * capturing. Two shared Counter boxes carry the frame number and failure count across all groups.
 * The process-wide ThemeStore and AppSettings are changed per frame and reset at the end.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.defaultCommands
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.client.SemVer
import com.bravitro.engine.api.locale.AppLocale
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.nav.LocalNavBarVisible
import com.bravitro.engine.client.nav.NavTab
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.FixtureStepState
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.MemoryPreferencesFactory
import com.bravitro.engine.client.render.storeshots.StoreFixture
import com.bravitro.engine.client.render.storeshots.StoreShotRenderer
import com.bravitro.engine.client.screens.ReaderScreen
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.privacy.PrivacyScreen
import com.bravitro.engine.client.screens.privacy.PrivacySection
import com.bravitro.engine.client.screens.settings.SettingsSections
import com.bravitro.engine.client.screens.settings.SettingsViewModel
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.BlurStyle
import com.bravitro.engine.client.theme.ThemeStore
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Renders the chrome review gallery: the chat scenarios, a new-chat frame per locale,
 * Settings > Appearance, the privacy sections and the reader, each in light and dark,
 * as numbered PNGs on an offscreen [ImageComposeScene].
 */
internal object ChromeReviewRenderer {

    /** Name of the chrome review fixture. */
    const val chromeReviewName = "chrome-review"

    /**
     * Mutable box so renderShot and renderScenario can advance one running count for the whole
     * run. Written counts attempted frames, including failed ones.
     */
    private class Counter(var value: Int = 0)

    /**
     * Phone is 375x812 dp at scale 2, so 750x1624 px, with 44/34 dp system insets; desktop is
     * 1280x900 dp at scale 1, so 1280x900 px. Code elsewhere picks the phone as the first entry
     * not named desktopName.
     */
    private val viewports: List<DeviceViewport> = listOf(
        DeviceViewport(name = "phone", widthDp = 375, heightDp = 812, scale = 2f, topInsetDp = 44, bottomInsetDp = 34),
        DeviceViewport(name = "desktop", widthDp = 1280, heightDp = 900, scale = 1f),
    )

    /** The chat chrome scenarios, each rendered per scheme and viewport. */
    private val scenarios = listOf(
        RouteSpec(name = "chat-away-off", awayMode = false),
        RouteSpec(name = "chat-away-on", awayMode = true),
        RouteSpec(
            name = "chat-away-on-tooltip",
            awayMode = true,
            spotlight = "engine.session.topbar.away_mode",
        ),
        RouteSpec(
            name = "shortcuts-away-on",
            awayMode = true,
            tipButtonId = "engine.shortcuts.button",
            tipTab = NavTab.Shortcuts,
        ),
        RouteSpec(name = "chat-liquid-glass", liquidGlass = BlurStyle.LiquidGlass, scrolledDown = true),
        RouteSpec(name = "chat-glass-off", composerFocused = true, scrolledDown = true),
    )

    /** The prompt of the fixture answer session. */
    const val tripPrompt =
        "Plan a three-day trip to Lisbon in March for two adults, mid-range budget."

    /**
     * Markdown body of the fixture answer, with headings, bold list items and a table, used as the
     * assistant message text in buildSessionEvents.
     */
    @JvmStatic
    val tripAnswer =
        "## Day 1: Baixa, Alfama and the castle\n\n" +
            "- **Morning:** start at Praça do Comércio, walk Rua Augusta to Rossio, " +
            "coffee at a pastelaria on the way.\n" +
            "- **Midday:** tram 28 up to Alfama; lunch of grilled sardines or bacalhau " +
            "near the Sé.\n" +
            "- **Afternoon:** Castelo de São Jorge (about €15 each), then the " +
            "Miradouro de Santa Luzia at golden hour.\n" +
            "- **Evening:** dinner and a fado house in Alfama; book ahead on weekends.\n\n" +
            "## Day 2: Belém and the river\n\n" +
            "- **Morning:** Jerónimos Monastery when it opens, to beat the queue; the " +
            "cloister is the part to see.\n" +
            "- **Late morning:** pastéis de Belém at the original bakery, then the " +
            "Padrão dos Descobrimentos.\n" +
            "- **Afternoon:** MAAT and a walk back along the river to Cais do Sodré.\n" +
            "- **Evening:** Time Out Market for an easy dinner, then Bairro Alto.\n\n" +
            "## Day 3: Sintra\n\n" +
            "- Train from Rossio (about 40 minutes); go early, the palaces fill by " +
            "eleven.\n" +
            "- Pena Palace and its park in the morning, Quinta da Regaleira after " +
            "lunch.\n" +
            "- Back to Lisbon for a last dinner in Príncipe Real.\n\n" +
            "## Budget for two\n\n" +
            "| Item | Per day |\n" +
            "|---|---|\n" +
            "| Hotel, mid-range | €130 |\n" +
            "| Food | €90 |\n" +
            "| Transport and tickets | €45 |\n\n" +
            "## Getting around\n\n" +
            "- A Viva Viagem card covers the metro, trams, buses and the Sintra train; " +
            "load it with zapping credit.\n" +
            "- Tram 28 is crowded by ten; ride it early or walk the same route downhill.\n" +
            "- Taxis and ride apps are cheap for short hops at night, about €6 to €10 " +
            "across the centre.\n\n" +
            "## Where to stay\n\n" +
            "- **Baixa or Chiado:** flat, central and close to the river; the easiest " +
            "base for a first visit.\n" +
            "- **Príncipe Real:** quieter streets, good restaurants, a short walk " +
            "downhill to everything.\n" +
            "- **Alfama:** the most atmosphere, but steep lanes and fewer taxis at " +
            "night.\n\n" +
            "March is mild, often 15 to 18 °C, with some rain: pack a light waterproof " +
            "and shoes that grip the cobbles."

    /**
     * The session event stream of the fixture answer. When [includePhaseEvents] is false
     * the closing `WORKFLOW_COMPLETE` event is left out.
     */
    @JvmStatic
    fun buildSessionEvents(includePhaseEvents: Boolean = true): List<SessionEvent> =
        listOfNotNull(
            SessionEvent(
                type = SessionEventType.WORKFLOW_PHASE_CHANGED,
                text = tripPrompt,
                phase = "answering",
                kind = "ANSWER",
            ),
            SessionEvent(
                type = SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE,
                text = tripAnswer,
                kind = "ANSWER",
            ),
            SessionEvent(
                type = SessionEventType.WORKFLOW_COMPLETE,
                phase = "done",
                kind = "ANSWER",
            ).takeIf { includePhaseEvents },
        )

    /** Renders every frame into [outputDir]; returns the number of failed frames. */
    @JvmStatic
    fun renderChromeReview(outputDir: File): Int {
        // java.util.prefs reads this property when it first creates its factory, so it must be set
        // before any code touches Preferences for the custom factory to take effect.
        System.setProperty(
            "java.util.prefs.PreferencesFactory",
            MemoryPreferencesFactory::class.java.name,
        )
        // Render with the Blue accent.
        ThemeStore.update(ThemeStore.state.value.copy(accent = AccentColor.Blue))
        // Creates missing parent folders; any PNGs already in the folder are left in place and are
        // overwritten only where a file name repeats.
        outputDir.mkdirs()
        // One flavor payload is shared by every frame; renderShot and the loops build their string
        // resolvers from its copyBundle.
        val flavor = FlavorSpecPayload(SemVer("1.0.0"))
        LanguageSettings.setLanguage(AppLocale.DEFAULT)
        // Both counters start at zero; renderShot increments written before rendering, so the
        // first frame is numbered 01.
        val written = Counter()
        val failed = Counter()

        // Six scenarios times two schemes times two viewports, minus the filtered ones in
        // renderScenario, gives 18 frames numbered 01 to 18.
        for (scenario in scenarios) renderScenario(flavor, outputDir, written, failed, scenario)
        // New-chat frame in every supported locale, one phone frame each.
        for (locale in AppLocale.supported()) {
            // Sets the locale before the resolver is built, matching the locale that renderShot
            // sets for this frame.
            LanguageSettings.setLanguage(locale)
            val resolver = resolver(flavor.copyBundle)
            val commands = defaultCommands()
            val fixture = StoreFixture(headline = "chrome-review-new")
            // first throws if no command is marked default; this runs outside renderShot's catch,
            // so it would end the whole run rather than count one failure.
            val cmd = commands.first { it.isDefault }
            val base = FixtureStepState(
                fixture = fixture,
                stringResolver = resolver,
                commands = commands,
                focusedCommandName = cmd.name,
            )
            // The locale tag in the key keeps each locale's file name distinct, since everything
            // else in the name is the same.
            val fileKey = "new-chat-${locale.tag}"
            val vp = viewports.first { it.name != desktopName }
            renderShot(
                written, outputDir, flavor, failed, fileKey, dark = false, vp = vp,
                glass = BlurStyle.Blurred, locale = locale,
                content = chatScreen(base),
                configure = ::settleScreen,
            )
        }
        // Settings > Appearance with the Blurred chrome, both schemes. Each frame builds
        // its own view model on that frame's dispatcher.
        LanguageSettings.setLanguage(AppLocale.DEFAULT)
        for (dark in listOf(false, true)) {
            for (vp in viewports) {
                // A resolver is created per frame and passed to settingsContent, which builds that
                // frame's view model from it.
                val settingsResolver = resolver(flavor.copyBundle)
                renderShot(
                    written, outputDir, flavor, failed, "settings-appearance", dark, vp,
                    glass = BlurStyle.Blurred,
                    content = settingsContent(settingsResolver),
                    configure = ::setThemeAndSettle,
                )
            }
        }
        // Privacy screen frames per section, both schemes, phone only.
        for (section in listOf(PrivacySection.Memory, PrivacySection.Controls)) {
            for (dark in listOf(false, true)) {
                // The section key makes the file name unique per section; the scheme suffix tells
                // the two schemes apart.
                val fileKey = "privacy-foot-${section.key}"
                val vp = viewports.first { it.name != desktopName }
                renderShot(
                    written, outputDir, flavor, failed, fileKey,
                    dark, vp,
                    glass = BlurStyle.Blurred,
                    content = privacyFootContent(section),
                    configure = ::settlePrivacyScreen,
                )
            }
        }
        // The reader, both schemes, phone only.
        for (dark in listOf(false, true)) {
            val vp = viewports.first { it.name != desktopName }
            renderShot(
                written, outputDir, flavor, failed, "reader-foot", dark, vp,
                glass = BlurStyle.Blurred,
                content = { { ReaderScreen() } },
                configure = ::settleReaderScreen,
            )
        }
        // renderShot leaves the blur style and locale of the last frame in the shared stores;
        // these two lines put them back to Blurred and the default locale.
        ThemeStore.update(ThemeStore.state.value.copy(blurStyle = BlurStyle.Blurred))
        LanguageSettings.setLanguage(AppLocale.DEFAULT)
        // Written includes failures, so with 30 attempts and 2 failures this prints 28 written.
        val passed = written.value - failed.value
        println("[renderScreens] chrome review: $passed written, ${failed.value} failed → ${outputDir.absolutePath}")
        // Callers get zero when every frame succeeded.
        return failed.value
    }

    /**
     * Renders one frame. Content is a factory taking the frame's dispatcher, so view models can be
     * bound to it before composition. Configure runs after the first settle and before capture.
     * Any throwable is logged and counted as failed instead of stopping the run.
     */
    private fun renderShot(
        written: Counter,
        outputDir: File,
        flavor: FlavorSpecPayload,
        failed: Counter,
        scenarioName: String,
        dark: Boolean,
        vp: DeviceViewport,
        glass: BlurStyle?,
        locale: AppLocale = AppLocale.DEFAULT,
        composerFocused: Boolean = false,
        content: (QueueDispatcher) -> @Composable () -> Unit,
        configure: CaptureRenderer.() -> Unit,
    ) {
        // Incremented first so a failed frame still uses its number and later frames keep their
        // positions in the sequence.
        written.value++
        val scheme = if (dark) "dark" else "light"
        // Number keeps the folder's lexicographic order = screen order.
        val num = "%02d".format(written.value)
        // The third frame of a light phone chat-away-on shot becomes
        // "03-chat-away-on-light-phone.png".
        val file = File(outputDir, "$num-$scenarioName-$scheme-${vp.name}.png")
        try {
            // A null glass, as in scenarios without liquidGlass, is written into the store as it
            // stands.
            ThemeStore.update(ThemeStore.state.value.copy(blurStyle = glass))
            LanguageSettings.setLanguage(locale)
            val stringResolver = resolver(flavor.copyBundle)
            // Each frame gets its own dispatcher, so coroutines left over from one scene do not
            // run in the next.
            val dispatcher = QueueDispatcher()
            val screen = content(dispatcher)
            // Pixel size is dp times scale, and Density(vp.scale) maps dp to pixels by the same
            // factor. Passing the dispatcher as coroutineContext runs the composition's effects
            // where CaptureRenderer can drive them.
            val scene = ImageComposeScene(
                width = (vp.widthDp * vp.scale).toInt(),
                height = (vp.heightDp * vp.scale).toInt(),
                density = Density(vp.scale),
                layoutDirection = LayoutDirection.Ltr,
                coroutineContext = dispatcher,
                content = {
                    deviceFrame(
                        flavor, locale, stringResolver, dark, composerFocused, vp, screen,
                    )
                },
            )
            // The inner finally closes the scene even when settle, configure or capture throws;
            // the outer catch then counts the failure.
            try {
                val renderer = CaptureRenderer(scene, dispatcher)
                renderer.settle()
                renderer.configure()
                PngWriter.write(renderer.capture(), file)
            } finally {
                scene.close()
            }
            println("[renderScreens] ${file.path}")
        } catch (t: Throwable) {
            // Failures are counted and logged with a stack trace; the loops go on to the next
            // frame.
            failed.value++
            System.err.println("[renderScreens] ${file.name}: FAILED ${t::class.simpleName}: ${t.message}")
            t.printStackTrace()
        }
    }

    /**
     * Renders one scenario for both schemes and both viewports, skipping combinations its spec
     * excludes, with a fresh resolver, fixture and state per frame.
     */
    private fun renderScenario(
        flavor: FlavorSpecPayload,
        outputDir: File,
        written: Counter,
        failed: Counter,
        spec: RouteSpec,
    ) {
        for (dark in listOf(false, true)) {
            for (vp in viewports) {
                // Tooltip scenarios are desktop-only, scrolled-down scenarios phone-only.
                if (spec.spotlight != null && vp.name != desktopName) continue
                // Scrolled-down scenarios are kept only on phone, so chat-liquid-glass and
                // chat-glass-off each give two frames.
                if (spec.scrolledDown && vp.name == desktopName) continue
                val scenarioResolver = resolver(flavor.copyBundle)
                val commands = defaultCommands()
                // The fixture carries the trip prompt and the full event list including
                // WORKFLOW_COMPLETE.
                val scenarioFixture = StoreFixture(
                    headline = chromeReviewName,
                    prompt = tripPrompt,
                    items = buildSessionEvents(),
                )
                val scenarioCmd = commands.first { it.isDefault }
                val base =
                    FixtureStepState(
                        fixture = scenarioFixture,
                        stringResolver = scenarioResolver,
                        commands = commands,
                        focusedCommandName = scenarioCmd.name,
                        awayMode = spec.awayMode,
                    )
                // The scenario's liquidGlass value becomes the frame's blur style, and
                // composerFocused is passed through to the providers in deviceFrame.
                renderShot(
                    written, outputDir, flavor, failed, spec.name, dark, vp, spec.liquidGlass,
                    composerFocused = spec.composerFocused,
                    content = chatScenarioContent(vp, base, scenarioFixture, spec),
                    configure = { configureShot(vp, spec, this) },
                )
            }
        }
    }

    /** Name of the desktop viewport. */
    private const val desktopName = "desktop"

    /** The session screen driven by the fixture state. */
    @Composable
    private fun sessionPanel(state: FixtureStepState) {
        // The fixture state hands the screen its replayed session.
        SessionDetailScreen(
            state.session.viewModel,
            state.session.command,
            onBack = remember { {} },
        )
    }

    /** The session screen with the nav bar hidden. */
    @Composable
    private fun provideScreenContent(state: FixtureStepState) {
        // Hides the nav bar for everything composed inside, so the session screen is drawn without
        // it.
        CompositionLocalProvider(LocalNavBarVisible provides false) {
            sessionPanel(state = state)
        }
    }

    @Composable
    private fun chatPanel(state: FixtureStepState) {
        // The back callback is remembered as a no-op because nothing navigates in a capture.
        val onBack = remember { {} }
        SessionDetailScreen(
            state.session.viewModel,
            state.session.command,
            onBack = onBack,
        )
    }

    /**
     * The dispatcher argument is ignored because this content has no view model to bind.
     */
    private fun chatScreen(
        state: FixtureStepState,
    ): (QueueDispatcher) -> @Composable () -> Unit =
        {
            {
                CompositionLocalProvider(LocalNavBarVisible provides false) {
                    chatPanel(state = state)
                }
            }
        }

    /**
     * Wraps the content in ChromeReviewContent with the viewport's top and bottom insets, 44 and
     * 34 dp on phone.
     */
    @Composable
    private fun renderViewport(vp: DeviceViewport, content: @Composable () -> Unit) {
        ChromeReviewContent(vp.topInsetDp, vp.bottomInsetDp) {
            content()
        }
    }

    /**
     * Root of every scene: app-wide providers first, with the scheme, locale, resolver and
     * composer focus, then the viewport insets, then the screen itself.
     */
    @Composable
    private fun deviceFrame(
        flavor: FlavorSpecPayload,
        locale: AppLocale,
        stringResolver: StringResolver,
        dark: Boolean,
        composerFocused: Boolean,
        vp: DeviceViewport,
        renderer: @Composable () -> Unit,
    ) {
        // The captured flavor from ComponentFactory goes in alongside the payload flavor; layout
        // direction is fixed to left-to-right as in the scene.
        StoreShotProviders(
            DesktopFlavor.load(),
            flavor,
            locale,
            LayoutDirection.Ltr,
            stringResolver,
            dark,
            composerFocused = composerFocused,
        ) {
            renderViewport(vp, renderer)
        }
    }

    /** Desktop renders the cards frame, phone the session screen. */
    private fun chatScenarioContent(
        vp: DeviceViewport,
        base: FixtureStepState,
        scenarioFixture: StoreFixture,
        spec: RouteSpec,
    ): (QueueDispatcher) -> @Composable () -> Unit = {
        {
            if (vp.name == desktopName) {
                // Desktop gets the cards frame with no extra items. tipTab is null except in the
                // shortcuts scenario, which passes NavTab.Shortcuts.
                StoreShotRenderer.renderCardsFrame(
                    base,
                    scenarioFixture,
                    emptyList(),
                    spec.tipTab,
                )
            } else {
                // Phone shows the session screen alone, with the nav bar hidden.
                provideScreenContent(state = base)
            }
        }
    }

    /**
     * Runs after the first settle. The scroll amount is 45% of the viewport height in pixels, for
     * example 812 x 2 x 0.45 = 730.8 on phone and 900 x 1 x 0.45 = 405 on desktop, with the sign
     * as the renderer expects.
     */
    private fun configureShot(vp: DeviceViewport, spec: RouteSpec, renderer: CaptureRenderer) {
        // Scroll by 45% of the viewport height in pixels.
        renderer.scrollBy(-vp.heightDp * vp.scale * 0.45f)
        // The tip button is clicked only on phone, followed by a longer settle so the opened tip
        // has time to appear in the capture.
        if (vp.name != desktopName) {
            spec.tipButtonId?.let { buttonId ->
                renderer.clickTag(buttonId)
                renderer.settle(30)
            }
        }
        // Hover happens last so the tooltip is showing at capture; renderScenario keeps spotlight
        // specs on desktop only.
        spec.spotlight?.let { tooltipId ->
            renderer.hoverTag(tooltipId)
        }
    }

    /** Lets the frame settle. */
    private fun settleScreen(renderer: CaptureRenderer) {
        // Used for the new-chat frames; the 30 is passed to CaptureRenderer.settle as it stands.
        renderer.settle(30)
    }

    /** Brings the theme row into view, then settles. */
    private fun setThemeAndSettle(renderer: CaptureRenderer) {
        // The settings list may not start at the theme row, so it is scrolled into view before the
        // extra settle.
        renderer.scrollToAnchor("engine.settings.theme", 0f)
        renderer.settle(30)
    }

    /** Lets the privacy frame settle. */
    private fun settlePrivacyScreen(renderer: CaptureRenderer) {
        renderer.settle(30)
    }

    /** Lets the reader frame settle. */
    private fun settleReaderScreen(renderer: CaptureRenderer) {
        renderer.settle(30)
    }

    /** Renders [SettingsSections] with the given view model. */
    @Composable
    private fun settingsPanel(viewModel: SettingsViewModel) {
        // The message callback is a remembered no-op, so messages the view model raises are
        // dropped in captures; the language picker is shown.
        SettingsSections(
            viewModel = viewModel,
            onShowMessage = remember { { _: String -> } },
            overlayFlag = ComponentFactory.noopFlag(),
            showLanguagePicker = true,
        )
    }

    /**
     * The view model is built when renderShot calls this factory, before the scene exists, with a
     * CoroutineScope on the frame's dispatcher, so its work runs and settles on the same
     * dispatcher as the scene.
     */
    private fun settingsContent(
        stringResolver: StringResolver,
    ): (QueueDispatcher) -> @Composable () -> Unit = { dispatcher ->
        val viewModel = ComponentFactory.createScreen(stringResolver, CoroutineScope(dispatcher))
        val panel: @Composable () -> Unit = {
            settingsPanel(viewModel = viewModel)
        }
        panel
    }

    /** One section of the privacy screen. */
    @Composable
    private fun privacyFootPanel(section: PrivacySection) {
        // The back callback is a remembered no-op; only the section key picks what the screen
        // shows.
        PrivacyScreen(section.key, remember { {} })
    }

    /**
     * The dispatcher is ignored here, as in chatScreen; the section is captured by the returned
     * lambda.
     */
    private fun privacyFootContent(section: PrivacySection): (QueueDispatcher) -> @Composable () -> Unit = {
        {
            privacyFootPanel(section = section)
        }
    }
}
