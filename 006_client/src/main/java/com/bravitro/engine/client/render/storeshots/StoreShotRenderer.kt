/*
 * Renders store screenshots headlessly. main turns "--key value" pairs into options, fixes the
 * global accent and background, registers the flavor, then walks every locale, storyboard frame
 * and device and hands each to renderFrame. renderFrame loads and adjusts the frame's fixture,
 * builds FixtureStepState objects and composes them inside StoreShotProviders, as a phone or
 * tablet layout, in an ImageComposeScene. It then waits for anchors, scans for overflowing text,
 * and writes a PNG plus a JSON sidecar; refuseFrame records refusals instead. Card crops render in
 * a second, larger scene through renderCardSet, with card kinds remapped to current UI keys. Both
 * scenes share one QueueDispatcher, and process-wide settings such as the language are set
 * before a scene is composed.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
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
import com.bravitro.engine.api.client.FlavorRegistry
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.command.CommandDto
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.api.command.CommandHelpers
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.session.SessionTitleFormatter
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.LocalCompanionApps
import com.bravitro.engine.client.LocalStringFallbacks
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.LocalLegalLinks
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalTypographySpec
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.compat.CompatResult
import com.bravitro.engine.client.compat.FlavorSpecVersionGate
import com.bravitro.engine.client.localizeMessages
import com.bravitro.engine.client.nav.LocalWideLayout
import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.screens.ShortcutsPanel
import com.bravitro.engine.client.screens.ImageDeliverable
import com.bravitro.engine.client.screens.LocalChromeVisible
import com.bravitro.engine.client.screens.LocalContentAlpha
import com.bravitro.engine.client.screens.HomeNavigationRail
import com.bravitro.engine.client.screens.SessionDetailScreen
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.onboarding.FirstTask
import com.bravitro.engine.client.strings.LanguageSettings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.resolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.SharpshooterTheme
import com.bravitro.engine.client.theme.glassEnabledLocal
import com.bravitro.engine.client.theme.GlassPage

import java.io.File
import java.time.Duration
import java.time.Instant

import kotlin.system.exitProcess

/**
 * Renders the store screenshots headlessly: for every locale, storyboard
 * frame and device one PNG plus a JSON sidecar, and optional card crops
 * (`.cards`). Entry: [main].
 */

private val pickerKinds = setOf("composer", "effort-picker", "picker", "workflow-picker")

/** Card scenes render at this multiple of the device size and density. */
private const val CARD_SCALE = 2

/** Card scenes are this many times taller again, so long cards fit. */
private const val CARD_TALL = 2

/** Characters that end the opening phrase a starter task is titled by. */
private val titleSeparators = setOf('.', '\u3002', ':', '\uff1a')

/**
 * Arguments must come in flag/value pairs, because they are read two at a time; a frame that
 * throws is counted and logged, and the loop goes on. The process exits with status 1 only when at
 * least one frame threw, so refusals alone still exit with 0.
 */
fun main(args: Array<String>) {
    // Installed before anything touches java.util.prefs, because the JDK reads this property when
    // it first creates its preferences factory.
    System.setProperty("java.util.prefs.PreferencesFactory", MemoryPreferencesFactory::class.java.name)
    // The leading "--" is stripped from keys only, e.g. ["--out", "build/shots", "--frames",
    // "a,b"] becomes {out=build/shots, frames=a,b}.
    val opts = args.toList().chunked(2).associate { it[0].removePrefix("--") to it[1] }
    val storyboard = Storyboard.load(File(opts.getValue("storyboard")))
    // Precedence is --accent, then the storyboard's accent, then Blue; a name that matches no
    // ThemePalette entry stops the run and lists the valid names.
    val accent = (opts["accent"] ?: storyboard.accent)?.let { name ->
        ThemePalette.entries.singleOrNull { it.name == name }
            ?: error("--accent $name: one of ${ThemePalette.entries.joinToString { it.name }}")
    } ?: ThemePalette.Blue
    // The background has no storyboard fallback: absent means the ReadingAppearance default, and
    // an unknown name stops the run.
    val background = opts["background"]?.let { name ->
        Background.entries.singleOrNull { it.name == name }
            ?: error("--background $name: one of ${Background.entries.joinToString { it.name }}")
    } ?: ReadingAppearance().background
    // Written once into the global appearance state, before any scene is composed, so every frame
    // of this run uses the same accent and background.
    AppSettings.applySettings(AppSettings.state.value.copy(accent = accent, background = background))
    val fixturesDir = File(opts.getValue("fixtures"))
    val outDir = File(opts.getValue("out"))
    val flavorSpecFile = File(opts.getValue("flavor-spec"))
    // The spec is fetched only when the file is absent; an existing file is reused as it is, and
    // without --flavor-spec-url the run stops.
    if (!flavorSpecFile.isFile) {
        val url = opts["flavor-spec-url"]
            ?: error("no ${flavorSpecFile.path}: pass -PflavorSpecUrl=<daemon>/v1/flavor/<id>/spec to snapshot it")
        downloadFlavorSpec(url, flavorSpecFile)
    }
    val flavorPayload = readFlavorSpec(flavorSpecFile)
    // A payload older than the engine's window stops the run; a newer one goes on (the gate warns).
    val compat = FlavorSpecVersionGate.resolve(flavorPayload.version.value)
    if (compat is CompatResult.UpgradeRequired) {
        error("flavor payload ${flavorSpecFile.path}: spec version ${compat.payloadVersion} is older than ${compat.minVersion}")
    }
    println("[renderStoreShots] flavor payload: ${flavorSpecFile.path}")
    // Blank entries are dropped, e.g. "de-DE, ,fr-FR" gives [de-DE, fr-FR]; without --locales the
    // storyboard's list is used.
    val locales = opts["locales"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: storyboard.locales
    // A null set means every frame; a given set keeps only frames whose id is in it.
    val frameIds = opts["frames"]?.split(',')?.map { it.trim() }?.toSet()
    val deviceNames = opts["devices"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
    // Any value other than "dark" renders light; only an absent flag falls back to the storyboard.
    val dark = opts["appearance"]?.let { it == "dark" } ?: storyboard.dark
    val composerContext = opts["composer-context"]?.takeIf { it.isNotBlank() }
    val cardsOnly = opts["cards-only"] == "true"
    // A blank or absent value gives 1; an unparsable value or one outside 0.5..3 fails
    // requireNotNull, e.g. "1.5" gives 1.5 and "4" stops the run.
    val cardReflow = opts["card-reflow"]?.takeIf { it.isNotBlank() }?.let { raw ->
        requireNotNull(raw.toFloatOrNull()?.takeIf { it in 0.5f..3f }) {
            "--card-reflow $raw: a factor between 0.5 and 3"
        }
    } ?: 1f
    val opaqueChrome = opts["chrome"] == "opaque"
    // Absent or "chats" shows the chat list, "closed" gives null so the tablet shows no list pane,
    // and any other value must name a NavDestination entry, ignoring case.
    val listPanel = when (val raw = opts["list-panel"]) {
        null, "chats" -> NavDestination.Chats
        "closed" -> null
        else -> NavDestination.entries.singleOrNull { it.name.equals(raw, ignoreCase = true) }
            ?: error("--list-panel $raw: closed or one of ${NavDestination.entries.joinToString()}")
    }
    val renderOptions = RenderOptions(
        dark, composerContext, cardsOnly, opaqueChrome = opaqueChrome, tabletPane = listPanel, cardReflow = cardReflow,
    )
    val flavorId = opts["flavor"] ?: "kvinta"
    val registrar = opts["register"] ?: error("pass --register <flavor registrar class>")
    // The registrar is a Kotlin object whose register() adds the flavor to the registry.
    val registrarClass = Class.forName(registrar)
    // getField("INSTANCE") reads the Kotlin object's singleton, and register() is invoked on it
    // with no arguments; this must happen before the registry lookup below.
    registrarClass.getDeclaredMethod("register").invoke(registrarClass.getField("INSTANCE").get(null))
    // singleOrNull fails both when no flavor and when more than one flavor has this id.
    val spec = FlavorRegistry.flavors.singleOrNull { it.id == flavorId }
        ?: error("flavor $flavorId is not registered")
    // written and refused sum to the frames tried; failed counts the subset of refused frames that
    // threw.
    var written = 0
    var refused = 0
    var failed = 0
    for (locale in locales) {
        for (frame in storyboard.framesFor(locale)) {
            if (frameIds != null && frame.id !in frameIds) continue
            for (device in frame.devices) {
                if (deviceNames != null && device !in deviceNames) continue
                // This lookup sits outside runCatching, so a frame naming an unknown device aborts
                // the whole run instead of refusing one frame.
                val deviceSpec = storyboard.devices[device]
                    ?: error("frame ${frame.id} names unknown device $device")
                val deviceOut = File(outDir, "$locale/$device")
                // Any exception from fixture resolution or rendering is caught here, so one broken
                // frame does not stop the remaining locales, frames and devices.
                val result = runCatching {
                    val fixtureLocale = storyboard.resolveFixtureLocale(locale)
                    renderFrame(
                        spec, renderOptions, locale, fixtureLocale, frame, deviceSpec, fixturesDir, flavorPayload,
                        deviceOut, storyboard.framesFor(locale).mapNotNull { it.fixture }.toSet(),
                    )
                }.getOrElse { e ->
                    failed++
                    val frameKey = "$locale/$device/${frame.id}"
                    System.err.println("[renderStoreShots] $frameKey: FAILED ${e::class.simpleName}: ${e.message}")
                    e.printStackTrace()
                    val refusals = listOf("render_failed: ${e.message}")
                    // In cards-only mode a failure leaves the frame's existing PNG and JSON
                    // untouched; otherwise refuseFrame deletes the PNG and rewrites the JSON.
                    if (renderOptions.cardsOnly) FrameOutcome(written = false, refusals = refusals)
                    else refuseFrame(frameKey, deviceOut, frame, refusals)
                }
                // A frame that threw counts as refused here and also as failed above.
                if (result.written) written++ else refused++
            }
        }
    }
    println("[renderStoreShots] done: $written written, $refused refused ($failed failed) → ${outDir.absolutePath}")
    exitProcess(if (failed > 0) 1 else 0)
}

/** Store locale tag (e.g. `de-DE`) → the interface language of its language part. */
fun languageForStoreLocale(storeLocale: String): Language =
    Language.entries.firstOrNull { it.code == storeLocale.substringBefore('-').lowercase() }
        ?: error("no interface language for store locale $storeLocale")

/**
 * Builds one frame. It resolves the fixture, trims or swaps it for the frame, and checks that
 * every completed image job has its picture. It then composes the screen with AccentProbe in a
 * device-sized scene, waits for the frame kind's anchor, settles, and scans for overflow. It
 * writes the PNG, renders the cards and writes the JSON. Missing inputs or overflow go through
 * refuseFrame, and the cards-only path skips the main scene entirely.
 */
@OptIn(ExperimentalComposeUiApi::class)
private fun renderFrame(
    spec: ClientFlavorSpec,
    renderOptions: RenderOptions,
    locale: String,
    fixtureLocale: String,
    frame: StoreFrame,
    deviceSpec: StoreDevice,
    fixturesDir: File,
    flavorPayload: FlavorSpecPayload,
    outDir: File,
    fixtureIds: Set<String>,
): FrameOutcome {
    val language = languageForStoreLocale(locale)
    val frameKey = "$locale/${deviceSpec.id}/${frame.id}"
    // A frame with a fixture reads fixturesDir/<fixtureLocale>/<fixtureId>/session.json; a frame
    // without one renders an empty StoreFixture.
    val captured = frame.fixture?.let { File(fixturesDir, "$fixtureLocale/$it/session.json") }
    if (captured != null && !captured.isFile) {
        return refuseFrame(frameKey, outDir, frame, listOf("fixture_missing: ${captured.path}"))
    }
    val baseFixture = captured?.let { StoreFixture.loadFromFile(it) } ?: StoreFixture()
    // shownRuns keeps only the first N runs and clears chats. For example, a fixture with 3 runs
    // and shownRuns 2 shows runs 1 and 2, while 0 or 4 fails require, which main reports as a
    // failed frame.
    val runShotNumber = frame.run
    val fixture = if (runShotNumber != null) {
        require(runShotNumber in 1..baseFixture.allRuns.size) {
            "frame ${frame.id} shows run $runShotNumber of ${baseFixture.allRuns.size}"
        }
        baseFixture.copy(chats = emptyList(), runs = baseFixture.allRuns.take(runShotNumber))
    } else {
        baseFixture
    }
    // The locale's own dir is passed, so a composer context fixture is looked up under the same
    // fixture locale.
    val displayFixture = fixtureForFrame(fixture, frame, renderOptions, File(fixturesDir, fixtureLocale))
    // The language setting is process-wide and frames of different locales run in one process, so
    // it is set again for every frame before composing.
    LanguageSettings.setLanguage(language)
    val bundle = resolver(flavorPayload.copyBundle, language)
    // Fixture commands win; otherwise one command per CommandType is used, with the first as
    // default.
    val commands = displayFixture.commands ?: defaultCommands()
    val materialLookup = { ref: String -> findMaterialFile(fixturesDir, fixtureLocale, ref) }
    // Falls back to CommandType's default name only when no command in the list is flagged as
    // default.
    val defaultCommandName = commands.firstOrNull { it.isDefault }?.name ?: CommandHelpers.normalizeMode(null)
    val jobImages = frame.fixture?.let { loadJobImages(displayFixture, File(fixturesDir, "$fixtureLocale/$it")) }
        ?: emptyMap()
    val jobImageFiles = frame.fixture?.let { jobImageFiles(displayFixture, File(fixturesDir, "$fixtureLocale/$it")) }
        ?: emptyList()
    // Operation ids of completed jobs that have no loaded image. For example, completed jobs op1
    // and op2 with only op1's file present refuse the frame with "picture_missing: op2".
    val missingPictures = completedImageJobs(displayFixture).map { it.operationId }.distinct() - jobImages.keys
    if (missingPictures.isNotEmpty()) {
        return refuseFrame(frameKey, outDir, frame, listOf("picture_missing: ${missingPictures.joinToString()}"))
    }
    // This state drives the screenshot scene; the card scene gets its own instance below, so the
    // two compositions never share session state.
    val snapshotState = FixtureStepState(displayFixture, bundle, commands, defaultCommandName, materialLookup, images = jobImages)
    // Only tablets show a list, and only when the fixture brings no chats of its own; the starter
    // task rows are added there too.
    val localeChats = if (deviceSpec.isTablet && displayFixture.chats == null)
        listSessionsWithTasks(File(fixturesDir, fixtureLocale), fixtureIds, bundle)
    else emptyList()
    // One dispatcher serves as the coroutine context of both the main scene and the card scene and
    // is handed to each CaptureRenderer.
    val capture = QueueDispatcher()
    val paletteProbe = PaletteHolder()
    // The one right-to-left interface language.
    val layout = when (language) {
        Language.ARABIC -> LayoutDirection.Rtl
        else -> LayoutDirection.Ltr
    }
    // The screenshot body also hosts AccentProbe, which records the drawn palette into
    // paletteProbe for the JSON; the card body has no probe.
    val body: @Composable () -> Unit = {
        StoreShotProviders(
            spec, flavorPayload, language, layout, bundle, renderOptions.dark,
            opaqueChrome = renderOptions.opaqueChrome,
        ) {
            if (deviceSpec.isTablet) {
                TabletChats(snapshotState, displayFixture, localeChats, renderOptions.tabletPane)
            } else {
                PhoneChat(snapshotState)
            }
            AccentProbe(paletteProbe)
        }
    }
    val liveState = FixtureStepState(displayFixture, bundle, commands, defaultCommandName, materialLookup, images = jobImages)
    val cardBody: @Composable () -> Unit = {
        StoreShotProviders(spec, flavorPayload, language, layout, bundle, renderOptions.dark, card = true) {
            if (deviceSpec.isTablet) {
                TabletChats(liveState, displayFixture, localeChats, renderOptions.tabletPane)
            } else {
                PhoneChat(liveState)
            }
        }
    }
    // Cards-only needs the JSON of an earlier full render and only rewrites its card manifest; the
    // PNG is neither captured nor touched.
    if (renderOptions.cardsOnly) {
        val stateFile = File(outDir, "${frame.id}.json")
        if (!stateFile.isFile) {
            return refuseFrame(frameKey, outDir, frame, listOf("cards_only: no rendered screen, render the frame first"))
        }
        updateCardsManifest(
            stateFile,
            renderCardSet(frame, deviceSpec, renderOptions, layout, capture, cardBody, outDir, materialLookup, displayFixture, liveState),
        )
        println("[renderStoreShots] $frameKey cards → ${File(outDir, "${frame.id}.cards").path}")
        return FrameOutcome(written = true, refusals = emptyList())
    }
    val scene = ImageComposeScene(
        width = deviceSpec.widthPx,
        height = deviceSpec.heightPx,
        density = Density(deviceSpec.density),
        layoutDirection = layout,
        coroutineContext = capture,
        content = body,
    )
    // The finally block closes the scene on every path, including refusals returned early and
    // exceptions passed up to main.
    return try {
        val renderer = CaptureRenderer(scene, capture)
        // Order matters: the first composition settles, the session's pending state is flushed
        // into it, and only then are anchors awaited.
        renderer.settle()
        snapshotState.session.flush()
        when (frame.screen) {
            "composer" -> {
                // A composer frame shown over a borrowed context waits for its request card.
                if (displayFixture !== fixture) {
                    renderer.awaitAnchor("engine.session.request_card", 0f)
                }
            }
            "picker", "workflow-picker", "effort-picker" -> {
                if (displayFixture !== fixture) {
                    renderer.awaitAnchor("engine.session.request_card", 0f)
                }
                // The picker opens over the composer; wait for its anchor to mount.
                val backdrop = frame.anchor?.let { lookupStringField(it) } ?: "engine.session_detail.command_selector"
                renderer.awaitMount(backdrop)
            }
            else -> {
                val requestedId = frame.anchor
                if (requestedId != null) {
                    // The resolved id is swapped between the finished document and the answer in
                    // progress to match the last run; a device-specific budget overrides the
                    // frame's budget.
                    val commandId = remapCommandId(lookupStringField(requestedId), displayFixture)
                    val budget = frame.anchorAtOn[deviceSpec.id] ?: frame.anchorAt
                    renderer.awaitAnchor(commandId, budget, frame.anchorLast)
                }
            }
        }
        renderer.settle(30) // settle any short transition before capture
        // Text overflowing its slot refuses the frame instead of shipping it.
        val scan = renderer.scan(language, displayFixture)
        val overflows = scan.refusals
        if (overflows.isNotEmpty()) {
            // The atom positions found by the scan go into the refusal JSON, so the overflow can
            // be located without a PNG.
            return refuseFrame(frameKey, outDir, frame, overflows, scan.facts)
        }
        val shot = renderer.capture()
        outDir.mkdirs()
        PngWriter.write(shot, File(outDir, "${frame.id}.png"))
        // Cards render after the PNG is written, in their own scene, reusing the same capture
        // dispatcher.
        val cardSet = renderCardSet(frame, deviceSpec, renderOptions, layout, capture, cardBody, outDir, materialLookup, displayFixture, liveState)
        // Each probe key is resolved through lookupStringField and measured in the main screenshot
        // scene, not in the card scene.
        val cardImages = probeKeys().associateWith { renderer.measure(lookupStringField(it)) }
        // The refusal list is empty on success; primary and tokens come from the values
        // AccentProbe recorded during composition.
        writeFrameJson(
            File(outDir, "${frame.id}.json"), shot, scan.facts, emptyList(),
            paletteProbe.primary, cardSet, paletteProbe.tokens, cardImages, jobImageFiles,
        )
        println("[renderStoreShots] $frameKey → ${File(outDir, "${frame.id}.png").path}")
        FrameOutcome(written = true, refusals = emptyList())
    } finally {
        scene.close()
    }
}

/** Refuse a frame loudly: each refusal is printed, a stale PNG of the frame
 *  is removed and the refusals are recorded in the frame's `.json`. */
private fun refuseFrame(
    frameKey: String,
    outDir: File,
    frame: StoreFrame,
    refusals: List<String>,
    atomPositions: Map<String, String> = emptyMap(),
): FrameOutcome {
    // Every refusal reason gets its own stderr line, keyed by locale/device/frame.
    for (line in refusals) System.err.println("[renderStoreShots] REFUSED $frameKey: $line")
    outDir.mkdirs()
    // Deleting the PNG makes sure no stale image from an earlier run stays beside a refused frame;
    // a missing file is simply left alone.
    File(outDir, "${frame.id}.png").delete()
    // The JSON is overwritten with shot = null and the reasons, so a refused frame always leaves a
    // sidecar behind.
    writeFrameJson(File(outDir, "${frame.id}.json"), shot = null, atomPositions = atomPositions, refusals = refusals)
    return FrameOutcome(written = false, refusals = refusals)
}

/** [UiKeys] constant name → its string value; any other name passes through unchanged. */
private fun lookupStringField(name: String): String =
    runCatching { UiKeys::class.java.getField(name).get(null) as String }.getOrNull() ?: name

/**
 * One command per CommandType in all() order, with sortOrder set to the position and only the
 * first marked as default; e.g. three types give sortOrder 0, 1, 2 with isDefault true, false,
 * false.
 */
fun defaultCommands(): List<CommandDto> =
    ChatCommand.entries.mapIndexed { i, type ->
        CommandDto(
            name = type.wire,
            displayName = type.display,
            priority = i,
            isDefault = i == 0,
        )
    }

/**
 * The composition locals and theme every store frame renders inside.
 * `card` forces full content alpha; `opaqueChrome` defaults to `card`.
 */
@Composable
fun StoreShotProviders(
    flavorSpec: ClientFlavorSpec,
    payload: FlavorSpecPayload,
    language: Language,
    layoutDirection: LayoutDirection,
    catalog: StringResolver,
    dark: Boolean,
    card: Boolean = false,
    opaqueChrome: Boolean = card,
    content: @Composable () -> Unit,
) {
    // A card ignores any surrounding content alpha and draws fully opaque; a screen keeps the
    // inherited value.
    val softAlpha = if (card) 1f else LocalContentAlpha.current
    // For theme tokens, `+` lets the payload's tokens replace the flavor defaults with the same
    // key; LocalChromeVisible is always false in these frames.
    CompositionLocalProvider(
        LocalStringOverrides provides (flavorSpec.defaultThemeTokens + payload.themeTokens),
        LocalFeatureFlags provides (
            flavorSpec.defaultFeatureFlags +
            payload.featureFlags
        ),
        LocalStringFallbacks provides localizeMessages(payload.copyBundle, language),
        LocalTypographySpec provides payload.typography,
        LocalStringResolver provides catalog,
        LocalLayoutDirection provides layoutDirection,
        LocalLegalLinks provides flavorSpec.legal,
        LocalCompanionApps provides flavorSpec.companionApps,
        LocalPrimaryText provides flavorSpec.displayName,
        glassEnabledLocal provides (!opaqueChrome && glassEnabledLocal.current),
        LocalContentAlpha provides softAlpha,
        LocalChromeVisible provides false,
    ) {
        // The same merged tokens feed the palette overrides, and forceDark comes from the
        // appearance option rather than the host system.
        SharpshooterTheme(
            tokens = flavorSpec.defaultThemeTokens + payload.themeTokens,
            typographySpec = payload.typography,
            darkTheme = dark,
        ) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                // The content is drawn on a background-colored surface filling the whole scene,
                // inside GlassPage.
                GlassPage { content() }
            }
        }
    }
}

/** Phone station: the session detail screen alone. */
@Composable
private fun PhoneChat(
    component: FixtureStepState,
) {
    // LocalWideLayout is false on phones and true on tablets.
    CompositionLocalProvider(LocalWideLayout provides false) {
        // The callbacks are no-ops because nothing is interactive in a render; remember keeps one
        // lambda instance across recompositions.
        SessionDetailScreen(component.session.viewModel, component.session.command, remember { {} })
    }
}

/** Tablet station: nav panel, an optional list pane (chats or shortcuts)
 *  and the session detail screen in the remaining width. */
@Composable
internal fun TabletChats(
    component: FixtureStepState,
    fixture: StoreFixture,
    localeChats: List<SessionSummary>,
    pane: NavDestination?,
) {
    CompositionLocalProvider(LocalWideLayout provides true) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The list pane takes 40% of the width, capped at 360dp; e.g. 800dp wide gives 320dp,
            // and 1280dp wide gives 360dp.
            val pickerWidth = minOf(360.dp, maxWidth * 0.4f)
            Row(Modifier.fillMaxSize()) {
                // A null pane leaves no tab selected and skips the list pane below.
                HomeNavigationRail(selected = pane, onSelect = remember { { _: NavDestination -> } })
                VerticalDivider(Modifier.fillMaxHeight())
                if (pane != null) {
                    Row(Modifier.width(pickerWidth).fillMaxHeight()) {
                        Box(Modifier.weight(1f)) {
                            // The Shortcuts pane shows the shortcuts panel with the flag collected
                            // from the step state; every other pane shows the chat list.
                            if (pane == NavDestination.Shortcuts) {
                                val favorites = component.shortcutsEnabled.collectAsState().value
                                ShortcutsPanel(
                                    afkAway = favorites,
                                    onAfkToggle = remember { { _: Boolean -> } },
                                )
                            } else {
                                // The fixture's own chats take precedence over the list built from
                                // the locale's fixture dirs.
                                ChatIndexPane(
                                    state = ChatListState.ReadyState(
                                        "store",
                                        fixture.chats ?: localeChats,
                                    ),
                                    activeSessionId = fixture.sessionId,
                                    onOpenChat = remember { { _: SessionSummary -> } },
                                    onNewChat = remember { {} },
                                    onRetry = remember { {} },
                                    onRenameChat = remember { { _: SessionSummary, _: String -> } },
                                    onDeleteChat = remember { { _: SessionSummary -> } },
                                )
                            }
                        }
                        VerticalDivider(Modifier.fillMaxHeight())
                    }
                }
                // The detail screen takes whatever width is left after the nav panel and the list
                // pane.
                Box(Modifier.weight(1f)) {
                    SessionDetailScreen(
                        component.session.viewModel,
                        component.session.command,
                        onBack = remember { {} },
                    )
                }
            }
        }
    }
}

/**
 * The fixture a frame actually renders. Non-picker frames drop the composer
 * draft. A picker frame without runs takes the runs of its context fixture
 * (its own, else `--composer-context`), keeping its own commands and its
 * draft only where the context has none.
 */
private fun fixtureForFrame(
    fixture: StoreFixture,
    frame: StoreFrame,
    options: RenderOptions,
    fixturesDir: File,
): StoreFixture {
    // "composer" is one of the picker kinds, so composer frames keep their draft while all other
    // frames lose it.
    if (frame.screen !in pickerKinds) return fixture.copy(composerDraft = null)
    // A picker fixture that already has runs needs no context.
    if (fixture.allRuns.isNotEmpty()) return fixture
    // The fixture's own context id beats --composer-context; with neither, the picker renders
    // without runs.
    val contextFixtureId = fixture.contextFixture
        ?: options.composerContext
        ?: return fixture
    // Resolved relative to the locale dir passed in, i.e.
    // fixtures/<fixtureLocale>/<contextId>/session.json.
    val contextDir = File(fixturesDir, contextFixtureId)
    val ctxFile = File(contextDir, "session.json").takeIf { it.isFile }
    val ctx = ctxFile?.let { StoreFixture.loadFromFile(it) }
    // A missing context is only logged, not refused: the frame renders its own empty fixture,
    // which shows the new-chat hint.
    if (ctx == null) {
        System.err.println(
            "[renderStoreShots] composer context $contextFixtureId missing for ${fixturesDir.name}; the new-chat hint shows",
        )
        return fixture
    }
    // The result takes the context's runs and data, keeps the frame's own commands when it has
    // them, and uses the frame's draft only where the context has none. contextFixture is cleared
    // on the merged copy.
    return ctx.copy(
        composerDraft = ctx.composerDraft ?: fixture.composerDraft,
        commands = fixture.commands ?: ctx.commands,
        contextFixture = null,
    )
}

/** Records the accent and color scheme the frame actually drew into [holder]. */
@Composable
private fun AccentProbe(holder: PaletteHolder) {
    val scheme = MaterialTheme.colorScheme
    val presetJson = LocalStringOverrides.current["palette.primary"]
    // The recording lambda is rebuilt only when the holder, the scheme or the primary preset
    // changes.
    val record = remember(holder, scheme, presetJson) {
        {
            holder.primary = toHexString(scheme.primary)
            holder.tokens = colorSchemeTokens(scheme) + listOfNotNull(presetJson?.let { "palette.primary" to it })
        }
    }
    // SideEffect runs after each committed composition, so the holder ends up with the values of
    // the last composition before capture.
    SideEffect(record)
}

/**
 * The alpha byte is masked off, e.g. 0xFF1E88E5 becomes "#1E88E5", and 0x80000000 becomes
 * "#000000".
 */
private fun toHexString(color: Color): String =
    "#%06X".format(color.toArgb() and 0x00FFFFFF)

/** The scheme's colors as hex, plus contrast ratios of the text colors over the surfaces. */
private fun colorSchemeTokens(scheme: ColorScheme): Map<String, String> {
    // A linked map keeps this insertion order, so the tokens appear in the same order in every
    // frame's JSON.
    val props = linkedMapOf(
        "background" to scheme.background,
        "surface" to scheme.surface,
        "surfaceBright" to scheme.surfaceBright,
        "surfaceDim" to scheme.surfaceDim,
        "surfaceContainerLowest" to scheme.surfaceContainerLowest,
        "surfaceContainerLow" to scheme.surfaceContainerLow,
        "surfaceContainer" to scheme.surfaceContainer,
        "surfaceContainerHigh" to scheme.surfaceContainerHigh,
        "surfaceContainerHighest" to scheme.surfaceContainerHighest,
        "surfaceVariant" to scheme.surfaceVariant,
        "inverseSurface" to scheme.inverseSurface,
        "inverseOnSurface" to scheme.inverseOnSurface,
        "surfaceTint" to scheme.surfaceTint,
        "onBackground" to scheme.onBackground,
        "onSurface" to scheme.onSurface,
        "onSurfaceVariant" to scheme.onSurfaceVariant,
        "outline" to scheme.outline,
        "outlineVariant" to scheme.outlineVariant,
        "primary" to scheme.primary,
        "primaryContainer" to scheme.primaryContainer,
        "secondaryContainer" to scheme.secondaryContainer,
        "tertiaryContainer" to scheme.tertiaryContainer,
    )
    // Four text colors over three surfaces give twelve entries, keyed like "contrast
    // onSurface/surfaceContainer".
    val readingOn = listOf("onSurface", "onSurfaceVariant", "outline", "outlineVariant")
    val contrast = readingOn.flatMap { on ->
        val readingFloor = listOf("surface", "surfaceContainer", "surfaceContainerHighest")
        readingFloor.map { floor -> "contrast $on/$floor" to contrastRatio(props.getValue(on), props.getValue(floor)) }
    }
    // The color entries come first as hex and the contrast entries follow; the key sets never
    // overlap.
    return props.mapValues { toHexString(it.value) } + contrast
}

/** Maps a card's role or tag to the UI key the current screens use.
 *  [hasMarkdownTable] decides how table rows and list items are matched. */
private fun remapCardKind(n: StoreCard, hasMarkdownTable: Boolean): StoreCard {
    // Rules are tried in order: a role that names a UiKeys constant always wins, then the special
    // roles and tags, and finally the tag itself is looked up as a constant name.
    val tag = n.role
    // A role naming a UiKeys constant resolves to that constant's value.
    val resolvedKind = tag?.let { runCatching { UiKeys::class.java.getField(it).get(null) as String }.getOrNull() }
    return when {
        resolvedKind != null -> n.copy(tag = resolvedKind)
        // The wildcard is the stacked row key of index 0 with its last segment replaced by "*",
        // e.g. "a.b.0" becomes "a.b.*"; without a table in the fixture the card matches a section
        // instead.
        n.tag == UiKeys.markdownTableStackedRowKey(0).substringBeforeLast('.') + ".*" && !hasMarkdownTable ->
            n.copy(tag = "section:")
        // With a table, a list item maps to the stacked row key of its own index, and the index is
        // reset to 0 because the key now carries the row.
        tag == "MARKDOWN_LIST_ITEM" ->
            if (hasMarkdownTable) n.copy(tag = UiKeys.markdownTableStackedRowKey(n.index), index = 0)
            else n.copy(tag = "section:")
        tag == "DOCUMENT_RECOMMENDATION" -> n.copy(tag = "engine.markdown.paragraph", index = 0)
        tag == "DOCUMENT_FORM_FIELDS" -> n.copy(tag = "engine.markdown.table_stacked", index = 0)
        tag == "DOCUMENT_SOURCES_LIST" -> n.copy(tag = "sources:")
        // Matches any request attachment key, since the empty id leaves only its prefix before the
        // "*".
        tag == "SESSION_MESSAGE_PHOTO" -> n.copy(tag = UiKeys.requestAttachmentKey("") + "*")
        n.tag == "engine.session_detail.commands_menu" -> n.copy("engine.session_detail.commands_popover")
        else -> n.copy(tag = lookupStringField(n.tag))
    }
}

/** Whether the last run's document, or else its last assistant message,
 *  holds a markdown table separator row. */
private fun hasMarkdownTable(fixture: StoreFixture): Boolean {
    // Only the last run counts; its document content is preferred over its last assistant message,
    // and no runs or no text means no table.
    val run = fixture.allRuns.lastOrNull() ?: return false
    val text = run.artifacts?.documentContent
        ?: run.events.lastOrNull { it.type == SessionEventType.IMPLEMENTER_ASSISTANT_MESSAGE }?.text
        ?: return false
    // Matches a line whose first cells are three or more dashes, optionally preceded by a pipe and
    // a colon, e.g. "| --- | --- |" or "|:---|".
    return Regex("(?m)^\\s*\\|?\\s*:?-{3,}").containsMatchIn(text)
}

/** Swaps the document anchors so the id matches what the fixture's last run
 *  shows: a finished document or the answer in progress. */
private fun remapCommandId(id: String, fixture: StoreFixture): String {
    // The last run counts as final when it carries document content. For example, a finished
    // document turns "answer.document" into "complete_document", and a run still in progress turns
    // it back.
    val final = fixture.allRuns.lastOrNull()?.artifacts?.documentContent != null
    return when {
        id == "engine.session.answer.document" && final -> "engine.session.complete_document"
        // With no runs at all the id is left unchanged.
        id == "engine.session.complete_document" && !final && fixture.allRuns.isNotEmpty() ->
            "engine.session.answer.document"
        else -> id
    }
}

/** Material ref → the file of that name in a `materials` dir under
 *  `scenarios/<scenario>` beside the fixtures dir. */
private fun findMaterialFile(fixturesDir: File, scenario: String, ref: String): File? {
    // Only the last path segment of the ref is matched, and the first file found in top-down walk
    // order that sits directly in a "materials" dir wins.
    val name = ref.substringAfterLast('/')
    return File(fixturesDir.parentFile, "scenarios/$scenario")
        .walkTopDown()
        .firstOrNull { it.isFile && it.name == name && it.parentFile.name == "materials" }
}

/** Tablet frames show stacked markdown tables as a grid. */
private fun remapGridKind(n: StoreCard, tablet: Boolean): StoreCard =
    if (tablet && n.tag == "engine.markdown.table_stacked") {
        // Tablets have room for the grid, so only there is the stacked table kind swapped.
        n.copy(tag = "engine.markdown.table_grid")
    } else {
        n
    }

/**
 * Chat history rows from the fixture dirs (only [fixtureIds] when given):
 * one per distinct session with timestamped events, newest activity first.
 */
fun listSessions(fixturesDir: File, fixtureIds: Set<String>? = null): List<SessionSummary> {
    // A null fixtureIds takes every subdirectory; an unreadable or missing dir gives no rows.
    val dirs = fixturesDir.listFiles()?.filter { fixtureIds == null || it.name in fixtureIds } ?: emptyList()
    val dated = dirs.map { File(it, "session.json") }
        .filter { it.isFile }
        .mapNotNull { nativeFile ->
            val fixture = StoreFixture.loadFromFile(nativeFile)
            // Event timestamps are epoch milliseconds; the earliest becomes the start and the
            // latest the last activity.
            val stamps = fixture.allRuns.flatMap { run -> run.events.mapNotNull { it.ts } }
            // A fixture with no timestamped events gets no row.
            if (stamps.isEmpty()) return@mapNotNull null
            // Sessions without a stored title are titled from their request text.
            SessionSummary(
                sessionId = fixture.sessionId,
                createdAt = Instant.ofEpochMilli(stamps.min()).toString(),
                lastActivity = Instant.ofEpochMilli(stamps.max()).toString(),
                title = fixture.title ?: fixture.requestText?.let { SessionTitleFormatter.format(it) },
            )
        }
        .distinctBy { it.sessionId }
        .sortedByDescending { it.lastActivity }
    return dated
}

/**
 * [listSessions] plus one row per starter task except [FirstTask.Picture],
 * titled from the task's opening phrase and dated one day apart before the
 * oldest real row. A task whose phrase yields no title gets no row.
 */
fun listSessionsWithTasks(
    fixturesDir: File,
    fixtureIds: Set<String>,
    bundle: StringResolver,
): List<SessionSummary> {
    val real = listSessions(fixturesDir, fixtureIds)
    // Task rows are dated before the oldest lastActivity among the real rows, or before now when
    // there are none.
    val anchor = real.minOfOrNull { Instant.parse(it.lastActivity) } ?: Instant.now()
    // i counts positions after Picture is filtered out, so the dates stay one day apart with no
    // gap.
    val drafts = FirstTask.entries.filter { it != FirstTask.Picture }.mapIndexedNotNull { i, task ->
        val sentence = bundle.resolve(task.starterText).trim()
        // Cuts at the first full stop or colon, ASCII or full-width, e.g. "Plan a trip: three
        // days" gives "Plan a trip"; a separator at position 0 or none keeps the whole sentence.
        val cut = sentence.indexOfFirst { it in titleSeparators }
        val phrase = if (cut > 0) sentence.substring(0, cut) else sentence
        val title = SessionTitleFormatter.format(phrase) ?: return@mapIndexedNotNull null
        // The first task sits one day before the anchor, the second two days, and so on.
        val lastActivity = anchor.minus(Duration.ofDays(i + 1L)).toString()
        SessionSummary(
            sessionId = "store-task-" + task.lowerName(),
            createdAt = lastActivity,
            lastActivity = lastActivity,
            title = title,
        )
    }
    return real + drafts
}

/** Completed image generation jobs across all runs of the fixture. */
private fun completedImageJobs(fixture: StoreFixture): List<ImageGenerationJob> =
    fixture.allRuns
        .flatMap { it.events }
        .mapNotNull { it.imageGeneration }
        .filter { it.state == MediaGenerationState.COMPLETE }

/** Operation id → the image a completed job delivered, for jobs whose file is present. */
private fun loadJobImages(fixture: StoreFixture, fixtureDir: File): Map<String, ImageDeliverable> =
    completedImageJobs(fixture).mapNotNull { job ->
        val artifact = job.artifacts.firstOrNull() ?: return@mapNotNull null
        // Jobs without an artifact or without its file on disk are dropped; if one operation id
        // appears more than once, toMap keeps the last.
        jobImageFile(job, fixtureDir)?.let { file ->
            job.operationId to ImageDeliverable(file.readBytes(), artifact.path, artifact.mimeType)
        }
    }.toMap()

/** The present image files of completed jobs, one per operation. */
private fun jobImageFiles(fixture: StoreFixture, fixtureDir: File): List<File> =
    completedImageJobs(fixture)
        .distinctBy { it.operationId }
        .mapNotNull { jobImageFile(it, fixtureDir) }

/** A job's first artifact, looked up by file name in the fixture dir. */
private fun jobImageFile(job: ImageGenerationJob, fixtureDir: File): File? =
    job.artifacts.firstOrNull()?.let { artifact ->
        File(fixtureDir, artifact.path.substringAfterLast('/')).takeIf { it.isFile }
    }

/** Renders the frame's cards in a larger scene at twice the device density,
 *  scaled by the card reflow factor. */
@OptIn(ExperimentalComposeUiApi::class)
private fun renderCardSet(
    frame: StoreFrame,
    deviceSpec: StoreDevice,
    renderOptions: RenderOptions,
    layout: LayoutDirection,
    capture: QueueDispatcher,
    cardBody: @Composable () -> Unit,
    outDir: File,
    materialLookup: (String) -> File?,
    fixture: StoreFixture,
    liveState: FixtureStepState,
): List<CapturedCard> {
    if (frame.cards.isEmpty()) return emptyList()
    // Pixels and density both double, so the dp size matches the device while the crop is sharper;
    // reflow raises the density alone. E.g. 1080px at 2.75 is 392.7dp; the card scene is 2160px at
    // 5.5 (same dp), and with reflow 1.5 it is 8.25, or 261.8dp, so the content reflows narrower.
    val density = deviceSpec.density * CARD_SCALE * renderOptions.cardReflow
    // The scene is CARD_SCALE × CARD_TALL, i.e. four times, the device height, so long cards are
    // not clipped.
    val scene = ImageComposeScene(
        width = deviceSpec.widthPx * CARD_SCALE,
        height = deviceSpec.heightPx * CARD_SCALE * CARD_TALL,
        density = Density(density),
        layoutDirection = layout,
        coroutineContext = capture,
        content = cardBody,
    )
    return try {
        val renderer = CaptureRenderer(scene, capture)
        // Each card is mapped in three steps: role or tag to a UI key, then the document anchor
        // for the last run, then grid tables on tablets.
        val mapped = frame.cards.map { card ->
            val remapped = remapCardKind(card, hasMarkdownTable(fixture))
            val withCommand = remapped.copy(tag = remapCommandId(remapped.tag, fixture))
            remapGridKind(withCommand, deviceSpec.isTablet)
        }
        val sidecarFile = File(outDir, "${frame.id}.cards")
        // Files attached by the user across all run events, handed on for material cards beside
        // the lookup by ref.
        val materialFiles = fixture.allRuns.flatMap { it.events.flatMap { event -> event.userFiles.orEmpty() } }
        // The callback runs once the card scene is up: it flushes the live state first, so the
        // cards show the same session as the screenshot.
        renderer.renderCards(mapped, sidecarFile, density, materialLookup, materialFiles) { cardRenderer ->
            liveState.session.flush()
            // Picker frames open their sheet before the cards are captured.
            if (frame.screen in pickerKinds && frame.screen != "composer") {
                val backdrop = frame.anchor?.let { lookupStringField(it) } ?: "engine.session_detail.command_selector"
                cardRenderer.awaitMount(backdrop)
            }
        }
    } finally {
        scene.close()
    }
}

/**
 * The standard WCAG contrast ratio, with the lighter color always on top, so the result is at
 * least 1.00.
 */
private fun contrastRatio(foreground: Color, background: Color): String {
    // Sorting descending puts the lighter luminance first whichever color is text.
    val (a, b) = listOf(foreground.luminance(), background.luminance()).sortedDescending()
    // Relative luminance 1 over 0 gives 1.05 / 0.05 = 21.00, and equal colors give 1.00.
    return "%.2f".format((a + 0.05f) / (b + 0.05f))
}
