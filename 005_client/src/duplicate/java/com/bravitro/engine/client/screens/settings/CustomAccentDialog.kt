/*
 * Lets the user build a custom accent color with hue, saturation and brightness sliders or a
 * six-digit hex code, and shows a live preview of that color as a button, a chip and label text.
 * CustomAccentDialog keeps two remembered values, an HsbColor and the hex text, and keeps them in
 * step. Slider moves go through pick, which rewrites both values, while a complete hex entry
 * replaces only the HSB value. The color derived from the HSB value drives the preview, the dot in
 * the hex field and the Save callback. ChannelSlider draws one labeled channel, and AccentPreview
 * resolves a scheme from the current color and the app settings, then draws the samples through
 * Sample.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.pluralResolver
import com.bravitro.engine.client.stringOverrides
import com.bravitro.engine.client.screens.ConfirmDialog
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.LocalFrostEnabled
import com.bravitro.engine.client.theme.parseHexColor
import com.bravitro.engine.client.theme.platformAccentScheme
import com.bravitro.engine.client.theme.resolveScheme
import com.bravitro.engine.client.theme.resolveVariant
import com.bravitro.engine.client.theme.toHexString
import kotlin.math.roundToInt

/**
 * Upper bound of the hue slider in degrees; the lower bound is 0.
 */
private const val HUE_DEGREES = 360f

private const val SLIDER_SPACING = 6f

/**
 * Digits in a complete color code; the field text is one character longer because of its leading
 * '#'.
 */
private const val HEX_LENGTH = 6

/**
 * Characters kept from typed input, checked after uppercasing, so lowercase digits are accepted
 * and anything else is dropped.
 */
private const val HEX_DIGITS = "0123456789ABCDEF"

/**
 * Shows the picker inside a ConfirmDialog. onPicked receives the color only when Save is pressed,
 * and onDismiss is passed through unchanged.
 */
@Composable
fun CustomAccentDialog(
    initial: Color,
    onDismiss: () -> Unit,
    onPicked: (Color) -> Unit
) {
    val t = pluralResolver.current
    // remember has no keys, so the state is seeded from initial once; a different initial on a
    // later recomposition does not reset the sliders.
    var hsv by remember { mutableStateOf(HsbColor.fromColor(initial)) }
    var hex by remember { mutableStateOf(initial.toHexString()) }
    // Single update path for the sliders: the hex text is rebuilt from the new color. For example,
    // hue 120 with full saturation and brightness yields green, and the field is rewritten to
    // match.
    fun pick(next: HsbColor) {
        hsv = next
        hex = next.toColor().toHexString()
    }
    // Recomputed on every recomposition, so a hex entry that fails to parse leaves the last valid
    // color in place.
    val current = hsv.toColor()
    // Rebuilt on each recomposition, so Save sends the color being shown when it is pressed.
    val save = { onPicked(current) }
    // The field holds a leading '#' before the hex digits.
    val saveEnabled = hex.length == HEX_LENGTH + 1
    ConfirmDialog(
        title = t.plain(UiText.CUSTOM_COLOR_TITLE),
        message = null,
        confirmLabel = t.plain(UiText.SAVE),
        onConfirm = save,
        onDismiss = onDismiss,
        modifier = Modifier.testTag("engine.settings.accent.custom.dialog"),
        confirmEnabled = saveEnabled,
        confirmTestTag = "engine.settings.accent.custom.save"
    ) {
        // Scrolls so the sliders and the field stay reachable when the content is taller than the
        // dialog.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.gap())
        ) {
            AccentPreview(current)
            // Hue runs from 0 to 360 and the label shows whole degrees; for example, 203.6 is
            // shown as 204°.
            ChannelSlider(
                label = t.plain(UiText.CUSTOM_COLOR_HUE),
                value = hsv.hue,
                range = 0f..HUE_DEGREES,
                shown = "${hsv.hue.roundToInt()}°",
                tag = "engine.settings.accent.custom.hue",
                onChange = { pick(hsv.copy(hue = it)) }
            )
            // Saturation and brightness both use the range 0 to 1 and are shown as percentages.
            ChannelSlider(
                label = t.plain(UiText.CUSTOM_COLOR_SATURATION),
                value = hsv.saturation,
                range = 0f..1f,
                shown = formatPercent(hsv.saturation),
                tag = "engine.settings.accent.custom.saturation",
                onChange = { pick(hsv.copy(saturation = it)) }
            )
            ChannelSlider(
                label = t.plain(UiText.CUSTOM_COLOR_BRIGHTNESS),
                value = hsv.brightness,
                range = 0f..1f,
                shown = formatPercent(hsv.brightness),
                tag = "engine.settings.accent.custom.brightness",
                onChange = { pick(hsv.copy(brightness = it)) }
            )
            // The typed text is kept as entered rather than rebuilt from the parsed color. Only
            // slider moves rewrite it.
            OutlinedTextField(
                value = hex,
                onValueChange = { raw ->
                    // Keep only hex digits; a complete value also moves the sliders.
                    val cleaned =
                        raw.uppercase().filter { it in HEX_DIGITS }.take(HEX_LENGTH)
                    hex = "#$cleaned"
                    if (cleaned.length == HEX_LENGTH) {
                        // A null parse result leaves hsv unchanged, so the sliders and preview
                        // keep their last value while the text shows what was typed.
                        cleaned.parseHexColor()?.let { parsed ->
                            hsv = HsbColor.fromColor(parsed)
                        }
                    }
                },
                label = { Text(t.plain(UiText.CUSTOM_COLOR_HEX)) },
                singleLine = true,
                isError = hex.length != HEX_LENGTH + 1,
                leadingIcon = {
                    Box(
                        Modifier
                            .size(LocalSpacing.current.dotSize())
                            .background(current, CircleShape)
                    )
                },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Ascii,
                    imeAction = ImeAction.Done
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("engine.settings.accent.custom.hex")
            )
        }
    }
}

/**
 * Maps 0..1 to a whole percent; for example, 0.456 becomes "46%".
 */
private fun formatPercent(value: Float): String = "${(value * 100).roundToInt()}%"

/**
 * Draws one labeled channel and holds no state of its own: the caller owns value, and each drag
 * step is reported through onChange.
 */
@Composable
private fun ChannelSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    shown: String,
    tag: String,
    onChange: (Float) -> Unit
) {
    val t = pluralResolver.current
    // The content description joins the label and the shown value, so assistive tools announce
    // both, for example the hue and its degrees.
    val a11y = t.format(UiText.A11Y_LABEL_WITH_VALUE, label, shown)
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                label,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f)
            )
            Text(
                shown,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = range,
            colors = AccentControls.sliderColors(),
            modifier = Modifier
                .fillMaxWidth()
                .testTag(tag)
                .semantics { contentDescription = a11y }
        )
    }
}

/**
 * Draws a text label on a shaped Surface with the given fill and content colors, as a sample
 * control.
 */
@Composable
private fun Sample(label: String, fill: Color, content: Color, shape: Shape) {
    val spacing = LocalSpacing.current
    Surface(
        shape = shape,
        color = fill,
        contentColor = content
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = spacing.innerPadding(), vertical = spacing.gap())
        )
    }
}

/**
 * Resolves a scheme as if the Custom accent were selected, with seed as its color, and draws
 * sample elements in that scheme.
 */
@Composable
private fun AccentPreview(seed: Color) {
    val overrides = stringOverrides.current
    val frost = LocalFrostEnabled.current
    // Collected as state, so a change to the app settings recomposes the preview with the new
    // accent value.
    val theme by AppSettings.state.collectAsState()
    val fallback = platformAccentScheme(frost)
    val t = pluralResolver.current
    val spacing = LocalSpacing.current
    // Keyed on every input, so each slider step changes seed and rebuilds the scheme, while
    // unrelated recompositions reuse it.
    val scheme = remember(seed, frost, overrides, theme.accent, fallback) {
        resolveScheme(
            overrides,
            frost,
            AccentColor.Custom,
            fallback,
            resolveVariant(overrides, theme.accent, AccentColor.Custom, frost),
            seed
        )
    }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("engine.settings.accent.custom.preview"),
        shape = MaterialTheme.shapes.medium,
        color = scheme.containerColor(),
        contentColor = scheme.contentColor()
    ) {
        // Wraps the samples onto more lines when the dialog is narrow, keeping the same gap both
        // across and down.
        FlowRow(
            modifier = Modifier
                .padding(spacing.outerPadding()),
            horizontalArrangement = Arrangement.spacedBy(spacing.gap()),
            verticalArrangement = Arrangement.spacedBy(spacing.gap()),
            itemVerticalAlignment = Alignment.CenterVertically
        ) {
            Sample(
                t.plain(UiText.CUSTOM_COLOR_PREVIEW_BUTTON),
                scheme.buttonContainerColor(),
                scheme.buttonContentColor(),
                ButtonDefaults.shape
            )
            Sample(
                t.plain(UiText.CUSTOM_COLOR_PREVIEW_CHIP),
                scheme.chipContainerColor(),
                scheme.chipContentColor(),
                MaterialTheme.shapes.small
            )
            // Plain text in the scheme's label color, showing how labels read on the preview's
            // container color.
            Text(
                t.plain(UiText.CUSTOM_COLOR_PREVIEW_TEXT),
                color = scheme.labelText(),
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
