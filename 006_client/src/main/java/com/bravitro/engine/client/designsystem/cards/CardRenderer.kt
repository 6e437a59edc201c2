/*
 * Passes a MappedFailure to TerminalCard in the Failed tone with the failed icon. The headline
 * Alert is resolved against the current LocalStringResolver. The caller's body and meta slots are
 * invoked in that order as the card's content, and the action slot becomes its actions.
 */
package com.bravitro.engine.client.designsystem.cards

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.errors.MappedFailure
import com.bravitro.engine.client.designsystem.errors.resolve
import com.bravitro.engine.client.screens.RunStatus
import com.bravitro.engine.client.screens.TerminalCard
import com.bravitro.engine.client.theme.failedIcon

/** Draws a mapped failure as a failed terminal card: its headline, then body, meta and actions. */
internal object CardRenderer {
    /**
     * Every slot defaults to an empty composable, so a call with only the mapped failure shows
     * just the headline.
     */
    @Composable
    fun render(
        mapped: MappedFailure,
        modifier: Modifier = Modifier,
        bodyContent: @Composable () -> Unit = {},
        metaContent: @Composable () -> Unit = {},
        actionContent: @Composable () -> Unit = {},
    ) = TerminalCard(
        tone = RunStatus.Failed,
        icon = Icons.Outlined.failedIcon,
        headline = mapped.headline.resolve(LocalStringResolver.current),
        modifier = modifier,
        content = {
            bodyContent()
            metaContent()
        },
        actions = actionContent,
    )
}
