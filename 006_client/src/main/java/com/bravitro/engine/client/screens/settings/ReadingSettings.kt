/*
 * Builds the appearance settings UI: pickers for the accent palette, chrome style, background
 * style, output language and font size, plus the reading-font row and the reading settings card.
 * Every picker reads the shared AppSettings.state flow and writes by passing a modified copy of
 * the current ReadingAppearance to AppSettings.applySettings, or setSelectedProfile for the
 * language. AccentPicker lays out accent swatches through the swatches functions, and each swatch
 * tap goes through onAccentSelected, which either saves the accent or opens CustomAccentDialog.
 * Menus keep their open state in a remembered MutableState that item callbacks reset to close
 * them.
 */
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
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.bravitro.engine.client.LanguageCatalog
import com.bravitro.engine.client.designsystem.atoms.SegmentedChoice
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.ChromeStyle
import com.bravitro.engine.client.theme.ReadingAppearance
import com.bravitro.engine.client.theme.EngineColorScheme
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton
import com.bravitro.engine.client.theme.ReadingFont
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import com.bravitro.engine.client.theme.AccentOption
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Surface
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.theme.Dimens2
import androidx.compose.foundation.clickable
import androidx.compose.material3.TextButton
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.Role
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.designsystem.molecules.SectionCard as SettingsCard
import com.bravitro.engine.client.theme.GlassDropdownMenu
import androidx.compose.foundation.border
import androidx.compose.ui.draw.clip
import com.bravitro.engine.client.theme.Background
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.bravitro.engine.client.designsystem.atoms.SwitchRow

/**
 * Shows the current accent as a label, then the accent choices. Palettes without a fallback scheme
 * appear as one swatch row; palettes with one are grouped, and each group is shown either as a
 * dropdown or as a labelled swatch row. A local flag opens the custom-accent dialog on top of the
 * column.
 */
@Composable
internal fun AccentPicker(modifier: Modifier = Modifier) {
    val readingState = AppSettings.state.collectAsState()
    val strings = LocalStringResolver.current
    val map = LocalStringOverrides.current
    val dark = glassEnabledLocal.current
    // Maps the stored accent to the palette shown as selected, using the string overrides and the
    // glass flag; swatches and the STATE dropdown compare against this value.
    val selected = ColorParser.resolve(map, readingState.value.accent, dark)
    // Only palettes that ColorParser.matches accepts for the current overrides are offered, and
    // the list is rebuilt only when the override map changes.
    val entries = remember(map) {
        ThemePalette.entries.filter { ColorParser.matches(map, it) }
    }
    val accentScheme = platformAccentScheme(dark)
    val languageTag = strings.language.code
    // Set by onAccentSelected through the swatches; while true the dialog below is composed.
    val customPickerOpen = remember { mutableStateOf(false) }
    if (customPickerOpen.value) {
        // The dialog opens on the saved custom colour, or on the theme's primary colour when none
        // has been saved yet.
        val initialColor: Color = readingState.value.customAccent
            ?: LocalColorScheme.current.primary
        // Confirming saves the colour and switches the accent to ThemePalette.Custom in a single
        // write, then closes the dialog; dismissing only closes it.
        CustomAccentDialog(
            initial = initialColor,
            onDismiss = { customPickerOpen.value = false },
        ) { color ->
            AppSettings.applySettings(
                readingState.value.copy(
                    accent = ThemePalette.Custom,
                    customAccent = color,
                ),
            )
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
        // The ungrouped palettes come first, before any theme heading.
        swatches(
            plain,
            map,
            dark,
            accentScheme,
            selected,
            strings,
            languageTag,
            readingState,
            customPickerOpen,
        )
        if (themed.isNotEmpty()) {
            Text(
                text = strings.resolve(UiString.SETTINGS_THEMES),
                modifier = Modifier.testTag("engine.settings.themes"),
                style = MaterialTheme.typography.titleSmall,
            )
            // The non-null check cannot fail, because themed holds only palettes whose
            // fallbackScheme is set; groups follow the natural order of the typeScale key.
            val groups = themed
                .groupBy { checkNotNull(it.fallbackScheme).typeScale }
                .entries
                .sortedBy { it.key }
            for ((group, groupEntries) in groups) {
                // The STATE group is shown as a dropdown showing the chosen entry, and every other
                // group as a titled swatch row.
                if (group == ThemeGroup.STATE) {
                    val selectedTheme = groupEntries
                        .firstOrNull { it == selected }
                    // When the selected palette is outside this group, the dropdown shows "—" as
                    // its value.
                    val value = selectedTheme?.let { ColorParser.label(it, strings, languageTag) } ?: "—"
                    // The menu body gets a dismiss callback, so picking an entry both saves the
                    // accent and closes the menu.
                    updateDropdownContainer(
                        label = strings.resolve(group.group),
                        value = value,
                        modifier = Modifier.testTag("engine.settings.themes.states"),
                    ) { dismiss ->
                        AccentPickerMenu(
                            choices = groupEntries,
                            prefs = readingState,
                            strings = strings,
                            customLive = languageTag,
                            onMenuDismiss = dismiss,
                        )
                    }
                } else {
                    Text(
                        text = strings.resolve(group.group),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    swatches(
                        groupEntries,
                        map,
                        dark,
                        accentScheme,
                        selected,
                        strings,
                        languageTag,
                        readingState,
                        customPickerOpen,
                    )
                }
            }
        }
    }
}

/** Segmented picker for the chrome style. */
@Composable
fun ChromeStylePicker(modifier: Modifier = Modifier) {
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
        // Selecting a segment stores a copy of the current preferences with only chrome changed.
        SegmentedChoice(
            options = ChromeStyle.entries,
            selected = prefs.chrome,
            onSelect = { AppSettings.applySettings(prefs.copy(chrome = it)) },
            modifier = Modifier.fillMaxWidth().testTag("engine.settings.chrome_style"),
        ) { option -> ChromeStyleLabel(strings, option) }
    }
}

/**
 * The when covers both ChromeStyle entries; a new entry would need a label branch here. Labels
 * stay on one line and are cut off with an ellipsis.
 */
@Composable
private fun ChromeStyleLabel(strings: StringResolver, style: ChromeStyle) {
    Text(
        text = when (style) {
            ChromeStyle.Blurred -> strings[UiString.CHROME_BLURRED]
            ChromeStyle.LiquidGlass -> strings[UiString.CHROME_LIQUID_GLASS]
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
    // Wraps the swatches in a FlowRow with chipGap spacing on both axes, so they wrap onto new
    // lines when the width runs out.
    val dimens = LocalSpacing.current
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(dimens.chipGap),
        verticalArrangement = Arrangement.spacedBy(dimens.chipGap),
    ) {
        // Inside the FlowRow this resolves to the FlowRowScope overload, which draws one swatch
        // per palette.
        swatches(accents, labels, showMore, scheme, palette, strings, description, prefs, expanded)
    }
}

/** The output-language picker: the default, follow the message, or a fixed language. */
@Composable
fun OutputLanguagePicker(onDismiss: () -> Unit) {
    val strings = LocalStringResolver.current
    Column {
        // The empty profile stands for the default; its label comes from LanguageCatalog for that
        // empty key.
        DropdownMenuItem(
            text = { Text(LanguageCatalog.resolveLabel("", strings)) },
            onClick = {
                AppSettings.setSelectedProfile("")
                onDismiss()
            },
        )
        // The "message" profile makes output follow the language of the message.
        DropdownMenuItem(
            text = { Text(strings[UiString.OUTPUT_LANGUAGE_FOLLOW_MESSAGE]) },
            onClick = {
                AppSettings.setSelectedProfile("message")
                onDismiss()
            },
        )
        // One item per catalog language, labelled with its endonym and storing its tag. Every item
        // calls onDismiss after saving.
        LanguageCatalog.languages.forEach { option ->
            DropdownMenuItem(
                text = { Text(option.endonym) },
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

    // The allowed scale percentages; they are not evenly spaced, so the slider moves by index
    // rather than by percent.
    val steps = remember { listOf(100, 112, 125, 137, 150, 162, 175, 200) }
    // Maps the stored scale to the first step at or above it, for example 130 to index 3 (137); a
    // scale above 200 matches no step and falls back to the last index, 7.
    val currentStep = steps.indexOfFirst { it >= prefs.scale }.takeIf { it >= 0 } ?: steps.indices.last
    val sliderLabel = strings[UiString.TEXT_SIZE]

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimens.extraSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = sliderLabel,
            style = MaterialTheme.typography.labelLarge,
        )
        // The slider runs over indices 0 to 7, and steps = size - 2 gives six inner stops, so
        // there are eight positions. A drag value is rounded with Math.rint (2.5 becomes 2, which
        // is 125) and clamped, and the setting is written only when the scale actually changes.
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
        // Sample line under the slider.
        Text(
            text = strings[UiString.READING_PREVIEW],
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Items of the output language menu: two fixed entries followed by one entry
 * per available language option. Each item is handed [close] to dismiss the menu.
 */
@Composable
private fun ColumnScope.OutputLanguageMenuItems(
    resolver: StringResolver,
    close: () -> Unit
) {
    // Same entries as OutputLanguagePicker, but inside a ColumnScope menu, with the follow-message
    // key taken from LanguageCatalog.MESSAGE_KEY.
    DropdownMenuItem(
        text = { Text(LanguageCatalog.resolveLabel("", resolver)) },
        onClick = { AppSettings.setSelectedProfile(""); close() }
    )
    DropdownMenuItem(
        text = { Text(resolver[UiString.OUTPUT_LANGUAGE_FOLLOW_MESSAGE]) },
        onClick = { AppSettings.setSelectedProfile(LanguageCatalog.MESSAGE_KEY); close() }
    )
    LanguageCatalog.languages.forEach { option ->
        DropdownMenuItem(
            text = { Text(option.endonym) },
            onClick = { AppSettings.setSelectedProfile(option.tag); close() }
        )
    }
}

/**
 * Flips the flag, so the menu opens when closed and closes when open.
 */
private fun togglePreferenceMenu(state: MutableState<Boolean>) {
    state.value = !state.value
}

/**
 * Draws label and value as one "label: value" text inside a row.
 */
@Composable
private fun RowScope.PreferenceMenuLabel(
    label: String,
    value: String
) {
    Text("$label: $value")
}

/**
 * Sets the flag to false whatever its current value.
 */
private fun dismissPreferenceMenu(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Sets the flag to false; PreferenceMenuItems passes this as the dismiss callback.
 */
private fun closePreferenceMenu(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Menu body of a preference menu: runs [content] with a callback that collapses the menu.
 */
@Composable
private fun ColumnScope.PreferenceMenuItems(
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
    state: MutableState<Boolean>
) {
    // The content decides when to call dismiss, usually after an item is picked.
    content { closePreferenceMenu(state) }
}

/**
 * Flips the font menu flag.
 */
private fun toggleFontMenu(state: MutableState<Boolean>) {
    state.value = !state.value
}

/**
 * Shows the name of the current reading font in the primary colour, looked up from the font's
 * labelKey.
 */
@Composable
private fun fontFamilyLabel(
    resolver: StringResolver,
    appearance: ReadingAppearance
) {
    Text(
        text = resolver.resolve(appearance.font.labelKey),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyLarge
    )
}

/**
 * Sets the font menu flag to false.
 */
private fun dismissFontMenu(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * Shows the name of one font option.
 */
@Composable
private fun FontOptionLabel(
    resolver: StringResolver,
    font: ReadingFont
) {
    Text(resolver.resolve(font.labelKey))
}

/**
 * Persists [font] through [AppSettings.applySettings] and closes the font menu.
 */
private fun selectFont(
    appearance: ReadingAppearance,
    font: ReadingFont,
    state: MutableState<Boolean>
) {
    // The save happens before the menu flag is cleared.
    AppSettings.applySettings(appearance.copy(font = font))
    state.value = false
}

/**
 * One menu item per ReadingFont entry; each click calls selectFont with the appearance captured
 * when the menu was composed.
 */
@Composable
private fun ColumnScope.fontOptionMenu(
    appearance: ReadingAppearance,
    resolver: StringResolver,
    state: MutableState<Boolean>
) {
    ReadingFont.entries.forEach { font ->
        DropdownMenuItem(
            text = { FontOptionLabel(resolver, font) },
            onClick = { selectFont(appearance, font, state) }
        )
    }
}

/**
 * Despite its name, this writes the value into reducedMotion, copying it from the appearance held
 * in state.
 */
private fun setBoldFlag(
    state: State<ReadingAppearance>,
    value: Boolean
) {
    AppSettings.applySettings(state.value.copy(reducedMotion = value))
}

/**
 * Replaces every appearance setting with a default-constructed ReadingAppearance, then calls
 * onReset so the caller can react after the write.
 */
private fun resetAppearance(onReset: () -> Unit) {
    AppSettings.applySettings(ReadingAppearance())
    onReset()
}

/**
 * Label for the reset button.
 */
@Composable
private fun RowScope.resetAppearanceLabel(
    resolver: StringResolver
) {
    Text(text = resolver.resolve(UiString.RESET_APPEARANCE))
}

/**
 * Sample text in the currently chosen reading font, followed by a button that
 * restores the default appearance.
 */
@Composable
private fun ColumnScope.Preview(
    resolver: StringResolver,
    onReset: () -> Unit,
    state: State<ReadingAppearance>
) {
    // The sample uses the font family of the current font, so it changes as soon as a new font is
    // saved.
    Text(
        text = resolver.resolve(UiString.READING_PREVIEW),
        style = MaterialTheme.typography.bodyLarge.copy(
            fontFamily = state.value.font.fontFamily
        )
    )
    // The button runs resetAppearance, so onReset is called only after the defaults have been
    // stored.
    EdgeTextButton(onClick = { resetAppearance(onReset) }) {
        resetAppearanceLabel(resolver)
    }
}

// Draws the contents of a single accent swatch: a column of colour bands when the option has any,
// overlaid with an add icon, a check mark, or a plain coloured dot.
@Composable
private fun SwatchContent(swatch: AccentOption?, selected: Boolean) {
    // An option with an empty band list counts as having no bands, and no stripe column is drawn.
    val bars = swatch?.bands?.takeIf { it.isNotEmpty() }
    if (bars != null) {
        Column(Modifier.fillMaxSize()) {
            // Each colour gets equal weight, so the bands split the swatch height evenly.
            bars.forEach { color -> Box(Modifier.fillMaxWidth().weight(1f).background(color)) }
        }
    }
    // The overlay is drawn above the bands and centred.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        val mark = swatch?.dotColor
        // Branches are tried in order: a null option shows the add icon; a selected banded option
        // shows a check on a small filled circle using the option's colours; a selected plain
        // option shows a bare check; otherwise a dot appears only when dotColor is set.
        when {
            swatch == null -> Icon(Icons.Filled.Add, contentDescription = null)
            selected && swatch.bands.isNotEmpty() -> Box(
                Modifier.size(Dimens2.iconSize).background(swatch.selectedBackground, CircleShape),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.Check, contentDescription = null, tint = swatch.checkTint) }
            selected -> Icon(Icons.Filled.Check, contentDescription = null)
            mark != null -> Box(Modifier.size(LocalSpacing.current.dotSize).background(mark, CircleShape))
        }
    }
}

// One circular swatch per palette; the selected one gets a thicker outline,
// palettes with border colors a thin one.
@Composable
private fun FlowRowScope.swatches(
    palettes: List<ThemePalette>,
    source: Map<String, String>,
    cssBuilt: Boolean,
    doorScheme: EngineColorScheme,
    selectedPalette: ThemePalette,
    strings: StringResolver,
    selectedLabel: String,
    prefs: State<ReadingAppearance>,
    saving: MutableState<Boolean>,
) {
    // Each palette is resolved again only when the override map, the glass flag, the palette, the
    // accent scheme or the saved custom colour changes; the last key lets the Custom swatch update
    // after a new custom colour is chosen.
    palettes.forEach { palette ->
        val pair = remember(source, cssBuilt, palette, doorScheme, prefs.value.customAccent) {
            ColorParser.resolve(source, palette, cssBuilt, doorScheme, prefs.value.customAccent)
        }
        // Selection is equality with the palette passed in by AccentPicker.
        val selected = palette == selectedPalette
        // The selected swatch gets a 3 dp onSurface ring. Otherwise a swatch gets a thin
        // outlineVariant ring only if its option has border colours, and no border at all if it
        // has none or resolves to null.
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
        Surface(
            selected = selected,
            onClick = remember(
                palette,
                pair,
                selected,
                prefs,
            ) {
                {
                    // The already-selected flag is passed as isDirty, so tapping the selected
                    // Custom swatch reopens the dialog instead of saving again.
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
                    // The spoken description comes from ColorParser.accentLabel with the string
                    // passed as selectedLabel; AccentPicker supplies the language tag here.
                    setAccentDescription(
                        palette,
                        strings,
                        selectedLabel,
                    )
                },
            shape = CircleShape,
            color = pair?.containerColor
                ?: MaterialTheme.colorScheme.surfaceContainerHighest,
            contentColor = pair?.contentColor
                ?: MaterialTheme.colorScheme.onSurfaceVariant,
            border = swatchSelectedBorder,
        ) {
            SwatchContent(pair, selected)
        }
    }
}

/**
 * Diameter of each accent swatch.
 */
private val ROW_HEIGHT: Dp = Dimens2.rowHeight

/**
 * ラベルと現在値を示すボタン。押すとプルダウンメニューを開き、[content] には閉じるための
 * コールバックが渡される。
 */
@Composable
private fun PreferenceMenu(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    // Local to this menu instance; the button sets it to true, and both outside dismissal and the
    // content callback set it back to false.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        TextButton(
            onClick = { expanded = true },
            modifier = Modifier.hoverHandCursor(),
        ) {
            Text(label)
            Text(value)
        }
        // The content gets a lambda that clears expanded, so a menu item can close the menu after
        // acting.
        GlassDropdownMenu(expanded, { expanded = false }) {
            content { expanded = false }
        }
    }
}

/** 読書フォントの選択行 — 行全体がプルダウンを開く。 */
@Composable
private fun ReadingFontRow(appearance: ReadingAppearance) {
    val strings = LocalStringResolver.current
    // Open state of the font dropdown, kept only while the row is composed.
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        // The whole row is clickable with the DropdownList role and shows the current font name on
        // its trailing side.
        ListRow(
            strings(UiString.READING_FONT),
            Modifier.clickable(role = Role.DropdownList) { menuOpen = true },
        ) { Text(strings(appearance.font.labelKey)) }
        GlassDropdownMenu(menuOpen, { menuOpen = false }) {
            ReadingFont.entries.forEach { font ->
                DropdownMenuItem(
                    text = { Text(strings(font.labelKey)) },
                    onClick = {
                        AppSettings.applySettings(AppSettings.state.value.copy(font = font))
                        menuOpen = false
                    },
                    enabled = font != appearance.font,
                )
            }
        }
    }
}

/** 読書設定カード。 */
@Composable
fun ReadingSettings(onResetTheme: () -> Unit) {
    // Collecting the state recomposes the card whenever any appearance setting changes.
    val reading by AppSettings.state.collectAsState()
    val strings = LocalStringResolver.current
    SettingsCard {
        ReadingFontRow(reading)
        // The switch writes into a copy of the latest state value rather than the collected
        // snapshot.
        SwitchRow(
            title = strings(UiString.REDUCED_MOTION),
            checked = reading.reducedMotion,
            onCheckedChange = { AppSettings.applySettings(AppSettings.state.value.copy(reducedMotion = it)) },
        )
        // Tapping the reset row restores the defaults and then calls onResetTheme.
        ListRow(strings(UiString.RESET_APPEARANCE), onClick = { resetAppearance(onResetTheme) }, mark = null)
    }
}

// Round swatch made of equal horizontal stripes, one per color.
@Composable
private fun ThemeFlag(
    colors: List<Color>,
) {
    // Clipping to a circle turns the stacked stripes into a round flag, and the outline is drawn
    // on the same circle.
    Column(
        modifier =
            Modifier
                .size(Dimens2.iconSize)
                .clip(CircleShape)
                .border(Dimens2.borderWidth, MaterialTheme.colorScheme.outlineVariant, CircleShape),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each colour gets weight 1, so n colours give n equal stripes; an empty list leaves only
        // the outlined circle.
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
    val prefs by AppSettings.state.collectAsState()
    val resolver = LocalStringResolver.current
    val glassManifest = LocalStringOverrides.current
    val glass = glassEnabledLocal.current
    // The segment shown as selected is derived through ColorParser from the stored background and
    // the resolved accent, not read straight from prefs.background.
    val selected =
        ColorParser.resolveColor(
            glassManifest,
            prefs.background,
            ColorParser.resolve(glassManifest, prefs.accent, glass),
            glass,
        )
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(LocalSpacing.current.sectionGap),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = resolver.resolve(UiString.BACKGROUND_STYLE),
            style = MaterialTheme.typography.labelLarge,
        )
        // A selection stores the raw Background choice, and the next recomposition derives the
        // selection again through ColorParser.
        SegmentedChoice(
            options = Background.entries,
            selected = selected,
            onSelect = { choice -> AppSettings.applySettings(prefs.copy(background = choice)) },
            modifier = Modifier.fillMaxWidth().testTag("engine.settings.background"),
        ) { choice -> BackgroundStyleLabel(resolver, choice) }
    }
}

/**
 * Throws if the palette has no fallback scheme; AccentPickerMenu receives only grouped palettes,
 * which all have one.
 */
@Composable
private fun AccentSwatch(palette: ThemePalette) {
    val preview = palette.fallbackScheme
        ?: error("Required value was null.")
    ThemeFlag(preview.swatches)
}

@kotlin.Suppress("LongParameterList")
@Composable
private fun ColumnScope.AccentPickerMenu(
    choices: List<ThemePalette>,
    prefs: State<ReadingAppearance>,
    strings: StringResolver,
    customLive: String,
    onMenuDismiss: () -> Unit,
) {
    // Each item shows a flag made from the palette's fallback swatches and a test tag keyed on the
    // palette name.
    choices.forEach { choice ->
        DropdownMenuItem(
            text = { AccentLabel(choice, strings, customLive) },
            modifier = Modifier.testTag(UiKeys.accentKey(choice.name)),
            onClick = {
                selectAccent(choice, onMenuDismiss, prefs)
            },
            leadingIcon = { AccentSwatch(choice) },
        )
    }
}

// Saves the chosen accent, then closes the menu.
private fun selectAccent(choice: ThemePalette, onMenuDismiss: () -> Unit, prefs: State<ReadingAppearance>) {
    // Writes the accent from the current state value, then closes the menu through the callback.
    AppSettings.applySettings(prefs.value.copy(accent = choice))
    onMenuDismiss()
}

/**
 * Sets the custom-accent dialog flag to false.
 */
private fun closeAccentPicker(showAccentPicker: MutableState<Boolean>) {
    showAccentPicker.value = false
}

/**
 * Segment label, looked up from the choice's token.
 */
@Composable
private fun BackgroundStyleLabel(strings: StringResolver, choice: Background) {
    Text(strings.resolve(choice.token))
}

/**
 * Reads the latest appearance and stores it with only the background changed.
 */
private fun selectBackgroundStyle(prefs: State<ReadingAppearance>, choice: Background) {
    val current = prefs.value
    AppSettings.applySettings(current.copy(background = choice))
}

/**
 * Reads the latest appearance and stores it with only the chrome style changed.
 */
private fun selectChromeStyle(prefs: State<ReadingAppearance>, choice: ChromeStyle) {
    val current = prefs.value
    AppSettings.applySettings(current.copy(chrome = choice))
}

/**
 * Sets the semantics description to the same label that AccentLabel shows as text.
 */
private fun SemanticsPropertyReceiver.setAccentDescription(
    choice: ThemePalette,
    strings: StringResolver,
    customLive: String,
) {
    this.contentDescription = ColorParser.accentLabel(choice, strings, customLive)
}

/**
 * Opens the custom-accent dialog when [ThemePalette.Custom] is chosen and there is
 * no custom accent yet or it has unsaved changes; otherwise saves the chosen accent.
 */
private fun onAccentSelected(
    choice: ThemePalette,
    customAccent: AccentOption?,
    isDirty: Boolean,
    showAccentPicker: MutableState<Boolean>,
    prefs: State<ReadingAppearance>,
) {
    // For example, tapping Custom while it resolves to null, or while it is already selected,
    // opens the dialog; tapping any other palette saves it as the accent right away.
    when {
        choice == ThemePalette.Custom && (customAccent == null || isDirty) ->
            showAccentPicker.value = true

        else -> AppSettings.applySettings(
            prefs.value.copy(
                accent = choice,
            ),
        )
    }
}

/**
 * Lays out the current font name, a card with the font row, the reduced-motion switch and a
 * preview card with a reset button, in that order. The switch goes through setBoldFlag, which
 * writes reducedMotion.
 */
@kotlin.Suppress("LongMethod")
@Composable
private fun ReducedMotionRow(
    strings: StringResolver,
    prefs: State<ReadingAppearance>,
    onPreviewClick: () -> Unit,
    gate: ColumnScope,
) {
    fontFamilyLabel(strings, prefs.value)
    SettingsCard {
        ReadingFontRow(prefs.value)
    }
    val reducedMotion = prefs.value.reducedMotion
    SwitchRow(
        title = strings.resolve(UiString.REDUCED_MOTION),
        checked = reducedMotion,
        onCheckedChange = { setBoldFlag(prefs, it) },
        modifier = Modifier.testTag("engine.settings.appearance_page.reduced_motion"),
    )
    SettingsCard {
        Preview(strings, onPreviewClick, prefs)
    }
}

/**
 * Shows the palette's accessible label as visible text in the dropdown.
 */
@Composable
private fun AccentLabel(choice: ThemePalette, strings: StringResolver, customLive: String) {
    Text(ColorParser.accentLabel(choice, strings, customLive))
}
