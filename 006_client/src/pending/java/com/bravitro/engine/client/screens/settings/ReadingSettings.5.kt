package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.ColorSource
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.ThemePalette

// One circular swatch per palette; the selected one gets a thicker outline,
// palettes with border colors a thin one.
@Composable
private fun FlowRowScope.swatches(
    palettes: List<ThemePalette>,
    source: Map<ThemePalette, ColorSource>,
    cssBuilt: Boolean,
    doorScheme: EngineColorScheme,
    selectedPalette: ThemePalette,
    strings: StringResolver,
    selectedLabel: String,
    prefs: State<ReadingAppearance>,
    saving: MutableState<Boolean>,
) {
    palettes.forEach { palette ->
        val pair = remember(source, cssBuilt, palette, doorScheme, readPrefsForLanguage(prefs).customAccent) {
            // The custom accent is part of the cache key, so changing it re-resolves every
            // swatch's colors even when the palette list stays the same.
            ColorParser.resolve(source, palette, cssBuilt, doorScheme, readPrefsForLanguage(prefs).customAccent)
        }
        val selected = palette == selectedPalette
        // Selection wins over border colors. A selected palette always gets the 3 dp onSurface
        // outline; otherwise a thin outline appears only when the pair has border colors, and a
        // null pair or empty list leaves no border.
        val swatchSelectedBorder = if (selected) {
            BorderStroke(
                3.dp,
                color =
                    MaterialTheme.colorScheme.onSurface,
            )
        } else if (pair?.borderColors?.isNotEmpty() == true) {
            BorderStroke(
                Dimens2.outlineWidth,
                color =
                    MaterialTheme.colorScheme.outlineVariant,
            )
        } else null
        // A null pair falls back to theme container and content colors so the swatch still
        // renders. The click lambda is remembered so it is only rebuilt when palette, pair,
        // selection or prefs change.
        Surface(
            selected = selected,
            onClick = remember(
                palette,
                pair,
                selected,
                prefs,
            ) {
                {
                    onAccentSelected(
                        palette,
                        pair,
                        selected,
                        saving,
                        prefs,
                    )
                }
            },
            modifier = Modifier
                .size(ROW_HEIGHT)
                .testTag(UiKeys.accentKey(palette.name))
                .semantics(mergeDescendants = false) {
                    // Descendants are not merged, so this node carries the palette's description
                    // itself.
                    setAccentDescription(
                        palette,
                        strings,
                        selectedLabel,
                        this,
                    )
                },
            shape = CircleShape,
            color = pair?.containerColor
                ?: MaterialTheme.colorScheme.surfaceContainerHighest,
            contentColor = pair?.contentColor
                ?: MaterialTheme.colorScheme.onSurfaceVariant,
            border = swatchSelectedBorder,
        ) {
            accentCheckmark(pair, selected)
        }
    }
}

/**
 * Both width and height use this value, so with CircleShape each swatch is a circle.
 */
private val ROW_HEIGHT: Dp = Dimens.spacingVeryLarge
