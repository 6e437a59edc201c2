/*
 * Runs a dialog for choosing a custom accent color. The user can drag hue, saturation and
 * brightness sliders or type a hex code. Two remembered states carry the edit: an HSB color that
 * drives the sliders, the preview and the saved value, and a hex string for the text field. Slider
 * moves rewrite both states. Hex typing always rewrites the string, but updates the color only
 * once a full code parses. Saving hands the current HSB color, converted back to a Color, to the
 * caller.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.screens.ConfirmDialog
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.glassEnabledLocal
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.buildScheme
import com.bravitro.engine.client.theme.parseHexColor
import com.bravitro.engine.client.theme.platformAccentScheme
import com.bravitro.engine.client.theme.resolveVariant
import com.bravitro.engine.client.theme.toHexString
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Both states use remember without keys, so initial is read only on the first composition. A later
 * change to initial leaves an open dialog's edit untouched.
 */
@Composable
fun CustomAccentDialog(
    initial: Color,
    onDismiss: () -> Unit,
    onPicked: (Color) -> Unit,
) {
    val strings = LocalStringResolver.current
    val color = remember { mutableStateOf(HsbColor.fromColor(initial)) }
    val hex = remember { mutableStateOf(toHexString(initial.value)) }
    // Recomputed from the HSB state on every recomposition, so the preview, the hex dot and the
    // confirm callback all see the same color.
    val picked = color.read().toColor()
    ConfirmDialog(
        title = strings.resolve(UiString.CUSTOM_COLOR_TITLE),
        body = null,
        confirmLabel = strings.resolve(UiString.SAVE),
        onConfirm = { onPicked(picked) },
        onDismiss = onDismiss,
        modifier = Modifier.testTag("engine.settings.accent.custom.dialog"),
        confirmTag = "engine.settings.accent.custom.save",
        content = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.itemSpacing),
            ) {
                AccentPreview(picked)
                // Each slider passes a copy transform to updateColor, which replaces one channel
                // and leaves the other two as they are.
                ChannelSlider(
                    label = strings.resolve(UiString.CUSTOM_COLOR_HUE),
                    value = color.read().hue,
                    range = 0f..HUE_MAX,
                    shown = "${color.read().hue.roundToInt()}°",
                    tag = "engine.settings.accent.custom.hue",
                ) { color.updateColor({ copy(hue = it) }, hex) }
                ChannelSlider(
                    label = strings.resolve(UiString.CUSTOM_COLOR_SATURATION),
                    value = color.read().saturation,
                    range = 0f..1f,
                    shown = color.read().saturation.formatPercent(),
                    tag = "engine.settings.accent.custom.saturation",
                ) { color.updateColor({ copy(saturation = it) }, hex) }
                ChannelSlider(
                    label = strings.resolve(UiString.CUSTOM_COLOR_BRIGHTNESS),
                    value = color.read().brightness,
                    range = 0f..1f,
                    shown = color.read().brightness.formatPercent(),
                    tag = "engine.settings.accent.custom.brightness",
                ) { color.updateColor({ copy(brightness = it) }, hex) }
                // Edits go through applyHex, so whatever is typed is cleaned before it reaches the
                // field.
                OutlinedTextField(
                    value = hex.read(),
                    onValueChange = { text -> color.applyHex(text, hex) },
                    modifier = Modifier.fillMaxWidth().testTag("engine.settings.accent.custom.hex"),
                    label = { Text(strings.resolve(UiString.CUSTOM_COLOR_HEX)) },
                    singleLine = true,
                    leadingIcon = {
                        Box(Modifier.size(LocalSpacing.current.dotSize).background(picked, CircleShape))
                    },
                    isError = hex.read().length != HEX_LENGTH + 1,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Done,
                    ),
                )
            }
        },
        confirmEnabled = hex.read().length == HEX_LENGTH + 1,
    )
}

/**
 * Builds a full color scheme seeded from the picked color and shows a button, a chip and text in
 * its roles. This lets the user judge the accent in context.
 */
@Composable
private fun AccentPreview(seed: Color) {
    val palette = LocalStringOverrides.current
    val glass = glassEnabledLocal.current
    val reading = AppSettings.state.collectAsState()
    val platform = platformAccentScheme(glass)
    // The keys cover every input of the block, so the scheme is rebuilt only when the seed, glass
    // mode, palette, reading background or platform scheme changes, not on every recomposition.
    val scheme = remember(seed, glass, palette, reading.value.background, platform) {
        // The variant is resolved as if ThemePalette.Custom were the active palette, matching the
        // palette passed to buildScheme below.
        val variant = resolveVariant(palette, reading.value.background, ThemePalette.Custom, glass)
        buildScheme(palette, glass, ThemePalette.Custom, platform, variant, seed)
    }
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("engine.settings.accent.custom.preview"),
        shape = MaterialTheme.shapes.medium,
        color = scheme.surfaceContainerHigh,
        contentColor = scheme.onSurface,
    ) {
        FlowRow(
            modifier = Modifier.padding(dimens.cardPadding),
            horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
            verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            Sample(strings.resolve(UiString.CUSTOM_COLOR_PREVIEW_BUTTON), scheme.primary, scheme.onPrimary, ButtonDefaults.shape)
            Sample(strings.resolve(UiString.CUSTOM_COLOR_PREVIEW_CHIP), scheme.primaryContainer, scheme.onPrimaryContainer, MaterialTheme.shapes.small)
            Text(
                text = strings.resolve(UiString.CUSTOM_COLOR_PREVIEW_TEXT),
                color = scheme.primary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * Draws one preview chip: a label on a filled surface whose shape and colors come from the
 * caller's scheme roles.
 */
@Composable
private fun Sample(label: String, fill: Color, content: Color, shape: Shape) {
    val dimens = LocalSpacing.current
    Surface(shape = shape, color = fill, contentColor = content) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = dimens.labelPaddingHorizontal, vertical = dimens.itemSpacing),
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Shows a labelled slider with its formatted value on the right. The slider's accessibility
 * description combines the label and that shown value, so assistive technology hears the same
 * number the screen displays.
 */
@Composable
private fun ChannelSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    shown: String,
    tag: String,
    onChange: (Float) -> Unit,
) {
    val a11y = LocalStringResolver.current.format(UiString.A11Y_LABEL_WITH_VALUE, label, shown)
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the value text to the trailing edge of the row.
            Text(label, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Text(shown, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Slider(
            value = value,
            onValueChange = onChange,
            valueRange = range,
            colors = AccentControls.slider(),
            modifier = Modifier
                .fillMaxWidth()
                .testTag(tag)
                .semantics { contentDescription = a11y },
        )
    }
}

private fun MutableState<HsbColor>.read(): HsbColor = value

private fun MutableState<HsbColor>.write(value: HsbColor) { this.value = value }

/**
 * Writes the new HSB color first and then regenerates the hex text from it. Any hex the user was
 * partway through typing is therefore replaced by the slider's value.
 */
private fun MutableState<HsbColor>.updateColor(transform: HsbColor.() -> HsbColor, hex: MutableState<String>) {
    val next = read().transform()
    write(next)
    hex.write(toHexString(next.toColor().value))
}

// Keeps only hex digits; the color follows once all six digits are entered.
private fun MutableState<HsbColor>.applyHex(text: String, hex: MutableState<String>) {
    // For input "#a1b2c3d" the text is uppercased to "#A1B2C3D", the filter drops '#', and take
    // keeps "A1B2C3". Because '#' is filtered, the prefix the field already showed is stripped and
    // then restored below.
    val clean = text.uppercase(Locale.ROOT).filter { it in HEX_DIGITS }.take(HEX_LENGTH)
    // The string is written even when incomplete, so the field shows the partial code and isError
    // and confirmEnabled react to its length.
    hex.write("#$clean")
    if (clean.length == HEX_LENGTH) {
        // If parseHexColor returns null, the HSB state keeps its previous color.
        parseHexColor(clean)?.let { parsed -> write(HsbColor.fromColor(parsed)) }
    }
}

private fun MutableState<String>.read(): String = value

private fun MutableState<String>.write(value: String) { this.value = value }

/**
 * Scales a 0 to 1 channel to a rounded percentage; 0.456 becomes 45.6, rounds to 46 and displays
 * as "46%".
 */
private fun Float.formatPercent(): String = "${(this * 100).roundToInt()}%"

/**
 * Only uppercase letters are listed, because applyHex uppercases the text before filtering.
 */
private const val HEX_DIGITS = "0123456789ABCDEF"

/**
 * Upper bound of the hue slider's range, in degrees, starting from 0.
 */
private const val HUE_MAX = 360f

/**
 * Counts digits only; the stored hex string is one character longer because of its leading "#".
 */
private const val HEX_LENGTH = 6
