/*
 * Produces PNG strips of store screenshots in two ways. renderSpeedGaugeStrip lays out an
 * off-screen Compose scene with one speed gauge per effort level plus an automatic slot, captures
 * it and writes it as a PNG. writeStripImage crops images from files into rows, each titled and
 * with a caption over every crop, and draws the grid with AWT. The private constants set the pixel
 * spacing shared by the size pass and the drawing pass, and scaledWidth and scaledHeight apply
 * each row's scale the same way in both.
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
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.bravitro.engine.api.client.FlavorSpecPayload
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.render.storeshots.PngWriter
import com.bravitro.engine.client.render.storeshots.StoreShotProviders
import com.bravitro.engine.client.screens.EffortSlider
import com.bravitro.engine.client.strings.BundleFactory
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens2
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Outer margin, gap after each cell and space below each row's images.
 */
private const val padding = 24
/**
 * Space from a row's top to its caption band; the row title is drawn inside it.
 */
private const val sectionGap = 40
/**
 * Height of the caption band above each image; captions are clipped to it.
 */
private const val clipHeight = 26
const val togglePrefix = "toggle-"

/** Returns the `.bounds` sidecar file that sits next to [file]. */
fun boundsFileFor(file: File): File = File(file.parentFile, "${file.name}.bounds")

/**
 * The scene is one 96-dp column per level plus the automatic column, 96 dp tall; with 3 levels at
 * dpi 2 that is 768 by 192 pixels.
 */
fun renderSpeedGaugeStrip(
    output: File,
    payload: FlavorSpecPayload,
    strings: StringResolver,
    effortLevels: List<EffortLevel>,
    isDarkTheme: Boolean,
    dpi: Float
) {
    // The same dispatcher drives the scene and is given to CaptureRenderer, so capturing runs the
    // scene's pending work.
    val dispatcher = QueueDispatcher()
    val scene = ImageComposeScene(((effortLevels.size + 1) * 96 * dpi).toInt(), (96 * dpi).toInt(), density = Density(dpi, 1f), layoutDirection = LayoutDirection.Ltr, coroutineContext = dispatcher) {
        StoreShotProviders(DesktopFlavor.load(), payload, Language.ENGLISH, LayoutDirection.Ltr, strings, isDarkTheme) {
            Row(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A leading null entry stands for the automatic effort setting.
                (listOf<EffortLevel?>(null) + effortLevels).forEach { level ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.spacing),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier.size(Dimens2.rowHeight),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Maps a level to its index over the last index, so 5 levels give 0,
                            // 0.25 … 1; coerceAtLeast(1) keeps a single level at 0 instead of
                            // dividing by zero, and the automatic slot passes null.
                            val effort = level?.let { effortLevels.indexOf(it).toFloat() / (effortLevels.lastIndex.coerceAtLeast(1)) }
                            EffortSlider.SpeedGauge(effort, effortLevels.size)
                        }
                        Text(
                            text = level?.let { BundleFactory.effortLabel(it, strings) } ?: strings.resolve(UiString.EFFORT_AUTO),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
    }
    // The finally block closes the scene even when capture or writing throws.
    try {
        val capture = CaptureRenderer(scene, dispatcher)
        capture.capture()
        PngWriter.write(capture.capture(), output)
        println("[renderScreens] ${output.path}")
    } finally {
        scene.close()
    }
}

/**
 * Appends the snapshot's caption to the label, or returns null when no snapshot is read from the
 * file.
 */
fun createLabelEntry(bounds: File, label: String): ImageCell? {
    return LayoutSnapshot.fromFile(bounds)?.let { snapshot ->
        ImageCell(File(bounds.parentFile, bounds.name.removeSuffix(".bounds")), "$label · ${snapshot.caption}", snapshot.top - 72)
    }
}

fun writeStripImage(rows: List<CellRow>, output: File) {
    // Drops empty rows, so the later maxOf calls never see an empty list, and pairs each row with
    // its labelled crops.
    val sampledRows = rows.filter { it.cells.isNotEmpty() }.map { row ->
        row to row.cells.map { cell ->
            val source = ImageIO.read(cell.file)
            // Clamps the crop so it is at least one pixel tall and inside the image: height 1000
            // with top 1500 gives top 999 and bottom 1000.
            val top = (cell.top ?: 0).coerceIn(0, source.height - 1)
            val bottom = (cell.bottom ?: source.height).coerceIn(top + 1, source.height)
            cell.label to source.getSubimage(0, top, source.width, bottom - top)
        }
    }
    // Nothing is written when every row is empty.
    if (sampledRows.isEmpty()) return

    // Width of the widest row: two cells scaled to 300 give 2 × (300 + 24) + 24 = 672.
    val stripWidth = sampledRows.maxOf { row ->
        row.second.sumOf { scaledWidth(it.second, row.first) + padding }
    } + padding
    // Each row height is 40 + 26 + its tallest scaled image + 24.
    val rowHeights = sampledRows.map { row ->
        sectionGap + clipHeight + row.second.maxOf { scaledHeight(it.second, row.first) } + padding
    }
    // The image has no alpha, so it is filled white before drawing.
    val strip = BufferedImage(stripWidth, rowHeights.sum() + padding, BufferedImage.TYPE_INT_RGB)
    val g = strip.createGraphics()
    g.color = Color.WHITE
    g.fillRect(0, 0, strip.width, strip.height)
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC)
    val titleFont = Font(Font.SANS_SERIF, Font.BOLD, 24)
    val labelFont = Font(Font.SANS_SERIF, Font.PLAIN, 15)
    // y is a row's top and advances by the precomputed heights, so drawing matches the size pass.
    var y = padding
    sampledRows.forEachIndexed { rowIndex, row ->
        g.color = Color.BLACK
        g.font = titleFont
        g.drawString(row.first.title, padding, y + 30)
        var x = padding
        g.font = labelFont
        g.color = Color.DARK_GRAY
        row.second.forEach { (label, image) ->
            g.setClip(x, y + sectionGap, scaledWidth(image, row.first), clipHeight)
            g.drawString(label, x, y + sectionGap + 19)
            g.setClip(null)
            g.drawImage(image, x, y + sectionGap + clipHeight, scaledWidth(image, row.first), scaledHeight(image, row.first), null)
            x += scaledWidth(image, row.first) + padding
        }
        y += rowHeights[rowIndex]
    }
    g.dispose()
    ImageIO.write(strip, "png", output)
    println("[renderScreens] ${output.path}")
}

/**
 * toInt truncates, so the scaled size rounds down.
 */
private fun scaledWidth(image: BufferedImage, row: CellRow) = (image.width * row.scale).toInt()

private fun scaledHeight(image: BufferedImage, row: CellRow) = (image.height * row.scale).toInt()
