package com.bravitro.engine.client.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.BillingPeriodFormatter
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.UiString

/**
 * Lists each paywall feature from BillingPeriodFormatter with a check icon.
 */
@Composable
private fun PaywallFeatureList() {
    val dimens = LocalSpacing.current
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.columnSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        BillingPeriodFormatter.features().forEach { feature ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Decorative icon with no content description; the feature text beside it carries
                // the meaning.
                Icon(
                    imageVector = Icons.Outlined.Check,
                    contentDescription = null,
                    modifier = Modifier.testTag("engine.upgrade.paywall.feature.icon"),
                    tint = MaterialTheme.colorScheme.primary,
                )
                val resolver = LocalStringResolver.current
                Text(
                    text = resolver.resolve(feature),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}

/**
 * One selectable plan row showing a radio button, the title, a subtitle and the display price.
 */
@Composable
private fun PaywallPlanCard(
    plan: PricedPlan,
    writer: Boolean,
    selected: Boolean,
    enabled: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = LocalSpacing.current
    val resolver = LocalStringResolver.current
    // Springs between the two container colours whenever selected changes, instead of switching
    // instantly.
    val containerColor by animateColorAsState(
        targetValue = if (selected) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceContainerLow
        },
        animationSpec = spring(),
    )
    val subtitle = when {
        // Credits take priority over the writer flag and the billing period. The count is clamped
        // before toInt(), so a Long above Int.MAX_VALUE shows as 2147483647 instead of wrapping to
        // a negative number; for example, 3_000_000_000 displays as 2147483647.
        plan.plan.credits > 0L -> resolver.resolve(
            UiString.PLAN_CREDITS_PER_MONTH,
            plan.plan.credits.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
        )
        writer -> resolver.resolve(UiString.PLAN_WRITER_SUBTITLE)
        else -> BillingPeriodFormatter.format(plan.plan.period, resolver)
    }
    // selectable with Role.RadioButton makes the whole card the selection control. When enabled is
    // false, both the click and the hand cursor are turned off.
    OutlinedCard(
        modifier = modifier
            .hoverHandCursor(enabled)
            .selectable(
                selected = selected,
                enabled = enabled,
                role = Role.RadioButton,
                onClick = onSelect,
            ),
        shape = MaterialTheme.shapes.largeIncreased,
        colors = CardDefaults.outlinedCardColors(containerColor = containerColor),
        border = BorderStroke(
            width = if (selected) strokeWidth(2) else strokeWidth(1),
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
        ),
    ) {
        Row(
            modifier = Modifier
                .padding(
                    horizontal = dimens.subscriptionPlanHorizontalPadding,
                    vertical = dimens.subscriptionPlanVerticalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(dimens.subscriptionPlanContent),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label combines the plan title with the subtitle computed above, so the subtitle
            // must be resolved before this point.
            CompositionLocalProvider(
                LocalRuleProviders provides LocalRuleProviders.current.withOnClick(
                    com.bravitro.engine.client.designsystem.harmonization.OnClickA11yRuleProvider(
                        label = resolver.resolve(UiString.ACTIONS_SELECT_PLAN, plan.plan.title, subtitle),
                    ),
                ),
            ) {
                // onClick is null so the radio button is not a second click target. Taps and the
                // selected state go through the card's selectable modifier.
                RadioButton(
                    selected = selected,
                    onClick = null,
                    modifier = Modifier
                        .engineUpgradePaywallPlanTestTag(plan.plan)
                        .hoverHandCursor(enabled)
                        .harmonizedOnClick(plan),
                    enabled = enabled,
                )
            }
            // Weight 1f gives the title column the leftover width, so the single-line price at the
            // end keeps its full width.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(dimens.quarterSpacing),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.rowSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = plan.plan.title,
                        style = MaterialTheme.typography.titleMediumEmphasized,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                    // The best-value badge is shown only on plans without credits, even if
                    // isBestValue is set.
                    if (plan.plan.isBestValue && plan.plan.credits == 0L) {
                        PaywallBestValueBadge()
                    }
                }
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                text = plan.displayPrice,
                style = MaterialTheme.typography.titleLargeEmphasized,
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
            )
        }
    }
}

/** An [OutlinedCard] border width in Dp, for the selection emphasis above. */
private fun strokeWidth(width: Int): Dp = width.dp
