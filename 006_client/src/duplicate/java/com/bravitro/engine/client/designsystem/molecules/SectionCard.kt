/*
 * Builds outlined-card layouts whose spacing all comes from LocalSpacing.current.
 * SectionCard is a full-width outlined card that can optionally be clicked. CardBlock stacks an
 * optional title, an optional hint and content, with padding. onTextEdge gives other content the
 * same horizontal inset that CardBlock uses.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.client.LocalSpacing


@Composable
fun SectionCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Both branches share this lambda, so the inner padding is the same whether or not the card is
    // clickable. With vertical at 16.dp, the card adds 8 here and each CardBlock inside adds 8, so
    // a block's text sits 16 from the card edge and adjacent blocks are 16 apart.
    val cardContent: @Composable ColumnScope.() -> Unit = {
        val dimens = LocalSpacing.current
        Column(
            modifier = Modifier
                .padding(vertical = dimens.vertical / 2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }
    }
    // Only the clickable variant gets the Button role for accessibility services.
    if (onClick != null) {
        OutlinedCard(
            onClick = onClick,
            modifier = modifier
                .fillMaxWidth()
                .semantics { role = Role.Button },
            content = cardContent,
        )
    } else {
        OutlinedCard(
            modifier = modifier.fillMaxWidth(),
            content = cardContent,
        )
    }
}

@Composable
fun CardBlock(
    modifier: Modifier = Modifier,
    title: String? = null,
    hint: String? = null,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    val dimens = LocalSpacing.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.horizontal, vertical = dimens.vertical / 2),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing),
        horizontalAlignment = Alignment.Start
    ) {
        // A null title or hint emits nothing, so spacedBy adds no gap for it.
        if (title != null) {
            Text(text = title, style = MaterialTheme.typography.titleMedium)
        }
        if (hint != null) {
            Text(
                text = hint,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        content()
    }
}

@Composable
fun Modifier.onTextEdge(): Modifier {
    val dimens = LocalSpacing.current
    return this.padding(horizontal = dimens.horizontal)
}
