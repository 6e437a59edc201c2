package com.bravitro.engine.client.render.storeshots.compositor

import androidx.compose.ui.graphics.toArgb
import com.bravitro.engine.client.theme.EngineColorScheme

/**
 * Text colours for the composite: headline, subline and accent, as ARGB ints.
 */
internal class PaletteColors(
    val headlineColor: Int,
    val sublineColor: Int,
    val accentColor: Int,
) {
    /** Colours drawn from [scheme]. */
    constructor(scheme: EngineColorScheme) : this(
        headlineColor = scheme.onSurface.toArgb(),
        sublineColor = scheme.onSurfaceVariant.toArgb(),
        accentColor = scheme.primary.toArgb(),
    )

    /**
     * Colours read from the [palette]'s `onSurface` / `onSurfaceVariant` roles. The accent takes
     * `palette.primary` when [prefer] is set and the palette has it, else `primary`.
     */
    constructor(palette: ScreenScheme, prefer: Boolean) : this(
        headlineColor = palette.roleColor("onSurface"),
        sublineColor = palette.roleColor("onSurfaceVariant"),
        accentColor = palette.roleColorOrNull("palette.primary")?.takeIf { prefer }
            ?: palette.roleColor("primary"),
    )
}
