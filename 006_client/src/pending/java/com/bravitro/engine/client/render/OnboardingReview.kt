/*
 * Enumerates the onboarding screenshot variants, supplies the composable content for each one, and
 * stitches the captured PNGs into contact sheets. buildVariants and buildTaglineVariants list the
 * variants, and variantContent turns each into content: a factory screen under the app mark, or
 * the picture-choice frame for the index just past the last factory screen. After capture,
 * exportSheets and exportTaglines group the variant/file pairs into ScreenshotTable rows and pass
 * them to renderSheet. renderSheet loads every PNG, sizes one canvas from the scaled images and
 * writes a single sheet file.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bravitro.engine.api.locale.Locale2
import com.bravitro.engine.client.LocalPlaceholderPainter
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.resolver
import com.russhwolf.settings.Settings
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Snapshots for the onboarding pages and the tagline options, plus the
 * contact sheets that lay the captured PNGs out side by side.
 */

/** File-name prefix shared across variants. */
const val FILE_PREFIX = "onboarding-"

/** Phone profiles first, then a tablet. */
internal val devices: List<DeviceProfile3> = listOf(
  DeviceProfile3(393, 852, 54, homeIndicatorDp = 34),
  DeviceProfile3(320, 568, 20),
  DeviceProfile3(820, 1180, 24, homeIndicatorDp = 20),
)

/** Text scales each page is captured at. */
private val scales = listOf(1.0f, 1.5f)

/** Text scale of the extra pass on the small phone. */
private const val defaultScale = 1.8f

/** Locales each page is captured in. */
internal val deviceTypes = listOf(Locale2.PRIMARY, Locale2.SECONDARY, Locale2.TERTIARY)

/** Candidate lines under the app name; `null` keeps the wired one. */
internal val taglines: List<String?> = listOf(
  null,
  "Less writing. More business.",
  "Your reviews, posts and pictures, done.",
)

/**
 * The index loop is innermost, so the pages of one device, scale, theme and locale sit next to
 * each other. The list holds 3 devices × 2 scales × 2 themes × 3 locales × N pages = 36N entries,
 * plus 2N from the extra pass.
 */
fun buildVariants(): List<OnboardingPage> = buildList {
  for (layout in devices)
    for (scale in scales)
      for (dark in listOf(true, false))
        for (device in deviceTypes)
          for (index in pictureScreens.indices)
            add(OnboardingPage(index, layout, scale, device, dark))
  // An extra pass on the small phone at a larger text scale.
  for (dark in listOf(true, false))
    for (index in pictureScreens.indices)
      // devices[1] is the 320x568 profile, so this pass depends on the order of the devices list.
      add(OnboardingPage(index, devices[1], defaultScale, Locale2.PRIMARY, dark))
}

/** One variant per tagline, in both themes. */
fun buildTaglineVariants(): List<OnboardingTagline> =
  listOf(true, false).flatMap { dark -> taglines.indices.map { OnboardingTagline(it, dark) } }

/** Provides the fallback app mark to [content]. */
@Composable
fun onboardingWithMark(content: @Composable () -> Unit) {
  CompositionLocalProvider(LocalPlaceholderPainter provides ComponentFactory.fallbackImage, content = content)
}

/** A screen from [ComponentFactory] under the app mark, or the picture page past the last screen. */
fun variantContent(page: OnboardingPage): @Composable () -> Unit {
  // pictureScreens adds PICTURES after the factory names. With 4 factory screens, indexes 0–3 pick
  // a screen and index 4 falls through to the picture frame.
  if (page.index < ComponentFactory.screenNames.size) {
    // runSteps runs when variantContent is called, not inside the returned lambda, so
    // recomposition does not repeat it.
    val screen = ComponentFactory.runSteps(page.index)
    return { onboardingWithMark { OnboardingScreen(screen) } }
  }
  return { PicturesChoiceFrame() }
}

/** The first screen, with the tagline overridden when the option sets one. */
fun variantContent(tagline: OnboardingTagline): @Composable () -> Unit {
  // Every tagline option is shown on the first factory screen.
  val screen = ComponentFactory.runSteps(0)
  val line = taglines[tagline.option]
  return {
    val localized = LocalStringResolver.current
    // A null option keeps the catalog already provided. Any other option builds a catalog in the
    // same locale that overrides only ONBOARDING_TAGLINE.
    val effective = if (line == null) {
      localized
    } else {
      resolver(mapOf(UiString.ONBOARDING_TAGLINE.name to line), localized.language)
    }
    CompositionLocalProvider(LocalStringResolver provides effective) {
      onboardingWithMark { OnboardingScreen(screen) }
    }
  }
}

/**
 * Writes one sheet per device profile, then a lead sheet. Pages whose layout matches no entry in
 * devices appear only on the lead sheet, and only if they are 393 wide at x1.0.
 */
fun exportSheets(pages: List<Pair<OnboardingPage, File>>, dir: File) {
  if (pages.isEmpty()) return

  // One sheet per device, one table per (scale, theme, locale).
  for (layout in devices) {
    val cells = pages.filter { it.first.layout == layout }
    // The group key is the list of scale, theme and locale. Each group's title comes from its
    // first pair, and its cells are sorted by page index. The 320 profile gets 14 tables: the 12
    // regular ones plus 2 for the x1.8 pass.
    val sheets = cells.groupBy { listOf(it.first.scale, it.first.isDark, it.first.device) }.map { (_, rows) ->
      val label = rows.first().first
      val title = "Onboarding · ${layout.label()} · text x${label.scale} · ${label.device.code} · ${themeName(label.isDark)}"
      ScreenshotTable(title, rows.sortedBy { it.first.index }.map { it.second to it.first.label })
    }
    // Wider devices are drawn smaller.
    val phone = layout.widthDp <= 600
    renderSheet(sheets, scale = if (phone) 0.3 else 0.2, file = File(dir, "onboarding-sheet-${layout.label()}.png"))
  }

  // The lead sheet: 393-wide at x1.0, one table per locale, dark then light,
  // columns in page order.
  val primaries = pages.filter { it.first.layout.widthDp == 393 && it.first.scale == 1.0f }
  // Each locale panel lists dark pages and then light pages, each sorted by index, so one table
  // holds 2N cells.
  val panels = deviceTypes.map { device ->
    val panel = listOf(true, false).flatMap { dark ->
      primaries.filter { it.first.device == device && it.first.isDark == dark }
        .sortedBy { it.first.index }
        .map { it.second to "${it.first.label} ${themeName(it.first.isDark)}" }
    }
    val title = "Onboarding · 393x852 · x1.0 · ${device.code} · dark, then light"
    ScreenshotTable(title, panel)
  }
  renderSheet(panels, scale = 0.4, file = File(dir, "onboarding-lead.png"))
}

fun renderSheet(tables: List<ScreenshotTable>, scale: Double, file: File) {
  // Empty tables are dropped because maxOf below throws on an empty row. If every table is empty,
  // no file is written.
  val nonEmpty = tables.filter { it.cells.isNotEmpty() }
  if (nonEmpty.isEmpty()) return
  val pad = 24
  val headerHeight = 44
  val cellGap = 28

  // Load each cell's PNG once.
  val loaded = nonEmpty.map { t -> t.cells.map { (file, name) -> ImageIO.read(file) to name } }
  // Canvas width comes from the widest row: each cell adds its scaled width plus pad, and one more
  // pad is added at the end. For example, three 1179-pixel images at 0.3 give 3 × (353 + 24) + 24
  // = 1155.
  val totalW = loaded.maxOf { row -> row.sumOf { (img, _) -> scaledWidth(scale, img) + pad } } + pad
  // Each table needs the header (44), the name gap (28), its tallest scaled cell and a trailing
  // pad. The drawing loop advances y by the same amounts, so the last table fits.
  val rowsHeight = loaded.sumOf { row ->
    val cellHeight = row.maxOf { (img, _) -> scaledHeight(scale, img) }
    headerHeight + cellGap + cellHeight + pad
  }
  val totalH = rowsHeight + pad

  // TYPE_INT_RGB has no alpha, so the full-canvas fill below sets the background.
  val sheet = BufferedImage(totalW, totalH, BufferedImage.TYPE_INT_RGB)
  val g2 = sheet.createGraphics()
  g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
  g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
  g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
  g2.color = Color(0xec, 0xec, 0xf0)
  g2.fillRect(0, 0, totalW, totalH)

  // y marks the top of the current table. The title baseline sits at y + 30, the cell names at
  // cellTop + 18 inside the gap, and the images start at cellTop + cellGap.
  var y = pad
  nonEmpty.forEachIndexed { ti, table ->
    g2.color = Color(0x1e, 0x1e, 0x28)
    g2.font = Font("SansSerif", Font.BOLD, 26)
    g2.drawString(table.title, pad, y + 30)
    var x = pad
    val cellTop = y + headerHeight
    g2.font = Font("SansSerif", Font.PLAIN, 17)
    for ((img, name) in loaded[ti]) {
      g2.color = Color(0x50, 0x50, 0x5a)
      g2.drawString(name, x, cellTop + 18)
      g2.drawImage(img, x, cellTop + cellGap, scaledWidth(scale, img), scaledHeight(scale, img), null)
      x += scaledWidth(scale, img) + pad
    }
    val cellHeight = loaded[ti].maxOf { (img, _) -> scaledHeight(scale, img) }
    y = cellTop + cellGap + cellHeight + pad
  }
  g2.dispose()

  // The parent directories are created first so that ImageIO.write has somewhere to put the file.
  file.parentFile.mkdirs()
  ImageIO.write(sheet, "png", file)
  println("[renderScreens] ${file.path}")
}

/**
 * toInt truncates, so 853 × 0.3 = 255.9 becomes 255. The same helpers are used for sizing and for
 * drawing, so the two always agree.
 */
private fun scaledWidth(scale: Double, image: BufferedImage): Int = (image.width * scale).toInt()
private fun scaledHeight(scale: Double, image: BufferedImage): Int = (image.height * scale).toInt()
private fun themeName(dark: Boolean) = if (dark) "dark" else "light"

/** One table per theme of the tagline options. */
fun exportTaglines(pages: List<Pair<OnboardingTagline, File>>, dir: File) {
  // Labels are the index plus one, so index 0, the null option that keeps the wired line, appears
  // as option 1.
  val panels = listOf(true, false).map { dark ->
    val rows = pages.filter { it.first.dark == dark }
    val title = "Line under the name · 393x852 · x1.0 · en · ${themeName(dark)} · option 1 is wired"
    ScreenshotTable(title, rows.sortedBy { it.first.option }.map { it.second to "option ${it.first.option + 1}" })
  }
  renderSheet(panels, scale = 0.4, file = File(dir, "onboarding-taglines.png"))
}
