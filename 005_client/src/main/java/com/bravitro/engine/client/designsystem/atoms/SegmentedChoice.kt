/*
 * Renders a single-choice picker for a list of options, switching layout when large-text layout is
 * active. With large text, each option gets its own full-width row in a column spaced by the theme
 * gap; otherwise all options share one segmented row. Selection is shown by equality with
 * `selected`, and clicks only report the option through `onSelect`, so the caller must pass the
 * new value back.
 */
package com.bravitro.engine.client.designsystem.atoms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.theme.isLargeTextLayout

/**
 * An empty list renders an empty container.
 */
@Composable
fun <T> SegmentedChoice(
    options: List<T>,
    selected: T,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
    optionModifier: (T) -> Modifier = { Modifier },
    label: @Composable (T) -> Unit,
) {
    if (isLargeTextLayout()) {
        // Large text: stack each option as its own full-width single-segment row
        val s = LocalSpacing.current
        // selectableGroup marks the separate rows as one selection group for accessibility.
        Column(
            modifier = modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(s.gap),
        ) {
            options.forEach { option ->
                SingleChoiceSegmentedButtonRow(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Uses ==, so duplicate equal options all show as selected.
                    val isSelected = option == selected
                    // Keyed on onSelect and option, so the click lambda is reused across
                    // recompositions until either changes.
                    val onClick = remember(onSelect, option) { { onSelect(option) } }
                    // itemShape(0, 1) gives each stacked button the shape of a lone segment.
                    SegmentedButton(
                        selected = isSelected,
                        onClick = onClick,
                        shape = SegmentedButtonDefaults.itemShape(0, 1),
                        icon = {},
                        label = { label(option) },
                        modifier = optionModifier(option),
                    )
                }
            }
        }
    } else {
        SingleChoiceSegmentedButtonRow(
            modifier = modifier,
        ) {
            options.forEachIndexed { index, option ->
                val isSelected = option == selected
                val onClick = remember(onSelect, option) { { onSelect(option) } }
                // With three options, index 0 gets the start-rounded shape, index 2 the
                // end-rounded one, and index 1 a middle shape.
                SegmentedButton(
                    selected = isSelected,
                    onClick = onClick,
                    shape = SegmentedButtonDefaults.itemShape(index, options.size),
                    icon = {},
                    label = { label(option) },
                    modifier = optionModifier(option),
                )
            }
        }
    }
}
