package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.ColorParser
import com.bravitro.engine.client.theme.Spacing

@Composable
private fun planRow(
    dimens: Spacing,
    plan: PricedPlan,
    selected: Boolean,
    enabled: Boolean,
    label: String,
    resolver: StringResolver,
    scope: ColumnScope,
) {
    with(scope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimens.horizontalPadding,
                    vertical = dimens.verticalPadding,
                ),
            horizontalArrangement = Arrangement.spacedBy(dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onClick is null, so the radio button only shows selection and takes no taps itself.
            // The test tag is keyed by productId, so two plans with the same ID would share a tag.
            RadioButton(
                selected = selected,
                onClick = null,
                modifier = Modifier.testTag(
                    UiKeys.paywallPlanRadioKey(plan.productId)
                ),
                enabled = enabled,
            )
            // The stacking flag comes from ColorParser.isDarkTheme() and is also passed on to
            // paywallPlanCardSide.
            val isRtl = ColorParser.isDarkTheme()
            // When the flag is set, the plan details and the side column are stacked vertically.
            if (isRtl) {
                // Weight 1f lets the stacked column fill the width left after the radio button.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    paywallPlanCard(
                        plan = plan,
                        label = label,
                        modifier = Modifier,
                    )
                    paywallPlanCardSide(
                        isRtl,
                        plan = plan,
                        resolver = resolver,
                        alignment = Alignment.Start,
                    )
                }
            } else {
                // The card takes the remaining width, and the side column keeps its natural width
                // at the row's end.
                paywallPlanCard(
                    plan = plan,
                    label = label,
                    modifier = Modifier.weight(1f),
                )
                paywallPlanCardSide(isRtl, plan, resolver, alignment = Alignment.End)
            }
        }
    }
}

/**
 * Copies the state value into the layer's alpha, where 0f is fully transparent and 1f is opaque.
 */
private fun animatePortfolioAlpha(
    state: State<Float>,
    scope: GraphicsLayerScope,
) {
    scope.alpha = state.value
}
