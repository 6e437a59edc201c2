package com.bravitro.engine.client.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.designsystem.atoms.CoversNativeGlass
import com.bravitro.engine.client.designsystem.atoms.rememberPopoverCover

/**
 * Registry where in-layer overlays are collected; [InLayerOverlayHost] renders them.
 * `null` when no registry is provided.
 */
val LocalOverlays = staticCompositionLocalOf<OverlayRegistry?> { null }

/** Renders every overlay a descendant registered, in registration order. */
@Composable
internal fun InLayerOverlayHost(overlays: OverlayRegistry) {
    // Keying by entry keeps each overlay's remembered state with its own entry when an earlier
    // entry is removed.
    overlays.entries.forEach { entry -> key(entry) { entry.content() } }
}

// --- inLayerOverlay ---------------------------------------------------------------------

/**
 * Registers [content] as an overlay while this call stays in composition. Returns `true` when it
 * registered (a [LocalOverlays] registry is provided), `false` otherwise.
 */
@Composable
fun inLayerOverlay(content: @Composable () -> Unit): Boolean {
    // With no registry nothing is registered and content is not composed here, so the caller must
    // render it some other way.
    val overlays = LocalOverlays.current ?: return false
    // rememberUpdatedState keeps the captured state always current even though `content` is
    // read inside a DisposableEffect.
    val currentContent = rememberUpdatedState(content)
    // Keyed on the registry, so a different registry drops the entry from the old one and adds it
    // to the new one.
    DisposableEffect(overlays) {
        // One entry per effect run. It reads content through the updated state, so a new lambda
        // recomposes the overlay without removing and re-adding the entry.
        val entry = OverlayRegistry.Entry { currentContent.value.invoke() }
        overlays.entries.add(entry)
        // remove only works because it is given the same entry instance that was added.
        onDispose { overlays.entries.remove(entry) }
    }
    return true
}

// --- modals -----------------------------------------------------------------------------

private const val ScrimAlpha = 0.32f

/**
 * Shared full-surface scrim: dims the canvas (skipped when [dim] is false, e.g. menus),
 * dismisses on a click outside the content and on Escape.
 */
@Composable
private fun OverlayScrim(
    onDismissRequest: () -> Unit,
    alignment: Alignment,
    dim: Boolean = true,
    // The actual modal content, rendered on top of the scrim.
    content: @Composable () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    CoversNativeGlass(active = dim)
    Box(
        Modifier.fillMaxSize()
            .background(if (dim) MaterialTheme.colorScheme.scrim.copy(alpha = ScrimAlpha) else Color.Transparent)
            // Clicks on the scrim dismiss; clicks on content must not (the content surfaces consume them).
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDismissRequest)
            .onKeyEvent { e -> if (e.key == Key.Escape) { onDismissRequest(); true } else false }
            .focusRequester(focusRequester),
        contentAlignment = alignment,
    ) { content() }
    // Move focus into the overlay on open so it receives key events.
    DisposableEffect(Unit) { runCatching { focusRequester.requestFocus() } ; onDispose {} }
}

/** Modal alert dialog — [OverlayScrim]-layered, centered, with Compose Material content slots. */
@Composable
fun InLayerAlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    modifier: Modifier,
    dismissButton: (@Composable () -> Unit)?,
    icon: (@Composable () -> Unit)?,
    title: (@Composable () -> Unit)?,
    text: (@Composable () -> Unit)?,
) {
    OverlayScrim(onDismissRequest, Alignment.Center) {
        // The traversal group keeps accessibility navigation inside the dialog before it moves to
        // anything else.
        Surface(
            modifier
                .widthIn(min = 280.dp, max = 560.dp)
                .padding(24.dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}
                .semantics { isTraversalGroup = true },
            shape = AlertDialogDefaults.shape,
            color = AlertDialogDefaults.containerColor,
            tonalElevation = AlertDialogDefaults.TonalElevation,
        ) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The icon is centered, while title and text keep the column's start alignment.
                icon?.let { CompositionLocalProvider(LocalContentColor provides AlertDialogDefaults.iconContentColor) { Box(Modifier.align(Alignment.CenterHorizontally)) { it() } } }
                title?.let { CompositionLocalProvider(LocalContentColor provides AlertDialogDefaults.titleContentColor) { ProvideTextStyle(MaterialTheme.typography.headlineSmall) { it() } } }
                text?.let { CompositionLocalProvider(LocalContentColor provides AlertDialogDefaults.textContentColor) { ProvideTextStyle(MaterialTheme.typography.bodyMedium) { it() } } }
                // Dismiss comes before confirm, so with End arrangement the confirm button sits at
                // the trailing edge.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    dismissButton?.invoke()
                    confirmButton()
                }
            }
        }
    }
}

/** Modal bottom sheet — [OverlayScrim]-layered, bottom-anchored, Compose Material `ExpandedShape`. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InLayerSheet(onDismissRequest: () -> Unit, modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    OverlayScrim(onDismissRequest, Alignment.BottomCenter) {
        val sheetMod = modifier.widthIn(max = Breakpoints.widthLarge)
        // LocalWindowInfo's container size is in pixels while heightIn takes Dp, so convert
        // through the density before capping the sheet at 94% of the window height.
        val density = LocalDensity.current
        val windowHeightDp = with(density) { LocalWindowInfo.current.containerSize.height.toDp() }
        Surface(
            sheetMod.heightIn(max = windowHeightDp * 0.94f).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}.semantics { isTraversalGroup = true },
            shape = BottomSheetDefaults.ExpandedShape,
            color = BottomSheetDefaults.ContainerColor,
        ) {
            Column(Modifier.fillMaxWidth()) {
                BottomSheetDefaults.DragHandle(Modifier.align(Alignment.CenterHorizontally))
                content()
            }
        }
    }
}

// --- menus ------------------------------------------------------------------------------

/**
 * Anchored menu surface — [OverlayScrim]-layered without dimming, placed below [anchor]
 * shifted by [offset] and clamped to the window.
 */
@Composable
fun InLayerMenu(anchor: Rect, offset: DpOffset, onDismissRequest: () -> Unit, modifier: Modifier, shape: Shape, containerColor: Color, content: @Composable ColumnScope.() -> Unit) {
    OverlayScrim(onDismissRequest, Alignment.TopStart, dim = false) {
        val density = LocalDensity.current
        val windowSize = LocalWindowInfo.current.containerSize
        // The size is zero until the first onSizeChanged, so the first placement never flips and
        // clamps as if the menu had no size.
        val menuSize = remember { mutableStateOf(IntSize.Zero) }
        val glass = rememberPopoverCover(onDismissRequest)
        glass.Shown()
        Surface(
            // Anchor-relative placement clamped to the window; flips above the anchor when it
            // would overflow below and there is room above.
            Modifier.offset {
                // Rect edges are floats and are truncated by toInt, while the Dp offset is rounded
                // to pixels.
                val x = anchor.left.toInt() + offset.x.roundToPx()
                var y = anchor.bottom.toInt() + offset.y.roundToPx()
                // Flip rule. With anchor top 860 and bottom 900, a 300 px menu and a 1000 px
                // window, y = 900 overflows (1200 > 1000), so above = 860 - 300 = 560 is used. If
                // above were negative, y stays below the anchor and the clamp pulls it back up.
                if (y + menuSize.value.height > windowSize.height) {
                    val above = anchor.top.toInt() - menuSize.value.height
                    if (above >= 0) y = above
                }
                // coerceAtLeast(0) keeps the upper bound from going negative when the menu is
                // wider than the window, since coerceIn throws when its max is below its min. In
                // that case x is pinned to 0.
                val cx = x.coerceIn(0, (windowSize.width - menuSize.value.width).coerceAtLeast(0))
                val cy = y.coerceIn(0, (windowSize.height - menuSize.value.height).coerceAtLeast(0))
                IntOffset(cx, cy)
            }.onSizeChanged { menuSize.value = it }.then(glass.boundsModifier).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {}.semantics { isTraversalGroup = true },
            shape = shape,
            color = containerColor,
            tonalElevation = MenuDefaults.TonalElevation,
            shadowElevation = MenuDefaults.ShadowElevation,
        ) {
            Column(
                modifier
                    .semantics(mergeDescendants = true) {}
                    .padding(vertical = 8.dp)
                    .width(IntrinsicSize.Max)
                    .heightIn(max = with(density) { windowSize.height.toDp() } - (8.dp * 4))
                    .verticalScroll(rememberScrollState()),
                content = content,
            )
        }
    }
}
