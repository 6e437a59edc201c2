package com.bravitro.engine.client.render.storeshots

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.FeatureFlagMerge
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.CommandLibrary
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.session.SessionTitleFormatter
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.EngineScreens
import com.bravitro.engine.client.LocalCompanionApps
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalTypographySpec
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.nav.ForcedFlagLocal
import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.render.storeshots.compositor.CompositorLook
import com.bravitro.engine.client.screens.HomeTabsScreen
import com.bravitro.engine.client.screens.MarkdownBody
import com.bravitro.engine.client.screens.MediaFile
import com.bravitro.engine.client.screens.QuizLab
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.ShortcutsScreen
import com.bravitro.engine.client.screens.WorkflowController
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.GlassChrome
import com.bravitro.engine.client.theme.SettingsStore
import com.bravitro.engine.client.theme.SharpshooterTheme

import java.io.File
import java.time.Instant
import kotlin.system.exitProcess

/** Screens that frame the composer or one of its pickers rather than a transcript card. */
private val PICKER_SCREENS = setOf("composer", "effort-picker", "picker", "workflow-picker")

/** Cards render at this multiple of the device's pixels and density. */
private const val CARD_SCALE = 2

/** Card scenes are this many times taller again, so long cards fit in one scene. */
private const val CARD_HEIGHT_FACTOR = 2

/**
 * Renders store listing frames from a storyboard and on-disk fixtures.
 *
 * Arguments come as `--name value` pairs: `--storyboard`, `--fixtures`, `--out`, `--flavor-spec` and
 * `--register` are required; `--flavor-spec-url`, `--locales`, `--frames`, `--appearance`,
 * `--composer-context`, `--cards-only`, `--look`, `--card-reflow`, `--chrome`, `--list-panel`, `--flavor`,
 * `--accent` and `--background` are optional. The process exits with 1 when any frame failed.
 */
fun main(args: Array<String>) {
    // Preferences resolve through the in-memory factory for the whole run.
    System.setProperty(
        "java.util.prefs.PreferencesFactory",
        MemoryPreferencesFactory::class.java.name
    )
    val options = args.toList().chunked(2).associate { it[0].removePrefix("--") to it[1] }
    val storyboard = Storyboard.load(File(options.getValue("storyboard")))
    val accent = (options["accent"] ?: storyboard.accent)?.let { requested ->
        AccentColor.entries.singleOrNull { it.name == requested }
            ?: error("--accent $requested: one of ${AccentColor.entries.joinToString { it.name }}")
    } ?: AccentColor.Blue
    val background = options["background"]?.let { requested ->
        Background.entries.singleOrNull { it.name == requested }
            ?: error("--background $requested: one of ${Background.entries.joinToString { it.name }}")
    } ?: AppSettings().background
    SettingsStore.apply(SettingsStore.state.value.copy(accent = accent, background = background))
    val fixturesDir = File(options.getValue("fixtures"))
    val outDir = File(options.getValue("out"))
    // Without a flavor spec on disk, fetch it from the given URL first.
    val flavorSpecFile = File(options.getValue("flavor-spec"))
    if (!flavorSpecFile.isFile) {
        val url = options["flavor-spec-url"]
            ?: error("no ${flavorSpecFile.path}: pass -PflavorSpecUrl=<daemon>/v1/flavor/<id>/spec to snapshot it")
        downloadFlavorSpec(url, flavorSpecFile)
    }
    val payload = readFlavorSpec(flavorSpecFile)
    println("[renderStoreShots] flavor payload: ${flavorSpecFile.path}")
    val locales = options["locales"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        ?: storyboard.locales
    val frames = options["frames"]?.split(',')?.map { it.trim() }?.toSet()
    val renderOptions = RenderOptions(
        dark = options["appearance"]?.let { it == "dark" } ?: storyboard.dark,
        composerContext = options["composer-context"]?.takeIf { it.isNotBlank() },
        cardsOnly = options["cards-only"] == "true",
        // Cards go dark only when the look has a dark variant and the run is dark.
        lookDark = CompositorLook.parse(options["look"] ?: storyboard.look).hasDarkVariant &&
            (options["appearance"]?.let { it == "dark" } ?: storyboard.dark),
        cardReflow = options["card-reflow"]?.takeIf { it.isNotBlank() }?.let { value ->
            requireNotNull(value.toFloatOrNull()?.takeIf { it in 0.5f..3.0f }) {
                "--card-reflow $value: a factor between 0.5 and 3"
            }
        } ?: 1.0f,
        opaqueChrome = options["chrome"] == "opaque",
        listPanel = when (val name = options["list-panel"]) {
            null, "chats" -> NavDestination.Chats
            "closed" -> null
            else -> NavDestination.entries.singleOrNull { it.name.equals(name, ignoreCase = true) }
                ?: error("--list-panel $name: closed or one of ${NavDestination.entries.joinToString()}")
        },
    )
    val flavorName = options["flavor"] ?: "kvinta"
    val registrarClass = options["register"] ?: error("pass --register <flavor registrar class>")
    val registrar = Class.forName(registrarClass)
    registrar.getDeclaredMethod("register").invoke(registrar.getField("INSTANCE").get(null))
    val spec = FlavorRegistry.all().singleOrNull { it.id == flavorName }
        ?: error("flavor $flavorName is not registered")
    var written = 0
    var refused = 0
    var failed = 0
    for (locale in locales) {
        for (frame in storyboard.framesFor(locale)) {
            if (frames != null && frame.id !in frames) continue
            for (deviceId in frame.devices) {
                val device = storyboard.devices[deviceId] ?: error("frame ${frame.id} names unknown device $deviceId")
                val deviceOutDir = File(outDir, "$locale/$deviceId")
                // A failing frame is counted and logged, and the run goes on with the next one.
                val result = try {
                    renderFrame(
                        spec, renderOptions, locale, storyboard.fixtureLocale(locale, frame.fixture, fixturesDir),
                        frame, device, fixturesDir, payload, deviceOutDir,
                    )
                } catch (failure: Throwable) {
                    failed++
                    val frameKey = "$locale/$deviceId/${frame.id}"
                    System.err.println(
                        "[renderStoreShots] $frameKey: FAILED " +
                            "${failure::class.simpleName}: ${failure.message}",
                    )
                    failure.printStackTrace()
                    val reasons = listOf("render_failed: ${failure.message}")
                    if (renderOptions.cardsOnly) FrameOutcome(false, reasons)
                    else refuseFrame(frameKey, deviceOutDir, frame, reasons)
                }
                if (result.written) written++ else refused++
            }
        }
    }
    println("[renderStoreShots] done: $written written, $refused refused ($failed failed) → ${outDir.absolutePath}")
    exitProcess(if (failed > 0) 1 else 0)
}

/** The interface language for a store locale, matched on its language tag. */
fun interfaceLanguageForLocale(storeLocale: String): Language {
    val language = storeLocale.substringBefore('-').lowercase()
    return Language.entries.firstOrNull { it.tag == language }
        ?: error("no interface language for store locale $storeLocale")
}

private fun renderFrame(
    spec: ClientFlavorSpec,
    options: RenderOptions,
    locale: String,
    fixtureLocale: String,
    frame: StoreFrame,
    device: StoreDevice,
    fixturesDir: File,
    payload: FlavorSpecPayload,
    outDir: File,
): FrameOutcome {
    val language = interfaceLanguageForLocale(locale)
    val frameKey = "$locale/${device.id}/${frame.id}"
    // A frame may carry no fixture at all; it then renders an empty session.
    val fixtureFile = frame.fixture?.let { File(fixturesDir, "$fixtureLocale/$it/session.json") }
    if (fixtureFile != null && !fixtureFile.isFile) {
        return refuseFrame(frameKey, outDir, frame, listOf("fixture_missing: ${fixtureFile.path}"))
    }
    val loaded = fixtureFile?.let { StoreFixture.load(it) } ?: StoreFixture()
    // A frame that names a run shows the fixture cut off after that run.
    val fixture = frame.runIndex?.let { index ->
        require(index in 1..loaded.allRuns.size) { "frame ${frame.id} shows run $index of ${loaded.allRuns.size}" }
        loaded.copy(earlierRuns = emptyList(), run = null, runs = loaded.allRuns.take(index))
    } ?: loaded
    val effectiveFixture = contextFixtureFor(fixture, frame, options, File(fixturesDir, fixtureLocale))
    LanguageSettings.setLanguage(language)
    val strings = resolver(payload.copyBundle)
    val commands = effectiveFixture.commands ?: defaultCommands()
    val resolveFile: (String) -> File? = { url -> findScenarioMaterial(fixturesDir, fixtureLocale, url) }
    val defaultCommandName = commands.firstOrNull { it.isDefault }?.name ?: CommandLibrary.Default.commandName
    val imagesByOperation = frame.fixture?.let { fixtureName ->
        loadJobArtifacts(effectiveFixture, File(fixturesDir, "$fixtureLocale/$fixtureName"))
    }.orEmpty()
    // Every finished image job needs its picture on disk, or the frame is refused.
    val missingImages = collectImageJobs(effectiveFixture).map { it.operationId }.distinct() - imagesByOperation.keys
    if (missingImages.isNotEmpty()) {
        return refuseFrame(
            frameKey,
            outDir,
            frame,
            listOf("picture_missing: ${missingImages.joinToString()}"),
        )
    }
    val screenState = StoreShotState(
        effectiveFixture, strings, commands, defaultCommandName, resolveFile,
        mediaByOperation = imagesByOperation,
    )
    val listedSessions =
        if (device.isTablet && effectiveFixture.chats == null) listSessions(File(fixturesDir, fixtureLocale))
        else emptyList()
    val dispatcher = SceneDispatcher()
    val probe = StoreFixtureHolder()
    val layoutDirection = if (language == Language.Hebrew) LayoutDirection.Rtl else LayoutDirection.Ltr
    val content: @Composable () -> Unit = {
        StoreShotProviders(
            spec, payload, language, layoutDirection, strings, options.dark, opaqueChrome = options.opaqueChrome,
        ) {
            if (device.isTablet) TabletChats(screenState, effectiveFixture, listedSessions, options.listPanel)
            else PhoneChat(screenState)
            AccentProbe(probe)
        }
    }
    // Cards render from their own state in a separate scene.
    val cardsState = StoreShotState(
        effectiveFixture, strings, commands, defaultCommandName, resolveFile,
        mediaByOperation = imagesByOperation,
    )
    val cardsContent: @Composable () -> Unit = {
        StoreShotProviders(spec, payload, language, layoutDirection, strings, options.lookDark, card = true) {
            if (device.isTablet) TabletChats(cardsState, effectiveFixture, listedSessions, options.listPanel)
            else PhoneChat(cardsState)
        }
    }
    if (options.cardsOnly) {
        // Cards are added to the sidecar of a frame rendered earlier.
        val sidecar = File(outDir, "${frame.id}.json")
        if (!sidecar.isFile) {
            return refuseFrame(
                frameKey, outDir, frame, listOf("cards_only: no rendered screen, render the frame first"),
            )
        }
        PngWriter.writeCards(
            sidecar,
            renderCards(
                frame, device, options, layoutDirection, dispatcher, cardsContent, outDir,
                resolveFile, effectiveFixture, cardsState,
            ),
        )
        println("[renderStoreShots] $frameKey cards → ${File(outDir, "${frame.id}.cards").path}")
        return FrameOutcome(true, emptyList())
    }
    val scene = ImageComposeScene(
        device.widthPx, device.heightPx, Density(device.density), layoutDirection, dispatcher, content,
    )
    try {
        val renderer = StoreShotRenderer(scene, dispatcher)
        renderer.advanceFrames()
        screenState.snapshotBuffer.flush()
        when (frame.screen) {
            "effort-picker", "picker", "workflow-picker" -> {
                if (effectiveFixture !== fixture) {
                    renderer.scrollToAnchor("engine.session.request_card", 0.0f)
                }
                renderer.clickTag(frame.clickKey?.let { resolveCopyKey(it) } ?: "engine.session_detail.command_selector")
            }
            "composer" -> if (effectiveFixture !== fixture) {
                renderer.scrollToAnchor("engine.session.request_card", 0.0f)
            }
            // Any other frame scrolls to the card it names.
            else -> frame.clickKey?.let { key ->
                renderer.scrollToAnchor(
                    resolveDocumentCommand(resolveCopyKey(key), effectiveFixture),
                    frame.scales[device.id] ?: frame.scale,
                    frame.hoverFlag,
                )
            }
        }
        renderer.advanceFrames(30)
        val report = renderer.buildReport(language, effectiveFixture)
        val refusals = report.refusals
        if (refusals.isNotEmpty()) {
            return refuseFrame(frameKey, outDir, frame, refusals, report.facts)
        }
        val image = renderer.capture()
        outDir.mkdirs()
        PngWriter.write(image, File(outDir, "${frame.id}.png"))
        val cards = renderCards(
            frame, device, options, layoutDirection, dispatcher, cardsContent, outDir,
            resolveFile, effectiveFixture, cardsState,
        )
        PngWriter.writeSidecar(
            File(outDir, "${frame.id}.json"), image, report.facts, emptyList(), probe.accent, cards, probe.palette,
        )
        println("[renderStoreShots] $frameKey → ${File(outDir, "${frame.id}.png").path}")
        return FrameOutcome(true, emptyList())
    } finally {
        scene.close()
    }
}

/** Logs the reasons, removes the frame's previous image and writes a sidecar that records the refusal. */
private fun refuseFrame(
    frameKey: String,
    directory: File,
    frame: StoreFrame,
    reasons: List<String>,
    facts: Map<String, String> = emptyMap(),
): FrameOutcome {
    reasons.forEach { System.err.println("[renderStoreShots] REFUSED $frameKey: $it") }
    directory.mkdirs()
    File(directory, "${frame.id}.png").delete()
    PngWriter.writeSidecar(File(directory, "${frame.id}.json"), null, facts, reasons)
    return FrameOutcome(false, reasons)
}

/** A field name of [UiTestTags] resolves to that field's tag; anything else passes through unchanged. */
private fun resolveCopyKey(copyKey: String): String =
    runCatching { UiTestTags::class.java.getField(copyKey).get(null)!! as String }.getOrNull() ?: copyKey

/** The engine's default commands, in order, with the first one as the default. */
fun defaultCommands(): List<CommandDto> =
    CommandLibrary.defaults().mapIndexed { index, def ->
        CommandDto(
            name = def.commandName,
            prompt = def.prompt,
            enabled = true,
            sortOrder = index,
            isDefault = index == 0,
        )
    }

/** Provides the flavor's tokens, flags, strings, typography and theme around a captured screen. */
@Composable
fun StoreShotProviders(
    spec: ClientFlavorSpec,
    payload: FlavorSpecPayload,
    language: Language,
    layoutDirection: LayoutDirection,
    strings: StringResolver,
    dark: Boolean,
    card: Boolean = false,
    opaqueChrome: Boolean = card,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalStringOverrides provides (spec.defaultThemeTokens + payload.themeTokens),
        LocalFeatureFlags provides FeatureFlagMerge.merge(spec.defaultFeatureFlags, payload.featureFlags),
        LocalStringFallbacks provides EngineScreens.copyBundle(payload.copyBundle, language),
        LocalTypographySpec provides payload.typography,
        LocalStringResolver provides strings,
        LocalLayoutDirection provides layoutDirection,
        LocalLegalLinks provides spec.legal,
        LocalCompanionApps provides spec.companionApps,
        LocalPrimaryText provides spec.displayName,
        GlassChrome.platformBlurLocal provides opaqueChrome,
        // Cards measure markdown at the base scale; screens keep the inherited one.
        MarkdownBody.markdownFontScaleLocal provides
            if (card) 1.0f
            else MarkdownBody.markdownFontScaleLocal.current,
        QuizLab.debugLocal provides false,
    ) {
        SharpshooterTheme(
            extraTokens = spec.defaultThemeTokens + payload.themeTokens,
            typography = payload.typography,
            darkTheme = dark,
        ) {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                GlassChrome.Root {
                    content()
                }
            }
        }
    }
}

/** The phone layout: the session screen alone, with the forced flag off. */
@Composable
private fun PhoneChat(state: StoreShotState) {
    CompositionLocalProvider(ForcedFlagLocal.local provides false) {
        SessionDetailScreen(state as WorkflowController, {}, {})
    }
}

/**
 * The tablet layout: navigation rail, an optional list pane (chats or shortcuts) and the session screen.
 * A null [selected] closes the list pane.
 */
@Composable
fun TabletChats(state: StoreShotState, fixture: StoreFixture, listedSessions: List<SessionSummary>, selected: NavDestination?) {
    CompositionLocalProvider(ForcedFlagLocal.local provides true) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The list pane takes 360dp, or 40% of the width when that is narrower.
            val listPaneWidth = minOf(360.dp, maxWidth * 0.4f)
            Row(modifier = Modifier.fillMaxSize()) {
                HomeTabsScreen.homeNavigationRail(selected, {})
                VerticalDivider(modifier = Modifier.fillMaxHeight())
                if (selected != null) {
                    Row(modifier = Modifier.width(listPaneWidth).fillMaxHeight()) {
                        Box(modifier = Modifier.weight(1f)) {
                            if (selected == NavDestination.Shortcuts) {
                                ShortcutsScreen(state.shortcutsEnabled.collectAsState().value, {})
                            } else {
                                ChatIndexPane(
                                    ChatListState.Loaded("store", fixture.chats ?: listedSessions),
                                    fixture.sessionId,
                                    {},
                                    onNewChat = {},
                                    onRefresh = {},
                                    onRename = { _, _ -> },
                                    onDelete = {},
                                )
                            }
                        }
                        VerticalDivider(modifier = Modifier.fillMaxHeight())
                    }
                }
                Box(modifier = Modifier.weight(1f)) {
                    SessionDetailScreen(state as WorkflowController, onBack = {})
                }
            }
        }
    }
}

/**
 * Picker and composer frames without runs of their own borrow the session of a context fixture, keeping
 * their own commands and draft where the context has none. Other frames drop the composer draft.
 */
private fun contextFixtureFor(
    fixture: StoreFixture,
    frame: StoreFrame,
    options: RenderOptions,
    localeDir: File,
): StoreFixture {
    if (frame.screen !in PICKER_SCREENS) return fixture.copy(composerDraft = null)
    if (fixture.allRuns.isNotEmpty()) return fixture
    val context = fixture.contextFixture ?: options.composerContext ?: return fixture
    val contextFile = File(localeDir, "$context/session.json").takeIf { it.isFile }
    val donor = contextFile?.let { StoreFixture.load(it) }
    if (donor != null) {
        return donor.copy(
            commands = fixture.commands ?: donor.commands,
            composerDraft = donor.composerDraft ?: fixture.composerDraft,
            contextFixture = null,
        )
    }
    System.err.println("[renderStoreShots] composer context $context missing for ${localeDir.name}; the new-chat hint shows")
    return fixture
}

/** Records the rendered accent and palette in [holder] for the frame's sidecar. */
@Composable
private fun AccentProbe(holder: StoreFixtureHolder) {
    val scheme = MaterialTheme.colorScheme
    val primaryOverride = LocalStringOverrides.current["palette.primary"]
    SideEffect {
        holder.accent = scheme.primary.toHexString()
        holder.palette = scheme.schemeTokens() + listOfNotNull(primaryOverride?.let { "palette.primary" to it })
    }
}

/** `#RRGGBB` for a colour, without alpha. */
private fun Color.toHexString(): String = "#%06X".format(toArgb() and 0xFFFFFF)

/** The scheme's colour roles as hex values, plus contrast ratios of text roles on surface roles. */
private fun ColorScheme.schemeTokens(): Map<String, String> {
    val roles = linkedMapOf(
        "background" to background, "surface" to surface, "surfaceBright" to surfaceBright,
        "surfaceDim" to surfaceDim, "surfaceContainerLowest" to surfaceContainerLowest,
        "surfaceContainerLow" to surfaceContainerLow, "surfaceContainer" to surfaceContainer,
        "surfaceContainerHigh" to surfaceContainerHigh, "surfaceContainerHighest" to surfaceContainerHighest,
        "surfaceVariant" to surfaceVariant, "inverseSurface" to inverseSurface, "inverseOnSurface" to inverseOnSurface,
        "surfaceTint" to surfaceTint,
        "onBackground" to onBackground, "onSurface" to onSurface, "onSurfaceVariant" to onSurfaceVariant,
        "outline" to outline, "outlineVariant" to outlineVariant,
        "primary" to primary, "primaryContainer" to primaryContainer,
        "secondaryContainer" to secondaryContainer, "tertiaryContainer" to tertiaryContainer,
    )
    val contrasts = listOf("onSurface", "onSurfaceVariant", "outline", "outlineVariant").flatMap { text ->
        listOf("surface", "surfaceContainer", "surfaceContainerHighest").map { surface ->
            "contrast $text/$surface" to contrastRatio(roles.getValue(text), roles.getValue(surface))
        }
    }
    return roles.mapValues { it.value.toHexString() } + contrasts
}

/** Maps a card to the tag its role renders with. */
private fun remapCard(card: StoreCard, wide: Boolean): StoreCard {
    // A role that is a UiTestTags field name takes that field's tag.
    val namedTag = card.role?.let { role ->
        runCatching { UiTestTags::class.java.getField(role).get(null)!! as String }.getOrNull()
    }
    return when {
        namedTag != null -> card.copy(tag = namedTag)
        card.tag == UiTestTags.listItem(0).substringBeforeLast('.') + ".*" && !wide -> card.copy(tag = "section:")
        card.role == "MARKDOWN_LIST_ITEM" ->
            if (wide) card.copy(tag = UiTestTags.listItem(card.index), index = 0)
            else card.copy(tag = "section:")
        card.role == "DOCUMENT_RECOMMENDATION" -> card.copy(tag = "engine.markdown.paragraph", index = 0)
        card.role == "DOCUMENT_FORM_FIELDS" -> card.copy(tag = "engine.markdown.table_stacked", index = 0)
        card.role == "DOCUMENT_SOURCES_LIST" -> card.copy(tag = "sources:")
        card.role == "SESSION_MESSAGE_PHOTO" -> card.copy(tag = UiTestTags.imageMoreKey("") + "*")
        card.tag == "engine.session_detail.commands_menu" ->
            card.copy(tag = "engine.session_detail.commands_popover")
        else -> card.copy(tag = resolveCopyKey(card.tag))
    }
}

/** Whether the last run's document, or else its last assistant message, contains a markdown table. */
private fun documentHasTable(fixture: StoreFixture): Boolean {
    val run = fixture.allRuns.lastOrNull() ?: return false
    val content = run.artifacts?.documentContent
        ?: run.events.lastOrNull { it.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE }?.text
        ?: return false
    return Regex("(?m)^\\s*\\|?\\s*:?-{3,}").containsMatchIn(content)
}

/**
 * Swaps the two document commands for the one that fits the fixture: the complete-document command when
 * the last run has a document, the answer-document command when it has none.
 */
private fun resolveDocumentCommand(key: String, fixture: StoreFixture): String {
    val hasDocument = fixture.allRuns.lastOrNull()?.artifacts?.documentContent != null
    return when {
        key == "engine.session.answer.document" && hasDocument -> "engine.session.complete_document"
        key == "engine.session.complete_document" && !hasDocument && fixture.allRuns.isNotEmpty() ->
            "engine.session.answer.document"
        else -> key
    }
}

/** Finds the file a URL names in a `materials` directory under the scenarios of [scenario], if any. */
private fun findScenarioMaterial(fixturesDir: File, scenario: String, url: String): File? {
    val name = url.substringAfterLast('/')
    return File(fixturesDir.parentFile, "scenarios/$scenario").walkTopDown()
        .firstOrNull { it.isFile && it.name == name && it.parentFile.name == "materials" }
}

/** On a tablet, a stacked table card renders as a grid. */
private fun stackedTableToGrid(card: StoreCard, wide: Boolean): StoreCard =
    if (wide && card.tag == "engine.markdown.table_stacked")
        card.copy(tag = "engine.markdown.table_grid")
    else card

/**
 * Lists the sessions of every fixture in [fixturesLocaleDir] that has timestamped events, one per
 * session id, ordered by [SessionActivityComparator].
 */
fun listSessions(fixturesLocaleDir: File): List<SessionSummary> =
    fixturesLocaleDir.listFiles().orEmpty()
        .mapNotNull { dir -> File(dir, "session.json").takeIf { it.isFile } }
        .mapNotNull { file ->
            val fixture = StoreFixture.load(file)
            val timestamps = fixture.allRuns.flatMap { run -> run.events.mapNotNull { it.ts } }
            if (timestamps.isEmpty()) {
                null
            } else {
                SessionSummary(
                    sessionId = fixture.sessionId,
                    createdAt = Instant.ofEpochMilli(timestamps.min()).toString(),
                    updatedAt = Instant.ofEpochMilli(timestamps.max()).toString(),
                    title = fixture.title ?: fixture.requestText?.let { SessionTitleFormatter.format(it) },
                )
            }
        }
        .distinctBy { it.sessionId }
        .sortedWith(SessionActivityComparator())

/** The finished image jobs across all runs of the fixture. */
private fun collectImageJobs(fixture: StoreFixture): List<ImageGenerationJob> =
    fixture.allRuns.flatMap { it.events }
        .mapNotNull { it.imageGeneration }
        .filter { it.state == MediaGenerationState.COMPLETE }

/** The picture of each finished image job, by operation id, for jobs whose file exists in [frameDir]. */
private fun loadJobArtifacts(fixture: StoreFixture, frameDir: File): Map<String, MediaFile> =
    collectImageJobs(fixture).mapNotNull { job ->
        val artifact = job.artifacts.firstOrNull() ?: return@mapNotNull null
        val file = File(frameDir, artifact.path.substringAfterLast('/')).takeIf { it.isFile }
            ?: return@mapNotNull null
        job.operationId to MediaFile(file.readBytes(), artifact.path, artifact.mimeType)
    }.toMap()

/**
 * Renders the frame's cards in a scene at [CARD_SCALE] times the device's size and density, scaled again
 * by the card reflow factor, and crops each card into the frame's `.cards` directory.
 */
private fun renderCards(
    frame: StoreFrame,
    device: StoreDevice,
    options: RenderOptions,
    layoutDirection: LayoutDirection,
    dispatcher: SceneDispatcher,
    content: @Composable () -> Unit,
    outDir: File,
    resolveFile: (String) -> File?,
    fixture: StoreFixture,
    state: StoreShotState,
): List<CardShot> {
    if (frame.cards.isEmpty()) return emptyList()
    val cardDensity = device.density * CARD_SCALE * options.cardReflow
    val scene = ImageComposeScene(
        device.widthPx * CARD_SCALE,
        device.heightPx * CARD_SCALE * CARD_HEIGHT_FACTOR,
        Density(cardDensity),
        layoutDirection,
        dispatcher,
        content,
    )
    try {
        val renderer = StoreShotRenderer(scene, dispatcher)
        val cards = frame.cards.map { card ->
            val remapped = remapCard(card, documentHasTable(fixture))
            stackedTableToGrid(remapped.copy(tag = resolveDocumentCommand(remapped.tag, fixture)), device.isTablet)
        }
        val userFiles = fixture.allRuns.flatMap { run -> run.events.flatMap { it.userFiles.orEmpty() } }
        return renderer.captureCards(
            cards, File(outDir, "${frame.id}.cards"), cardDensity, resolveFile, userFiles,
        ) { driver ->
            state.snapshotBuffer.flush()
            // Picker frames open their picker before the cards are captured.
            if (frame.screen in PICKER_SCREENS && frame.screen != "composer") {
                driver.clickTag(frame.clickKey?.let { resolveCopyKey(it) } ?: "engine.session_detail.command_selector")
            }
        }
    } finally {
        scene.close()
    }
}

/** The contrast ratio of two colours, to two decimals. */
private fun contrastRatio(a: Color, b: Color): String {
    val (hi, lo) = listOf(a.luminance(), b.luminance()).sortedDescending()
    return "%.2f".format((hi + 0.05f) / (lo + 0.05f))
}
