package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.SegmentedChoice
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.BackgroundChoice
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.LocalGlassEnabled
import com.bravitro.engine.client.strings.UiString

// Round swatch made of equal horizontal stripes, one per color.
@Composable
private fun ThemeFlag(
    colors: List<Color>,
) {
    // The clip comes before the border, so the square stripes are cut to the circle and the
    // outline sits on that same round edge.
    Column(
        modifier =
            Modifier
                .size(Dimens2.iconSize)
                .clip(CircleShape)
                .border(Dimens2.borderWidth, MaterialTheme.colorScheme.outlineVariant, CircleShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Every stripe has weight 1f, so n colors split the height evenly; three colors give
        // thirds. An empty list draws only the bordered circle.
        colors.forEach { color ->
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f).background(color),
            )
        }
    }
}

/**
 * Appearance background picker: a label followed by a segmented choice of background styles.
 */
@Composable
fun BackgroundStylePicker(modifier: Modifier = Modifier) {
    // collectAsState recomposes this picker whenever readingStateFlow emits, so the highlighted
    // choice follows the stored preferences.
    val prefs by AppSettings.state.collectAsState()
    val resolver = LocalStringResolver.current
    val glassManifest = LocalStringOverrides.current
    val glass = LocalGlassEnabled.current
    // The accent is resolved first and passed as the third argument of the background resolution,
    // so both lookups use the same glass manifest and glass flag.
    val selected =
        ColorParser.resolveColor(
            glassManifest,
            prefs.background,
            ColorParser.resolveColor(glassManifest, prefs.accent, glass),
            glass,
        )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.sectionSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = resolver.resolve(UiString.BACKGROUND_STYLE),
            style = MaterialTheme.typography.labelLarge,
        )
        SegmentedChoice(
            options = BackgroundChoice.all(),
            selected = selected,
            onSelect = { choice -> prefs.selectBackgroundStyle(choice) },
            optionLabel = { choice -> BackgroundStyleLabel(resolver, choice) },
            modifier = Modifier.fillMaxWidth().testTag("engine.settings.background"),
        )
    }
}
