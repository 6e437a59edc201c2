/*
 * Renders a full-width card for a run's end state, tinted by the tone passed in unless historical
 * is set; then neutral theme colors replace the tone colors and a "from previous run" label
 * appears under the headline. The card stacks a header (icon badge, headline, menu slot), optional
 * body text, the caller's content slot, an optional key/value meta panel and a wrapping row of
 * actions. Header arrangement, badge size and outer padding all follow isStackedLayout(), read
 * once inside the card. Every slot defaults to empty.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.readingSurface
import com.bravitro.engine.client.theme.isStackedLayout

@Composable
public fun TerminalCard(
    tone: RunStatus,
    icon: ImageVector,
    headline: String,
    modifier: Modifier = Modifier,
    body: String? = null,
    historical: Boolean = false,
    meta: List<Pair<String, String>> = emptyList(),
    content: @Composable () -> Unit = {},
    actions: @Composable () -> Unit = {},
    menu: @Composable () -> Unit = {},
) {
    val spacing = LocalSpacing.current
    // The tone palette feeds the container, the content color and the badge tint; historical cards
    // take all three from the theme, so tone then has no visible effect.
    val colors = SessionParts.colors(tone)
    val container = if (historical) MaterialTheme.colorScheme.surfaceContainer else colors.container
    val surface = if (historical) MaterialTheme.colorScheme.onSurface else colors.onContainer
    // The card's fill and border come from readingSurface applied to the chosen container color,
    // not from the container color directly.
    val chrome = readingSurface(container)
    Card(
        shape = MaterialTheme.shapes.extraLarge,
        colors = CardDefaults.cardColors(
            containerColor = chrome.color,
            contentColor = surface,
        ),
        border = chrome.border,
        modifier = modifier.fillMaxWidth(),
    ) {
        // Stacked also swaps the outer padding from cardPadding to sectionGap further down.
        val stacked = isStackedLayout()
        val badgeSize = if (stacked) spacing.badgeSizeCompact else spacing.badgeSize

        // Held as a lambda so both header layouts place the same badge: a circle Surface with the
        // icon centered on top of it in one box. The null content description marks the icon as
        // decorative, leaving the headline to carry meaning.
        val badge: @Composable () -> Unit = {
            Box(Modifier.size(badgeSize), contentAlignment = Alignment.Center) {
                val badgeContainer =
                    if (historical) MaterialTheme.colorScheme.surfaceContainerHigh else MaterialTheme.colorScheme.surface
                Surface(shape = CircleShape, color = badgeContainer, modifier = Modifier.size(badgeSize)) {}
                val badgeContent = if (historical) MaterialTheme.colorScheme.onSurfaceVariant else colors.color
                Icon(icon, null, tint = badgeContent)
            }
        }

        // The caller passes the modifier because each layout sizes the title differently.
        val title: @Composable (Modifier) -> Unit = { blockModifier ->
            Column(blockModifier) {
                Text(headline, style = MaterialTheme.typography.titleLarge)
                if (historical) {
                    // The resolver is read only for historical cards, to turn the UiText key into
                    // the label text.
                    val resolver = LocalStringResolver.current
                    Text(
                        resolver.resolve(UiText.FROM_PREVIOUS_RUN),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        Column(
            modifier = Modifier.padding(if (stacked) spacing.sectionGap else spacing.cardPadding),
            verticalArrangement = Arrangement.spacedBy(spacing.sectionGap),
        ) {
            // Compact layouts put the title below the badge row at full width;
            // wide layouts keep badge, title and menu in one row, with the title
            // taking the free space between badge and menu.
            if (stacked) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    badge()
                    // The weighted spacer pushes the menu to the far end even though the title is
                    // no longer in this row.
                    Spacer(Modifier.weight(1f))
                    menu()
                }
                title(Modifier.fillMaxWidth())
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(spacing.itemGap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    badge()
                    title(Modifier.weight(1f))
                    menu()
                }
            }
            // A null, empty or whitespace-only body emits nothing, so spacedBy adds no gap for it.
            if (!body.isNullOrBlank()) {
                Text(body, style = MaterialTheme.typography.bodyMedium)
            }
            content()
            // The panel appears only when there is at least one pair. Pairs render in list order,
            // one row each, and duplicate keys show as separate rows.
            if (meta.isNotEmpty()) {
                Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerLowest,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = spacing.sectionGap, vertical = spacing.itemGap),
                        verticalArrangement = Arrangement.spacedBy(spacing.rowGap),
                    ) {
                        meta.forEach { (key, value) ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top,
                            ) {
                                Text(
                                    key,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Text(value, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
            // Actions wrap onto further lines when they overflow the card width. This row is
            // emitted even when actions is empty.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(spacing.chipGap),
                verticalArrangement = Arrangement.spacedBy(spacing.chipGap),
            ) { actions() }
        }
    }
}
