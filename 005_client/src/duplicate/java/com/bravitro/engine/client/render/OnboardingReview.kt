/*
 * Builds the list of onboarding screenshot specs, supplies the composable for each spec, and
 * assembles the rendered PNGs into labelled contact sheets. buildFrameSpecs and buildTaglineSpecs
 * enumerate OnboardingPage and OnboardingTagline values. The two content overloads turn each spec
 * into UI: an onboarding screen, the pictures-permission frame, or the first screen with a tagline
 * override. The caller pairs each spec with its rendered file and passes the pairs to
 * exportOnboardingSheets or exportTaglineSheet. These group the pairs into TitledFileList rows and
 * hand them to renderScreens, which draws one PNG.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bravitro.engine.api.locale.Language
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.placeholderPainter
import com.bravitro.engine.client.pluralResolver
import com.bravitro.engine.client.privacy.PictureConsentManager
import com.bravitro.engine.client.privacy.picturesChoiceSheet
import com.bravitro.engine.client.render.assist.RootFactory
import com.bravitro.engine.client.screens.onboarding.OnboardingContent
import com.bravitro.engine.client.strings.OverridableStringCatalog
import com.bravitro.engine.client.strings.UiText
import com.russhwolf.settings.Settings
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Appended after the screen names, so its index is the only one at or past RootFactory's screen
 * count, and content() shows PicturesChoiceFrame for it.
 */
private const val PICTURES_FOLDER = "pictures"

/** Rendered file-name prefix. */
const val filePrefix: String = "onboarding-"

/**
 * Order matters: buildFrameSpecs takes deviceSizes[1] (320x568) for its extra frames.
 * exportOnboardingSheets picks the lead-sheet device by widthDp == 393 and uses 0.2 instead of 0.3
 * only for widths above 600.
 */
val deviceSizes: List<DeviceLayout> = listOf(
    DeviceLayout(widthDp = 393, heightDp = 852, safeTopDp = 54, homeIndicatorDp = 34),
    DeviceLayout(widthDp = 320, heightDp = 568, safeTopDp = 20),
    DeviceLayout(widthDp = 820, heightDp = 1180, safeTopDp = 24, homeIndicatorDp = 20)
)

/** Content scales swept per device. */
private val scales: List<Float> = listOf(1.0f, 1.5f)

/** Content scale of the extra small-device frames. */
private const val defaultScale = 1.8f

/**
 * Each page spec is swept across these, stored in its icon field, and the lead sheet gets one row
 * per entry.
 */
val themes: List<Language> = listOf(Language.FIRST, Language.SECOND, Language.THIRD)

/** The onboarding screen names, discovered via RootFactory, plus the pictures frame. */
private val pictureNames: List<String> = RootFactory.getScreenNames() + PICTURES_FOLDER

fun getPictureNames(): List<String> = pictureNames

/** The tagline options swept in the tagline sheet. */
private val taglines: List<String?> = listOf(
    null, // option 1: the wired string
    "Research, writing, numbers. Done.",
    "Ask once. Get it finished."
)

/**
 * Index 0 is null, meaning no override: the wired tagline string is shown.
 */
fun getTaglines(): List<String?> = taglines

/**
 * Dark specs come first; with three options this yields six specs, each option being an index into
 * taglines.
 */
fun buildTaglineSpecs(): List<OnboardingTagline> =
    listOf(true, false).flatMap { dark ->
        taglines.indices.map { option -> OnboardingTagline(option = option, dark = dark) }
    }

/**
 * The main sweep yields 3 devices × 2 scales × 2 themes × 3 languages × N names. For N = 4 that is
 * 144 specs, and the loop below adds 2N more, giving 152.
 */
fun buildFrameSpecs(): List<OnboardingPage> = buildList {
    for (content in deviceSizes) {
        for (scale in scales) {
            for (dark in listOf(true, false)) {
                for (icon in themes) {
                    for (index in pictureNames.indices) {
                        add(
                            OnboardingPage(
                                index = index,
                                content = content,
                                scale = scale,
                                icon = icon,
                                dark = dark
                            )
                        )
                    }
                }
            }
        }
    }
    // Extra frames at 1.8 scale exist only for the 320x568 device, FIRST language and both themes.
    // They share that device, so exportOnboardingSheets puts them in a separate x1.8 row of its
    // sheet.
    for (dark in listOf(true, false)) {
        for (index in pictureNames.indices) {
            add(
                OnboardingPage(
                    index = index,
                    content = deviceSizes[1],
                    scale = defaultScale,
                    icon = Language.FIRST,
                    dark = dark
                )
            )
        }
    }
}

/**
 * Navigation is created when this function is called, outside the lambda, so recomposition reuses
 * the same instance.
 */
fun content(frame: OnboardingPage): @Composable () -> Unit =
    if (frame.index < RootFactory.getScreenNames().size) {
        val navigation = RootFactory.createNavigation(startIndex = frame.index);
        { onboardingWithMark { OnboardingContent(navigation) } }
    } else {
        { PicturesChoiceFrame() }
    }

/**
 * Tagline frames always start at screen 0, whatever the option.
 */
fun content(frame: OnboardingTagline): @Composable () -> Unit {
    val navigation = RootFactory.createNavigation(startIndex = 0)
    val line = taglines[frame.option]
    return {
        // A set option replaces the onboarding tagline; otherwise the wired string shows.
        val currentResolver = pluralResolver.current
        // The override catalog keeps the current resolver's language and supplies only the tagline
        // key.
        val resolver = line?.let { tagline ->
            OverridableStringCatalog(
                currentResolver.language,
                mapOf(UiText.ONBOARDING_TAGLINE to tagline)
            )
        } ?: currentResolver
        CompositionLocalProvider(
            pluralResolver provides resolver
        ) {
            onboardingWithMark { OnboardingContent(navigation) }
        }
    }
}

/**
 * Exports the contact sheets under [directory]: one per device, a row per
 * scale, language and theme, plus a lead sheet of the 393x852 pages at x1.0.
 */
fun exportOnboardingSheets(screenFiles: List<Pair<OnboardingPage, File>>, directory: File) {
    // With empty input no file is written, the lead sheet included.
    if (screenFiles.isEmpty()) return
    for (device in deviceSizes) {
        val deviceScreens = screenFiles.filter { it.first.content == device }
        // Each distinct (scale, dark, icon) becomes one row. groupBy keeps first-seen order, so
        // rows follow the order of screenFiles, and cells within a row are sorted by page index.
        val sheets = deviceScreens.groupBy {
            Triple(it.first.scale, it.first.dark, it.first.icon)
        }.map { (key, rows) ->
            val (scale, dark, icon) = key
            TitledFileList(
                title = "Onboarding · ${device.sizeLabel} · text x$scale · " +
                    "${icon.displayName()} · ${themeName(dark)}",
                cells = rows.sortedBy { it.first.index }.map { it.second to it.first.label }
            )
        }
        renderScreens(
            sheets = sheets,
            scaleFactor = if (device.widthDp > 600) 0.2 else 0.3,
            outputFile = File(directory, "onboarding-sheet-${device.sizeLabel}.png")
        )
    }
    // Only the 393-wide device at scale 1.0 qualifies, so the 1.8-scale extra frames (320 wide)
    // are excluded.
    val basePage = screenFiles.filter {
        it.first.content.widthDp == 393 && it.first.scale == 1.0f
    }
    // One row per language, holding dark pages then light pages, each run sorted by index: 2N
    // cells for N page names.
    val leadSheets = themes.map { icon ->
        TitledFileList(
            title = "Onboarding · 393x852 · x1.0 · ${icon.displayName()} · dark, then light",
            cells = listOf(true, false).flatMap { dark ->
                basePage.filter { it.first.icon == icon && it.first.dark == dark }
                    .sortedBy { it.first.index }
                    .map { it.second to "${it.first.label} ${themeName(dark)}" }
            }
        )
    }
    renderScreens(leadSheets, 0.4, File(directory, "onboarding-lead.png"))
}

fun exportTaglineSheet(taglineFiles: List<Pair<OnboardingTagline, File>>, directory: File) {
    // Two rows, dark then light. Labels are 1-based, so option 0 (the null, wired string) reads
    // "option 1".
    val sheets = listOf(true, false).map { dark ->
        TitledFileList(
            title = "Line under the name · 393x852 · x1.0 · en · " +
                "${if (dark) "dark" else "light"} · option 1 is wired",
            cells = taglineFiles.filter { it.first.dark == dark }.sortedBy { it.first.option }
                .map { it.second to "option ${it.first.option + 1}" }
        )
    }
    renderScreens(sheets, 0.4, File(directory, "onboarding-taglines.png"))
}

/**
 * Stacks titled rows of screenshots, scaled by [scaleFactor], into one PNG
 * at [outputFile]. Sheets without cells are skipped.
 */
fun renderScreens(sheets: List<TitledFileList>, scaleFactor: Double, outputFile: File) {
    // Empty sheets are dropped before measuring, so maxOf never sees an empty row; if every sheet
    // is empty, no file is written.
    val filled = sheets.filter { it.cells.isNotEmpty() }
    if (filled.isEmpty()) return
    val margin = 24
    val titleHeight = 44
    val labelHeight = 28
    val rows = filled.map { sheet ->
        sheet.cells.map { (file, label) -> ImageIO.read(file) to label }
    }
    // Widest row plus a leading margin. For example, two 100px images at 0.3 give 30+24+30+24+24 =
    // 132.
    val width = rows.maxOf { row ->
        row.sumOf { scaledWidth(scaleFactor, it.first) + margin }
    } + margin
    // Each row takes title 44 + label 28 + its tallest scaled image + margin, plus a top margin.
    // For example, one 600px-tall image at 0.4 gives 44+28+240+24+24 = 360.
    val height = rows.sumOf { row ->
        titleHeight + labelHeight + row.maxOf { scaledHeight(scaleFactor, it.first) } + margin
    } + margin
    // RGB without alpha, so the fill below sets the background rather than leaving it black.
    val canvas = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    val graphics = canvas.createGraphics()
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
    graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
    graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    graphics.color = Color(236, 236, 240)
    graphics.fillRect(0, 0, width, height)
    var y = margin
    filled.forEachIndexed { index, sheet ->
        graphics.color = Color(30, 30, 40)
        graphics.font = Font("SansSerif", Font.BOLD, 26)
        // The baseline sits 30px into the 44px title band.
        graphics.drawString(sheet.title, margin, y + 30)
        var x = margin
        val top = y + titleHeight
        graphics.font = Font("SansSerif", Font.PLAIN, 17)
        for ((image, label) in rows[index]) {
            graphics.color = Color(80, 80, 90)
            // The label baseline sits inside the 28px label band, and the image starts right below
            // that band.
            graphics.drawString(label, x, top + 18)
            graphics.drawImage(
                image,
                x,
                top + labelHeight,
                scaledWidth(scaleFactor, image!!),
                scaledHeight(scaleFactor, image),
                null
            )
            // Advances by the same width-plus-margin used to size the canvas, so drawing stays
            // inside the width computed above.
            x += scaledWidth(scaleFactor, image) + margin
        }
        // Same per-row formula as the height sum, so the next row starts where the height
        // calculation expects it.
        y = top + labelHeight + rows[index].maxOf { scaledHeight(scaleFactor, it.first) } + margin
    }
    graphics.dispose()
    outputFile.parentFile.mkdirs()
    ImageIO.write(canvas, "png", outputFile)
    println("[renderScreens] ${outputFile.path}")
}

/**
 * toInt truncates, e.g. 1179 × 0.3 = 353.7 becomes 353. The width and height helpers are used both
 * for sizing and for drawing, so the two agree.
 */
private fun scaledWidth(factor: Double, image: BufferedImage) =
    (image.width * factor).toInt()

private fun scaledHeight(factor: Double, image: BufferedImage) =
    (image.height * factor).toInt()

private fun themeName(dark: Boolean): String = if (dark) "dark" else "light"

/** The onboarding content with the placeholder painter from RootFactory provided. */
@Composable
fun onboardingWithMark(content: @Composable () -> Unit) {
    // Provides the painter from RootFactory to everything in content.
    CompositionLocalProvider(
        placeholderPainter provides RootFactory.getPlaceholderPainter(),
        content = content
    )
}

/**
 * The pictures-permission frame: the choice sheet over an empty backdrop,
 * with a consent request started on first composition.
 */
@Composable
fun PicturesChoiceFrame() {
    // The same string is returned by authenticate and passed to requestChoice.
    val onboardingOptions = "reader"
    // remember keeps one manager for the life of the composition, backed by a SettingsStore under
    // "engine".
    val pictureConsent = remember {
        PictureConsentManager(
            settings = SettingsStore("engine", Settings()),
            authenticate = { onboardingOptions },
            canElevate = true
        )
    }
    // Keyed on the remembered manager, so it launches once per composition; runCatching discards
    // any failure so the frame still renders.
    LaunchedEffect(pictureConsent) {
        runCatching { pictureConsent.requestChoice(onboardingOptions) }
    }
    // The full-size empty box is the backdrop; the sheet is composed after it.
    Box(Modifier.fillMaxSize())
    // A remembered no-op, so the same lambda instance is passed on every recomposition and commits
    // have no effect.
    val onCommit = remember { {} }
    picturesChoiceSheet(
        pictureConsent = pictureConsent,
        onCommit = onCommit
    )
}
