package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.AppLocals
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringOverrides
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppSettings
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.ThemeGroup
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.glassEnabledLocal
import com.bravitro.engine.client.theme.platformAccentScheme

@Composable
internal fun AccentPicker(modifier: Modifier = Modifier) {
    val readingState = AppSettings.state.collectAsState()
    val strings = LocalStringResolver.current
    val map = LocalStringOverrides.current
    val dark = glassEnabledLocal.current
    val selected = ColorParser.resolve(map, readingState.value.accent, dark)
    // The filter runs again only when the map changes, not on every recomposition.
    val entries = remember(map) {
        ThemePalette.entries.filter { ColorParser.matches(map, it) }
    }
    val accentScheme = platformAccentScheme(dark)
    val languageTag = AppLocals.localLanguageTag.current
    val customPickerOpen = remember { mutableStateOf(false) }
    // The dialog is composed only while this flag is true.
    if (customPickerOpen.value) {
        // With no saved custom accent, the dialog starts from the scheme's control color.
        val initialColor: Color = readingState.value.customAccent
            ?: LocalColorScheme.current.control
        colorPickerDialog(
            initialColor = initialColor,
            onDismiss = { customPickerOpen.value = false },
        ) { color ->
            AppSettings.applySettings(
                readingState.value.copy(
                    palette = ThemePalette.Custom,
                    customAccent = color,
                ),
            )
            // Clearing the flag after saving removes the dialog on the next recomposition.
            customPickerOpen.value = false
        }
    }
    Column(
        modifier = modifier.testTag("engine.settings.accent"),
        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.itemSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = strings.resolve(
                UiString.A11Y_LABEL_WITH_VALUE,
                strings.resolve(UiString.SETTINGS_ACCENT_COLOR),
                ColorParser.label(selected, strings, languageTag),
            ),
            style = MaterialTheme.typography.labelLarge,
        )
        // Palettes with a fallback scheme are shown grouped by theme; the rest as plain swatches.
        val (themed, plain) = entries
            .partition { it.fallbackScheme != null }
        // Plain swatches are laid out above all theme groups.
        AccentSwatches(
            map,
            dark,
            accentScheme,
            selected,
            strings,
            languageTag,
            readingState,
            customPickerOpen,
            plain,
        )
        // The themes heading appears only if at least one palette has a fallback scheme.
        if (themed.isNotEmpty()) {
            Text(
                text = strings.resolve(UiString.SETTINGS_THEMES),
                modifier = Modifier.testTag("engine.settings.themes"),
                style = MaterialTheme.typography.titleSmall,
            )
            // The checkNotNull cannot fail, because themed holds only entries whose fallbackScheme
            // was non-null in the partition above. Groups are sorted by key so their order on
            // screen does not depend on palette order.
            val groups = themed
                .groupBy { checkNotNull(it.fallbackScheme).group }
                .entries
                .sortedBy { it.key }
            for ((group, groupEntries) in groups) {
                // The STATE group is shown as a dropdown; every other group is shown as a heading
                // followed by swatches.
                if (group == ThemeGroup.STATE) {
                    // If the current selection is not in this group, the dropdown shows "—"
                    // instead of a label.
                    val selectedTheme = groupEntries
                        .firstOrNull { it == selected }
                    val value = selectedTheme?.let { ColorParser.label(it, strings, languageTag) } ?: "—"
                    dropdownContainer(
                        title = strings.resolve(group.group),
                        value = value,
                        modifier = Modifier.testTag("engine.settings.themes.states"),
                    ) { dismiss ->
                        AccentPickerMenu(
                            palettes = groupEntries,
                            readingState = readingState,
                            strings = strings,
                            languageTag = languageTag,
                            scope = this,
                            onDismiss = dismiss,
                        )
                    }
                } else {
                    Text(
                        text = strings.resolve(group.group),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    AccentSwatches(
                        map,
                        dark,
                        accentScheme,
                        selected,
                        strings,
                        languageTag,
                        readingState,
                        customPickerOpen,
                        groupEntries,
                    )
                }
            }
        }
    }
}
