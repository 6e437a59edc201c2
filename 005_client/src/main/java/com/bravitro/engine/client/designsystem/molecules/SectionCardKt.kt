package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.client.LocalSpacing

/**
 * A full-width outlined card. When [onClick] is given the card is clickable and exposes the
 * button role to accessibility services.
 */
@Composable
public fun SectionCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Content column with half a section gap above and below.
    val body: @Composable ColumnScope.() -> Unit = {
        Column(Modifier.padding(vertical = LocalSpacing.current.sectionGap / 2)) {
            // Content runs inside this column, so the caller's ColumnScope modifiers act on this
            // column, not on the card's own.
            content()
        }
    }
    // Two call sites because only the clickable OutlinedCard overload takes onClick; passing null
    // to it is not possible, so the non-clickable card uses the plain overload.
    if (onClick != null) {
        OutlinedCard(
            onClick,
            modifier.fillMaxWidth().semantics { role = Role.Button },
            content = body,
        )
    } else {
        OutlinedCard(modifier.fillMaxWidth(), content = body)
    }
}

/**
 * A padded column block with an optional [title] and [hint] above its [content].
 */
@Composable
public fun CardBlock(
    modifier: Modifier = Modifier,
    title: String? = null,
    hint: String? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // The half section gap above and below here matches the inner column of SectionCard, so blocks
    // inside a card keep one full gap between them.
    val spacing = LocalSpacing.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.textEdge, vertical = spacing.sectionGap / 2),
        verticalArrangement = Arrangement.spacedBy(spacing.itemGap),
    ) {
        // A null title or hint emits no Text at all, so spacedBy adds no gap for it; an empty
        // string would still emit a Text and take a gap.
        title?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
        hint?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        content()
    }
}

/** Pads horizontally so the content lines up with the text edge of the cards. */
@Composable
public fun Modifier.onTextEdge(): Modifier =
    padding(horizontal = LocalSpacing.current.textEdge)
