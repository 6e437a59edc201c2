/*
 * Holds composable lambdas that each draw one screen or component from fixed sample data, so a
 * review screen can call them with no setup. Each property is built once with the object and draws
 * the same content on every call. All callbacks are empty, so taps and dismissals change no state.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.billing.purchase.PaywallPurchaseController
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.screens.ArtifactDetailScreen
import com.bravitro.engine.client.screens.BackButton
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.UiText

// Composable content shown by the large-text review screens.
object LargeTextReviewSingletons {
    /**
     * Draws the top bar's back button, whose click does nothing.
     */
    val cancelButtonLambda: @Composable () -> Unit = {
        BackButton(onClick = {})
    }

    /**
     * Draws the same no-op button as cancelButtonLambda.
     */
    val dismissButtonLambda: @Composable () -> Unit = {
        BackButton(onClick = {})
    }

    /**
     * Draws the purchase screen of a subscribed account from usageSample and topUpPlan, backed by
     * the billing without a server, with no status message.
     */
    val purchaseReviewLambda: @Composable () -> Unit = {
        val scope = rememberCoroutineScope()
        val strings = LocalStringResolver.current
        val state = PurchaseState.Subscribed(usage = usageSample, topUp = topUpPlan)
        renderPurchaseScreen(
            state = state.toRequest(),
            actions = remember { PaywallPurchaseController(ComponentFactory.defaultBillingConfig.createFlow(scope, strings), state) },
            writer = true,
            reason = null,
            onContinue = {},
        )
    }

    /**
     * Builds 14 sessions with ids chat-1 to chat-14 and titles long enough to wrap; no chat id is
     * passed as selected.
     */
    val chatListLambda: @Composable () -> Unit = {
        ChatIndexPane(
            state = ChatListState.ReadyState(
                projectId = "review",
                chats = (1..14).map { i ->
                    createSession(
                        id = "chat-$i",
                        title = "A chat whose title runs to a second line of the list, number $i",
                    )
                },
            ),
            activeSessionId = null,
            onOpenChat = {},
            onNewChat = {},
            onRetry = {},
            onRenameChat = { _, _ -> },
            onDeleteChat = {},
        )
    }

    /**
     * Has a ColumnScope receiver, so it can only be invoked inside a column; it shows the writer
     * renewal disclosure with the legal links the screen provides.
     */
    val writerPaywallRenewalLambda: @Composable ColumnScope.() -> Unit = {
        PaywallLegalFooter(renewalKey = UiText.WRITER_PAYWALL_RENEWAL)
    }

    /**
     * Hosts the artifact sheet of the review's Lisbon guide (DocumentScreen).
     */
    val sheetLambda: @Composable () -> Unit = {
        ArtifactDetailScreen(DocumentScreen)
    }
}

/** The subscribed account's usage the purchase frame shows: a Plus plan, 62% used, resetting on 1 Dec 2026. */
private val usageSample = Usage(planName = "Plus", usedPercent = 62, remainingUsd = 7.6, resetsAtEpochMs = 1_796_083_200_000L)

/** The top-up offered beside it: one purchase, no period. */
private val topUpPlan = Plan(
    BillingPlan("engine.topup", "topup", name = "Top-up", amountMicros = 4_990_000, currency = "EUR", period = "", credits = 500),
    "€4.99",
)
