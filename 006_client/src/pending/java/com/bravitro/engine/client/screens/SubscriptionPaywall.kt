package com.bravitro.engine.client.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.TestTags
import com.bravitro.engine.client.billing.founding.FoundingStatusProvider
import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseOffer
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.PurchaseStates
import com.bravitro.engine.client.designsystem.atoms.handHandCursor
import com.bravitro.engine.client.screens.daily.DailyClaimCard
import com.bravitro.engine.client.screens.daily.LocalFallbackCallback
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls

@Composable
private fun PlanScreen(
    state: PurchaseRequest,
    offer: PurchaseOffer,
    actions: PurchaseController,
    writer: Boolean,
    writerCopy: Boolean,
    reason: String?,
    footer: @Composable ColumnScope.() -> Unit,
    founding: FoundingStatusResponse?,
) {
    val dimens = LocalSpacing.current
    val strings = LocalStringResolver.current
    // Plan cards, restore and the buy button are all enabled only while idle, so no second
    // purchase or restore can start while one is running.
    val idle = state is PurchaseRequest.Idle
    // Plan named by the current request, else the offer's preselected one.
    val selected = offer.findPlan(PurchaseStates.findLabel(state)) ?: offer.findPlan(offer.selectedProductId)
    Column(
        modifier = Modifier.testTag("engine.upgrade.paywall").widthIn(max = strokeWidth(720)).fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Remembered so the scroll position survives recomposition.
        val scroll = remember { ScrollState(0) }
        // weight(1f) gives this scrolling column only the height left over, so the bottom column
        // with the buy button stays on screen however long the content is.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(scroll)
                .padding(horizontal = dimens.pagePadding(), vertical = dimens.pagePadding()),
            verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = strings.resolve(if (writerCopy) paywallTitleKey(actions.content) else UiString.PAYWALL_TITLE),
                modifier = Modifier.testTag("engine.upgrade.paywall.title"),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            // A caller-supplied reason replaces the default subtitle.
            Text(
                text = reason ?: strings.resolve(UiString.PAYWALL_SUBTITLE),
                modifier = Modifier.testTag("engine.upgrade.paywall.reason"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // The daily claim card appears only when a fallback callback is provided and the offer
            // has a daily claim.
            LocalFallbackCallback.current?.let { local ->
                offer.dailyClaim?.let { DailyClaimCard(it, local) }
            }
            Column(
                modifier = Modifier.fillMaxWidth().selectableGroup(),
                verticalArrangement = Arrangement.spacedBy(dimens.itemSpacing()),
                horizontalAlignment = Alignment.Start,
            ) {
                // Cards are matched by productId. If no plan resolved, no card is marked selected.
                for (plan in offer.plans) {
                    PaywallPlanCard(
                        plan = plan,
                        writer = writer,
                        selected = plan.productId == selected?.productId,
                        enabled = idle,
                        onClick = { selectPlan(actions, plan) },
                        modifier = Modifier.fillMaxWidth().testTag(TestTags.paywallPlanKey(plan.productId)),
                    )
                }
            }
            // The founding status follows the selected plan and receives null when none resolved.
            FoundingStatusProvider.status(founding, selected?.plan)
            TextButton(
                onClick = actions::restore,
                modifier = Modifier
                    .heightIn(min = strokeWidth(48))
                    .handHandCursor(idle)
                    .testTag("engine.upgrade.paywall.restore"),
                enabled = idle,
            ) { RestorePurchasesLabel(strings) }
            if (writerCopy) {
                Text(
                    text = strings.resolve(UiString.WRITER_PAYWALL_USAGE),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            } else {
                // Takes the place of the usage note so the spacing stays similar in both modes.
                paywallSpacer()
            }
            if (writer) refundPolicyLine(actions.content.refundPolicy)
            footer()
        }
        // This column sits outside the scroll area, so consent, the provider line and the button
        // are always visible.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.pagePadding(), vertical = dimens.itemSpacing()),
            verticalArrangement = Arrangement.spacedBy(dimens.rowSpacing()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val consent by actions.state.collectAsState()
            consent?.let {
                withdrawalConsentRow(it, actions, idle)
            }
            checkoutProviderLine(actions.content)
            // During Launching, Pending and Verifying the button label shows progress instead of
            // the plan.
            val showsStatus = state is PurchaseRequest.Launching || state is PurchaseRequest.Pending || state is PurchaseRequest.Verifying
            // The buy button needs three things: no request in flight, a plan that resolved, and
            // consent. When no consent state exists there is no consent row, so a null value
            // counts as consent given.
            val ctaEnabled = idle && selected != null && (consent?.given ?: true)
            Button(
                onClick = actions::buy,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = strokeWidth(56))
                    .handHandCursor(ctaEnabled)
                    .testTag("engine.upgrade.paywall.cta"),
                enabled = ctaEnabled,
                colors = AccentControls.button(),
            ) { PlanCtaLabel(showsStatus, state, strings, selected) }
            StatusLine(state, actions)
        }
    }
}
