package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.theme.GlassContainer
import com.bravitro.engine.client.theme.LocalHazeState
import com.bravitro.engine.client.theme.activeControlColors
import com.bravitro.engine.client.theme.glassControl
import com.bravitro.engine.client.theme.onSecondary
import com.bravitro.engine.client.theme.quietContent
import com.bravitro.engine.client.theme.secondary
import dev.chrisbanes.haze.HazeState

/**
 * The container/content color pair of a role, read from the active theme: Primary uses the
 * engine palette, Secondary and Quiet the control colors, Destructive the scheme's error pair.
 */
@Composable
fun ButtonVariant.colors(): KvRoleColors {
    val colorScheme = MaterialTheme.colorScheme
    val controls = activeControlColors()
    return when (this) {
        ButtonVariant.Primary -> {
            val palette = LocalColorScheme.current
            KvRoleColors(palette.primary, palette.onPrimary)
        }
        ButtonVariant.Secondary -> KvRoleColors(controls.secondary, controls.onSecondary)
        // Quiet mixes sources, taking its container from the color scheme and its content from the
        // control colors.
        ButtonVariant.Quiet -> KvRoleColors(colorScheme.secondaryContainer, controls.quietContent)
        ButtonVariant.Destructive -> KvRoleColors(colorScheme.error, colorScheme.onError)
    }
}

/**
 * Derive the [GlassContainer] for [colors] over [shape], sampling [source] when one is given.
 */
@Composable
fun glassFor(
    shape: RoundedCornerShape,
    colors: KvRoleColors,
    source: HazeState? = LocalHazeState.current,
    hairline: Boolean = false,
    overContent: Boolean = false,
): GlassContainer =
    glassControl(shape, colors.container, colors.content, source, hairline, overContent)

/**
 * A glass surface: the box is backed by the [glassFor] container of [colors] clipped to [shape],
 * and [content] is drawn with [colors]' content color as the local content color.
 */
@Composable
fun GlassSurface(
    shape: RoundedCornerShape,
    colors: KvRoleColors,
    modifier: Modifier = Modifier,
    source: HazeState? = LocalHazeState.current,
    hairline: Boolean = false,
    overContent: Boolean = false,
    contentAlignment: Alignment = Alignment.TopStart,
    content: @Composable BoxScope.() -> Unit,
) {
    // The container is derived on every recomposition from the same arguments, so its modifier and
    // color always match the given shape and role.
    val container = glassFor(shape, colors, source, hairline, overContent)
    // Modifier order matters: the caller's modifier comes first, then the container's own
    // modifier, then the fill. Because the background is drawn last with the same shape, the color
    // sits inside whatever the container modifier sets up.
    Box(
        modifier
            .then(container.modifier)
            .background(container.color, shape),
        contentAlignment = contentAlignment,
    ) {
        // Content inside the box reads this role's content color as its default, so text and icons
        // need no explicit color; without the provider they would keep the surrounding content
        // color.
        CompositionLocalProvider(LocalContentColor provides colors.content) {
            content()
        }
    }
}
