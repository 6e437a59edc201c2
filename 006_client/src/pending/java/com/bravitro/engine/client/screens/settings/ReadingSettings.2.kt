package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import com.bravitro.engine.client.FontFamilies
import com.bravitro.engine.client.FontOption
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.SegmentedChoice
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ChromeStyle
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.ThemePalette

/** Segmented picker for the chrome style. */
@Composable
fun ChromeStylePicker(modifier: Modifier = Modifier) {
    // Collected as state so the selection redraws whenever the saved prefs change.
    val prefs by AppSettings.state.collectAsState()
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = strings[UiString.CHROME_STYLE],
            style = MaterialTheme.typography.labelLarge,
        )
        SegmentedChoice(
            options = ChromeStyle.entries,
            selected = prefs.chrome,
            onSelect = { AppSettings.applySettings(prefs.copy(chrome = it)) },
            modifier = Modifier.fillMaxWidth().testTag("engine.settings.chrome_style"),
        ) { option -> ChromeStyleLabel(strings, option) }
    }
}

@Composable
private fun ChromeStyleLabel(strings: StringResolver, style: ChromeStyle) {
    Text(
        text = when (style) {
            ChromeStyle.REVEAL -> strings[UiString.CHROME_STYLE_REVEAL]
            ChromeStyle.VISIBLE -> strings[UiString.CHROME_STYLE_VISIBLE]
        },
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** Wrapping row of accent swatches. */
@Composable
@Suppress("LongParameterList")
private fun swatches(
    accents: List<ThemePalette>,
    labels: Map<String, String>,
    showMore: Boolean,
    scheme: EngineColorScheme,
    palette: ThemePalette,
    strings: StringResolver,
    description: String,
    prefs: State<ReadingAppearance>,
    expanded: MutableState<Boolean>,
) {
    val dimens = LocalSpacing.current
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(dimens.swatchSpacing),
        verticalArrangement = Arrangement.spacedBy(dimens.swatchSpacing),
    ) {
        accents.forEach { accent -> AccentSwatch(accent, labels, showMore, scheme, palette, strings, description, prefs, expanded) }
    }
}

/** The output-language picker: the default, follow the message, or a fixed language. */
@Composable
fun OutputLanguagePicker(onDismiss: () -> Unit) {
    val strings = LocalStringResolver.current
    Column {
        // Each item stores its tag and then closes the menu. The first two tags are fixed strings,
        // not FontOption entries.
        DropdownMenuItem(
            text = { Text(FontFamilies.labelFor("", strings)) },
            onClick = {
                AppSettings.setSelectedProfile("")
                onDismiss()
            },
        )
        DropdownMenuItem(
            text = { Text(strings[UiString.OUTPUT_LANGUAGE_FOLLOW_MESSAGE]) },
            onClick = {
                AppSettings.setSelectedProfile("message")
                onDismiss()
            },
        )
        FontOption.entries.forEach { option ->
            DropdownMenuItem(
                text = { Text(option.label()) },
                onClick = {
                    AppSettings.setSelectedProfile(option.tag)
                    onDismiss()
                },
            )
        }
    }
}

/** The font size picker: a stepped slider with a live sample line. */
@Composable
fun FontSizePicker(modifier: Modifier = Modifier) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current
    val prefs by AppSettings.state.collectAsState()

    // Remembered so the list is not rebuilt on every recomposition. The slider range and snapping
    // both derive from its length.
    val steps = remember { listOf(100, 112, 125, 137, 150, 162, 175, 200) }
    // Picks the first step at or above the saved scale, so an off-list value rounds up to the next
    // step. For example, 130 shows at index 3 (137). Anything above 200 falls back to the last
    // index.
    val currentStep = steps.indexOfFirst { it >= prefs.scale }.takeIf { it >= 0 } ?: steps.indices.last
    val sliderLabel = strings[UiString.FONT_SIZE]

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimens.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = sliderLabel,
            style = MaterialTheme.typography.labelLarge,
        )
        Slider(
            value = currentStep.toFloat(),
            onValueChange = {
                val newScale = steps[Math.rint(it.toDouble()).toInt().coerceIn(steps.indices)]
                if (newScale != prefs.scale) AppSettings.applySettings(prefs.copy(scale = newScale))
            },
            valueRange = 0f..steps.indices.last.toFloat(),
            steps = steps.size - 2,
            colors = SliderDefaults.colors(thumbColor = MaterialTheme.colorScheme.primary),
            // Name the slider for accessibility services.
            modifier = Modifier
                .fillMaxWidth()
                .testTag("engine.settings.font_size_slider")
                .semantics { contentDescription = "$sliderLabel ${prefs.scale}%" },
        )
        Text(
            text = strings[UiString.FONT_SIZE_PREVIEW],
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
