package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * The surface materials glass can be rendered for.
 *
 * - [CHROME]: persistent chrome (sidebar rail, toolbar).
 * - [POPOVER]: transient floating surfaces.
 * - [DRAWER]: transient floating menu / drawer.
 */
internal enum class GlassSurface {
    /**
     * Private, so only this file can name these surfaces.
     */
    CHROME,
    POPOVER,
    DRAWER,
}

/**
 * A glass recipe: a tonal [color] plus a [modifier] for depth.
 */
@Immutable
public data class GlassContainer(
    public val color: Color,
    public val modifier: Modifier,
)
