/*
 * Two Compose settings rows driven by shared AppSettings flows: a text size slider and an output
 * language dropdown. Each row collects its flow with collectAsState, so it recomposes whenever the
 * stored value changes. All visible text is resolved through LocalStringResolver, and the slider
 * works with positions in the textScaleOptions list rather than with percentages directly.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LanguageCatalog
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.strings.UiString

private val MinTouchTarget = 48.dp

/**
 * Text size row: a label with the current percentage, and a slider that steps through
 * the available text scale levels.
 */
@Composable
fun TextSizePicker(modifier: Modifier = Modifier) {
    val raw by AppSettings.state.collectAsState()
    val steps = AppSettings.textScaleOptions
    val strings = LocalStringResolver.current
    val label = strings.resolve(UiString.TEXT_SIZE)
    // Maps the stored percentage to its position in the options list. If the value is not in the
    // list, indexOf returns -1, which is coerced to 0, so the slider shows the first option while
    // the label still prints the raw percentage.
    val valueIndex =
        steps.indexOf(raw.scale).coerceAtLeast(0).toFloat()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .testTag("engine.shortcuts.text_size")
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = "${raw.scale}%",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // With five options the range is 0..4 and steps is 3, giving five stops, one per list
        // index. The coercion keeps steps at 0 when there are fewer than two options.
        Slider(
            value = valueIndex,
            onValueChange = { onSliderChanged(steps, raw, it) },
            valueRange = 0f..steps.lastIndex.toFloat(),
            steps = (steps.size - 2).coerceAtLeast(0),
            modifier = Modifier.fillMaxWidth().semantics {
                describeSwatchSlider(label, raw, this)
            },
            colors = AccentControls.slider()
        )
    }
}

/**
 * The "Output language" settings row: an [updateDropdownContainer] showing the current
 * language's display name, with the language menu as its content.
 */
@Composable
fun OutputLanguagePicker() {
    // The collected tag is converted to a display name for the row's current value.
    val tag by AppSettings.selectedProfileFlow.collectAsState()
    val strings = LocalStringResolver.current
    // The content lambda receives onDismiss, which is forwarded to languageMenu so the menu can
    // close its container.
    updateDropdownContainer(
        label = strings.resolve(UiString.SETTINGS_OUTPUT_LANGUAGE),
        value = LanguageCatalog.resolveLabel(tag, strings)
    ) { onDismiss ->
        languageMenu(strings, onDismiss)
    }
}
