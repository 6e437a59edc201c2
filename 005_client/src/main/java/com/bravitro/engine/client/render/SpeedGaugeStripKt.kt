/*
 * Renders a horizontal strip of speed gauges, one cell per effort level after a leading automatic
 * cell, into a PNG through an offscreen Compose scene. It also builds a contact sheet from
 * screenshot files: each is cropped to a vertical band, scaled by its section's factor, and drawn
 * in a row under the section heading and its caption. The strip is built in order: compose the
 * scene, settle, capture, write, and close the scene. The sheet's size is fixed from the widest
 * row and the summed row heights before any drawing starts.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.desktop.DesktopFlavor
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.screens.SpeedGauge
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.strings.labelFor
import com.bravitro.engine.client.theme.LayoutDimens
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

const val togglePrefix: String = "toggle-"

/**
 * The bounds file sits beside the given file with ".bounds" appended, so shot.png pairs with
 * shot.png.bounds.
 */
fun boundsFile(file: File): File = File(file.parentFile, file.name + ".bounds")

/**
 * Returns null when no text region can be read. The cell's top starts 72 px above the region's
 * top; renderSheet later clamps a negative top to 0.
 */
fun createLabel(file: File, caption: String): ScreenshotCell? {
    val region = TextRegion.readFrom(file) ?: return null
    return ScreenshotCell(file, "$caption · ${region.caption}", top = region.top - 72)
}

@OptIn(ExperimentalComposeUiApi::class)
fun renderSpeedGaugeStrip(file: File, spec: FlavorSpecPayload, resolver: StringResolver, effortSequence: List<EffortLevel>, useEngineTheme: Boolean, density: Float) {
    val dispatcher = QueueDispatcher()
    // The width gives 96 dp to every cell, the automatic one included. For example, three levels
    // at density 2 give (3 + 1) * 96 * 2 = 768 px wide by 192 px high.
    val scene = ImageComposeScene(
        ((effortSequence.size + 1) * 96 * density).toInt(),
        (96 * density).toInt(),
        Density(density, 1f),
        LayoutDirection.Ltr,
        dispatcher,
    ) {
        StoreShotProviders(DesktopFlavor.load(), spec, Language.ENGLISH, LayoutDirection.Ltr, resolver, useEngineTheme) {
            Row(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceContainer),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The leading null entry stands for the automatic effort level.
                for (level in listOf<EffortLevel?>(null) + effortSequence) {
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.small),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(Modifier.size(LayoutDimens.tabBarHeight), contentAlignment = Alignment.Center) {
                            // The level's index is mapped onto 0..1; for four levels, index 2
                            // gives 2 / 3 ≈ 0.667. coerceAtLeast(1) keeps a single-level list from
                            // dividing by zero, giving 0. Duplicate levels share the fraction of
                            // their first occurrence. The automatic cell gets null.
                            val fraction = level?.let { effortSequence.indexOf(it).toFloat() / (effortSequence.lastIndex).coerceAtLeast(1) }
                            SpeedGauge(
                                fraction = fraction?.toFloat(),
                                ticks = effortSequence.size,
                            )
                        }

                        // A null level is the automatic cell, so it falls back to the resolved
                        // automatic-effort text.
                        Text(
                            text = level?.let { labelFor(it, resolver) } ?: resolver.resolve(UiText.EFFORT_AUTO),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
    // The scene is closed in finally, so it is released even when settling, capturing or writing
    // throws.
    try {
        val renderer = CaptureRenderer(scene, dispatcher)
        renderer.settle()
        PngWriter.write(renderer.capture(), file)
        println("[renderScreens] ${file.path}")
    } finally {
        scene.close()
    }
}

fun renderSheet(sections: List<ScreenshotSection>, file: File) {
    // Sections with no cells are dropped. If none remain, the function returns without writing any
    // file.
    val captions = sections.filter { it.cells.isNotEmpty() }
        .map { section ->
            section to section.cells.map { cell ->
                // Crop each screenshot to its vertical band, clamped to the image bounds.
                val image = ImageIO.read(cell.file)
                // The top is clamped to [0, height - 1] and the bottom to [top + 1, height], so
                // every crop is at least one pixel tall. For example, with height 1000, a top of
                // -50 becomes 0 and a null bottom becomes 1000.
                val top = (cell.top ?: 0).coerceIn(0, image.height - 1)
                val bottom = (cell.bottom ?: image.height).coerceIn(top + 1, image.height)
                cell.caption to image.getSubimage(0, top, image.width, bottom - top)
            }
        }
        .takeIf { it.isNotEmpty() } ?: return

    // The sheet is as wide as its widest row: each scaled image plus padding, then one trailing
    // padding. Two 400 px images at shrink 0.5 give 200 + 24 + 200 + 24 + 24 = 472.
    val maxWidth = captions.maxOf { (section, parts) ->
        parts.sumOf { (_, img) -> scaledWidth(img, section) + SHEET_PADDING }
    } + SHEET_PADDING
    // Each row height is the header (40) plus the label band (26) plus the tallest scaled image
    // plus padding (24).
    val rowHeights = captions.map { (section, parts) ->
        HEADER_HEIGHT + LABEL_HEIGHT +
            parts.maxOf { (_, img) -> scaledHeight(img, section) } + SHEET_PADDING
    }
    val totalHeight = rowHeights.sum() + SHEET_PADDING
    val sheet = BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_RGB)
    val g = sheet.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, sheet.width, sheet.height)
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)

    val headingFont = Font(Font.SANS_SERIF, Font.BOLD, 24)
    val captionFont = Font(Font.SANS_SERIF, Font.PLAIN, 15)
    var rowTop = SHEET_PADDING
    captions.forEachIndexed { index, (section, parts) ->
        g.color = Color.BLACK
        g.font = headingFont
        g.drawString(section.title, SHEET_PADDING, rowTop + 30)

        var x = SHEET_PADDING
        g.font = captionFont
        g.color = Color.DARK_GRAY
        for ((caption, img) in parts) {
            // The caption is clipped to its image's scaled width so long text cannot spill into
            // the next cell. The clip is cleared before the image is drawn.
            g.setClip(x, rowTop + HEADER_HEIGHT, scaledWidth(img, section), LABEL_HEIGHT)
            g.drawString(caption, x, rowTop + HEADER_HEIGHT + 19)
            g.clip = null
            val w = scaledWidth(img, section)
            val h = scaledHeight(img, section)
            g.drawImage(img, x, rowTop + HEADER_HEIGHT + LABEL_HEIGHT, w, h, null)
            x += w + SHEET_PADDING
        }
        // Rows advance by the precomputed heights, so the drawing lines up with the sheet size
        // chosen above.
        rowTop += rowHeights[index]
    }
    g.dispose()
    ImageIO.write(sheet, "png", file)
    println("[renderScreens] ${file.path}")
}

/**
 * toInt truncates, so a 401 px image at shrink 0.5 scales to 200 px.
 */
private fun scaledWidth(image: BufferedImage, section: ScreenshotSection): Int = (image.width * section.shrink).toInt()

private fun scaledHeight(image: BufferedImage, section: ScreenshotSection): Int = (image.height * section.shrink).toInt()

private const val SHEET_PADDING = 24
private const val LABEL_HEIGHT = 26
private const val HEADER_HEIGHT = 40
