/*
 * The pieces the text-size and output-language rows (ReadingSettingsKt.kt) call: the slider's
 * change and description, the dropdown row and the language menu in it.
 */
package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LanguageCatalog
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.GlassDropdownMenu
import com.bravitro.engine.client.theme.ReadingAppearance
import kotlin.math.roundToInt

/** Stores the text scale of the slider stop at [position]; the same scale again stores nothing. */
internal fun onSliderChanged(steps: List<Int>, appearance: ReadingAppearance, position: Float) {
    val scale = steps[position.roundToInt().coerceIn(steps.indices)]
    if (scale != appearance.scale) AppSettings.applySettings(appearance.copy(scale = scale))
}

/** Names the slider by its [label] and reads out the stored percentage. */
internal fun describeSwatchSlider(label: String, appearance: ReadingAppearance, semantics: SemanticsPropertyReceiver) {
    semantics.contentDescription = label
    semantics.stateDescription = "${appearance.scale}%"
}

/** A settings row: [label], and the current [value] opening a menu of [content] (handed its dismiss). */
@Composable
internal fun updateDropdownContainer(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(onDismiss: () -> Unit) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Row(modifier.fillMaxWidth().padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        Box {
            TextButton(onClick = { expanded = true }) {
                Text(value)
                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
            }
            GlassDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                content { expanded = false }
            }
        }
    }
}

/** The output languages: the default, follow the message, then each language; a pick is stored. */
@Composable
internal fun languageMenu(strings: StringResolver, onDismiss: () -> Unit) {
    val tags = listOf("", LanguageCatalog.MESSAGE_KEY) + LanguageCatalog.languages.map { it.tag }
    for (tag in tags) {
        DropdownMenuItem(
            text = { Text(LanguageCatalog.resolveLabel(tag, strings)) },
            onClick = {
                AppSettings.setSelectedProfile(tag)
                onDismiss()
            },
        )
    }
}
