/*
 * Draws a 48dp circular button that, under the Liquid Glass chrome style, first tries a native
 * glass rendering and otherwise falls back to a Compose IconButton on a chromeSurface disc. The
 * button tracks its own window bounds so that BoundsRegistry can hold it back from native
 * rendering when something registered overlaps it. CoversNativeGlass adds to the same registry's
 * open count while it is composed. The role picks the icon tint, and rememberPopoverCover builds a
 * menu scope whose dismiss action reaches the newest callback.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ChromeStyle
import com.bravitro.engine.client.theme.GlassLayer
import com.bravitro.engine.client.theme.LocalHazeState
import com.bravitro.engine.client.theme.chromeSurface

import dev.chrisbanes.haze.HazeState

/** Size of a single circular glass button. */
val ButtonSize: Dp = 48.dp

/** A circular glass button showing [glyph], tinted by [role]. */
@Composable
fun GlassRoundButton(
    glyph: RoundGlyph,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    role: ButtonRole = ButtonRole.Neutral,
    enabled: Boolean = true,
    testTag: String? = null,
    source: HazeState? = LocalHazeState.current,
) {
    // Live window-coordinate bounds of the button.
    val bounds = remember { mutableStateOf<Rect?>(null) }
    // The tag is added before positioning, so both the native path and the fallback path carry it.
    val tagged = if (testTag != null) modifier.testTag(testTag) else modifier
    // Bounds stay null until the first layout, so the first composition passes null to
    // overlapsAny. Each later write changes state that is read below, which recomposes and
    // re-checks the native choice.
    val positioned = tagged.onGloballyPositioned { bounds.value = it.boundsInWindow() }

    // Skip the click when the registry reports the press as already handled.
    val guardedClick = { if (!BoundsRegistry.dismissAll()) onClick() }

    // On Liquid Glass, and only when nothing registered overlaps this button, render it
    // as a native glass button; if that succeeded there is nothing more to draw.
    val style = AppSettings.state.collectAsState().value.chrome
    // The && operators short-circuit, so NativeGlassRoundButton runs only for Liquid Glass with no
    // overlap. Its Boolean result alone decides whether the fallback is skipped.
    if (style == ChromeStyle.LiquidGlass && !BoundsRegistry.overlapsAny(bounds.value) &&
        NativeGlassRoundButton(glyph, contentDescription, guardedClick, positioned.size(ButtonSize), role, enabled, testTag)
    ) return

    // The fallback reuses the positioned chain, so bounds keep updating here too and a later
    // recomposition can switch back to the native path.
    val container = positioned
        .size(ButtonSize)
        .chromeSurface(
            source = source,
            shape = CircleShape,
            interactive = false,
            glass = GlassLayer.Disc,
        )
    Box(modifier = container, contentAlignment = Alignment.Center) {
        // The transparent container lets the glass disc show through. The button matches the
        // disc's 48dp, so the whole disc responds to presses.
        IconButton(
            onClick = guardedClick,
            enabled = enabled,
            modifier = Modifier.size(ButtonSize).hoverHandCursor(enabled),
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = Color.Transparent,
                contentColor = roleColor(role),
            ),
        ) {
            Icon(
                painter = glyph.painter(),
                contentDescription = contentDescription,
            )
        }
    }
}

/** Resolve a [ButtonRole] to its semantic colour. */
@Composable
private fun roleColor(role: ButtonRole): Color = when (role) {
    // Each role maps to one theme colour, for example Accent resolves to colorScheme.primary.
    ButtonRole.Neutral -> MaterialTheme.colorScheme.onSurface
    ButtonRole.Accent -> MaterialTheme.colorScheme.primary
    ButtonRole.Destructive -> MaterialTheme.colorScheme.error
}

/** Returns a remembered [GlassMenuScope] whose action calls the latest [onDismissRequest]. */
@Composable
fun rememberPopoverCover(onDismissRequest: () -> Unit): GlassMenuScope {
    // The scope is created only once, but reading this updated state means it still calls whatever
    // callback the latest recomposition passed.
    val currentOnDismiss = rememberUpdatedState(onDismissRequest)
    return remember {
        GlassMenuScope { currentOnDismiss.value() }
    }
}

/** Appends the [FloatsOverContentElement] modifier to this chain. */
internal fun Modifier.blockTouchThrough(): Modifier =
    this then FloatsOverContentElement

/**
 * While [active] and in the composition, counts this composable in
 * [BoundsRegistry.openCount].
 */
@Composable
fun CoversNativeGlass(active: Boolean = true) {
    // When active turns false, the effect leaves the composition and its onDispose decrements the
    // count.
    if (!active) return
    // The Unit key runs the increment once per entry, and each increment is paired with one
    // decrement. Two open covers give 2, and after one leaves the count is 1.
    DisposableEffect(Unit) {
        BoundsRegistry.openCount += 1
        onDispose { BoundsRegistry.openCount -= 1 }
    }
}
