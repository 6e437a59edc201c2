/*
 * Restores the main window's placement at startup and saves it again when the JVM shuts down. The
 * saved text is five space-separated tokens: x, y, width and height as whole numbers, then a
 * maximized flag. On load, the file is parsed and a screen is chosen whose work area still shows
 * enough of the saved title bar. Size and position are then clamped into that area before a
 * WindowState is built. When nothing usable is saved, the window gets a centered default size
 * instead.
 */
package com.bravitro.engine.client.platform

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import com.bravitro.engine.client.storage.writeString
import com.bravitro.engine.client.storage.DesktopPaths
import java.awt.Dimension
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Rectangle
import java.awt.Toolkit
import java.nio.file.Files

/**
 * Persists the desktop main window placement in a small text file.
 */
internal object WindowPlacementStore {
    fun createWindowState(): WindowState {
        val state = loadInitialState()
        // The hook saves this same state object, so it writes whatever placement the window holds
        // at exit.
        Runtime.getRuntime().addShutdownHook(
            Thread(
                {
                    saveWindowState(state)
                },
                "window-placement",
            ),
        )
        return state
    }

    private fun loadInitialState(): WindowState {
        // Parse failures from toInt or toBooleanStrict become null here, so a damaged file falls
        // back to defaults.
        val stored = runCatching { readSavedPlacement() }.getOrNull()
        val visibleBounds = when {
            // If the saved title bar is on no current screen, the bounds fall back to the primary
            // maximum bounds.
            stored != null -> findVisibleSavedArea(stored) ?: getMaximumBounds()
            else -> getMaximumBounds()
        }
        if (stored != null && visibleBounds != null) {
            // The lower bound can raise small sizes: a stored width of 500 on a 1920-wide area
            // becomes 1080.
            val width = stored.width.coerceIn(
                minimumValue = minOf(SCREEN_CAP_SIZE.width, visibleBounds.width),
                maximumValue = visibleBounds.width,
            )
            val height = stored.height.coerceIn(
                minimumValue = minOf(SCREEN_CAP_SIZE.height, visibleBounds.height),
                maximumValue = visibleBounds.height,
            )
            // This keeps the whole window inside the area: with area x 0, width 1920 and window
            // width 1280, a stored x of 1000 becomes 640.
            val x = stored.x.coerceIn(
                minimumValue = visibleBounds.x,
                maximumValue = visibleBounds.x + visibleBounds.width - width,
            )
            val y = stored.y.coerceIn(
                minimumValue = visibleBounds.y,
                maximumValue = visibleBounds.y + visibleBounds.height - height,
            )
            return WindowState(
                placement = if (stored.maximized) {
                    WindowPlacement.Maximized
                } else {
                    WindowPlacement.Floating
                },
                position = WindowPosition(x.dp, y.dp),
                size = DpSize(width.dp, height.dp),
            )
        }

        // When headless, visibleBounds is null and the default stays at 1280 by 960.
        val defaultWidth = minOf(
            DEFAULT_WINDOW_SIZE.width,
            visibleBounds?.width ?: DEFAULT_WINDOW_SIZE.width,
        )
        val defaultHeight = minOf(
            DEFAULT_WINDOW_SIZE.height,
            visibleBounds?.height ?: DEFAULT_WINDOW_SIZE.height,
        )
        return WindowState(
            position = WindowPosition(Alignment.Center),
            size = DpSize(defaultWidth.dp, defaultHeight.dp),
        )
    }

    /**
     * [SCREEN_CAP_SIZE] shrunk to the screen's usable bounds, when known.
     */
    fun getMaxWindowSize(): Dimension = getMaximumBounds()?.let { maximum ->
        Dimension(
            minOf(SCREEN_CAP_SIZE.width, maximum.width),
            minOf(SCREEN_CAP_SIZE.height, maximum.height),
        )
    } ?: SCREEN_CAP_SIZE

    fun saveWindowState(state: WindowState) {
        runCatching {
            // Centered or other non-absolute positions are not saved, and neither is fullscreen;
            // these returns leave the function early.
            val position = state.position as? WindowPosition.Absolute ?: return
            if (state.placement == WindowPlacement.Fullscreen) return
            val values = listOf(
                position.x.value,
                position.y.value,
                state.size.width.value,
                state.size.height.value,
            )
            // Coordinates are truncated to integers, because readSavedPlacement parses them with
            // toInt.
            val text = values.joinToString(" ", transform = ::formatCoordinate) +
                " ${state.placement == WindowPlacement.Maximized}"
            val file = DesktopPaths.windowStateFile.toPath()
            Files.createDirectories(file.parent)
            writeString(file, text)
        }.onFailure { error ->
            System.err.println("[WINDOW] placement not saved: ${error::class.simpleName}")
        }
    }

    private fun readSavedPlacement(): Saved? {
        val file = DesktopPaths.windowStateFile
        if (!file.isFile) return null
        val values = file.readText().trim().split(' ')
        // Any token count other than five rejects the file.
        if (values.size != 5) return null
        val numbers = values.take(4).map(String::toInt)
        return Saved(
            x = numbers[0],
            y = numbers[1],
            width = numbers[2],
            height = numbers[3],
            maximized = values[4].toBooleanStrict(),
        ).takeIf { it.width > 0 && it.height > 0 }
    }

    private fun findVisibleSavedArea(stored: Saved): Rectangle? {
        if (GraphicsEnvironment.isHeadless()) return null
        // This is a strip up to 200 by 24 at the window's top-left corner, which stands for its
        // title bar.
        val titleBar = Rectangle(
            stored.x,
            stored.y,
            minOf(stored.width, 200),
            24,
        )
        return GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
            .asSequence()
            .map { getWorkArea(it.defaultConfiguration) }
            .firstOrNull { bounds ->
                val intersection = bounds.intersection(titleBar)
                // Needs at least 1200 square pixels of overlap, for example 50 by 24 of the 200 by
                // 24 strip.
                !intersection.isEmpty && intersection.width * intersection.height >= 1_200
            }
    }

    private fun getMaximumBounds(): Rectangle? {
        if (GraphicsEnvironment.isHeadless()) return null
        // Returns null when headless or if the query throws, and callers treat null as unknown
        // bounds.
        return runCatching {
            GraphicsEnvironment.getLocalGraphicsEnvironment().maximumWindowBounds
        }.getOrNull()
    }

    private fun getWorkArea(configuration: GraphicsConfiguration): Rectangle {
        val screenBounds = configuration.bounds
        val insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration)
        // The screen rectangle, shrunk by the insets the toolkit reports on each side.
        return Rectangle(
            screenBounds.x + insets.left,
            screenBounds.y + insets.top,
            screenBounds.width - insets.left - insets.right,
            screenBounds.height - insets.top - insets.bottom,
        )
    }

    private fun formatCoordinate(value: Float): CharSequence =
        value.toInt().toString()

    private data class Saved(
        val x: Int,
        val y: Int,
        val width: Int,
        val height: Int,
        val maximized: Boolean,
    )

    private val DEFAULT_WINDOW_SIZE = Dimension(1280, 960)
    /**
     * This is both the minimum restored size and the cap used by getMaxWindowSize.
     */
    private val SCREEN_CAP_SIZE = Dimension(1080, 720)
}
