package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ChromeStyle
import com.bravitro.engine.client.theme.LocalHazeState
import com.bravitro.engine.client.theme.chromeSurface
import dev.chrisbanes.haze.HazeState

/** Side length of a round button's square bounds. */
val buttonSize = 48.dp

/**
 * A round, glass icon-only control. Under [ChromeStyle.LiquidGlass] it first tries
 * the native button unless a popover occupies its bounds; otherwise it draws a
 * [chromeSurface] disc around a transparent [IconButton].
 */
@Composable
fun GlassRoundButton(
    icon: SymbolIcon,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    role: ButtonTone = ButtonTone.Neutral,
    enabled: Boolean = true,
    // null leaves the node untagged.
    testTag: String? = null,
    // Haze source for the chrome surface; defaults to the ambient one.
    source: HazeState? = LocalHazeState.current,
) {
    // Null until the first layout pass, so isOccupied is asked about null bounds on the first
    // composition.
    var bounds by remember { mutableStateOf<Rect?>(null) }
    val tagged = if (testTag != null) modifier.testTag(testTag) else modifier
    // Window coordinates, so the rectangle can be compared with popover bounds anywhere on screen;
    // each new position writes state and recomposes.
    val positioned = tagged.onGloballyPositioned { bounds = it.boundsInWindow() }
    // The action runs only when dismissAll() reports false.
    val guardedClick = remember(onClick) { { if (!PopoverRegistry.dismissAll()) onClick() } }
    val settings by AppSettings.state.collectAsState()
    // Chrome style and bounds are read on every composition, so opening a popover over the button
    // or changing settings switches between the native and Compose paths.
    val nativeBacked = if (settings.chrome == ChromeStyle.LiquidGlass &&
            !PopoverRegistry.isOccupied(bounds)) {
        // When the native button reports false, the Compose fallback below is drawn.
        NativeGlassRoundButton(
            icon, contentDescription, guardedClick,
            positioned.size(buttonSize), role, enabled, testTag,
        )
    } else {
        false
    }

    // Returning here keeps the fallback from being drawn on top of the native button.
    if (nativeBacked) {
        return
    }

    // Fixed-size disc of glass chrome around a transparent IconButton.
    Box(
        modifier = positioned.size(buttonSize).chromeSurface(
            shape = CircleShape,
            isInteractive = false,
            source = source,
        ),
        contentAlignment = Alignment.Center,
    ) {
        // Like the native path, a press first dismisses any open popover instead of acting.
        IconButton(
            onClick = guardedClick,
            modifier = Modifier.size(buttonSize),
            enabled = enabled,
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = Color.Transparent,
                contentColor = roleColor(role),
            ),
        ) {
            Icon(
                painter = roundGlyphPainter(icon),
                contentDescription = contentDescription,
            )
        }
    }
}

/** Maps a [ButtonTone] to a tint off the app's color scheme. */
@Composable
private fun roleColor(role: ButtonTone): Color {
    // Each tone maps to a scheme role, so the tint follows theme and dark-mode changes.
    return when (role) {
        ButtonTone.Neutral -> MaterialTheme.colorScheme.onSurface
        ButtonTone.Accent -> MaterialTheme.colorScheme.primary
        ButtonTone.Destructive -> MaterialTheme.colorScheme.error
    }
}

/** Remembers a [PopoverCover] that always calls the latest [onDismissRequest]. */
@Composable
internal fun rememberPopoverCover(onDismissRequest: () -> Unit): PopoverCover {
    val currentDismiss by rememberUpdatedState(onDismissRequest)
    // Created once with no keys, so holders keep the same cover; the updated state lets it call
    // the newest lambda without being rebuilt.
    return remember { PopoverCover { currentDismiss() } }
}

/** While [active], raises [PopoverRegistry]'s open count for as long as this
 * composable stays in composition; [ActiveCountRelease] is the dispose result. */
@Composable
fun CoversNativeGlass(active: Boolean = true) {
    // Returning early removes the effect from composition, so switching active from true to false
    // disposes it.
    if (!active) return
    // Keyed on Unit, the count is raised once per entry into composition, not on each
    // recomposition.
    DisposableEffect(Unit) {
        // Reads then writes the count, adding exactly one per entry.
        PopoverRegistry.openCount = PopoverRegistry.openCount + 1
        ActiveCountRelease()
    }
}
