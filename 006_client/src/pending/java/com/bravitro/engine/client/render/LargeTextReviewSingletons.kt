/*
 * Holds composable lambdas that each draw one screen or component from fixed sample data, so a
 * review screen can call them with no setup. Each property is built once with the object and draws
 * the same content on every call. All callbacks are empty, so taps and dismissals change no state.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.screens.BottomSheetHost
import com.bravitro.engine.client.screens.PaywallLegalFooter
import com.bravitro.engine.client.screens.chats.ChatListScreen
import com.bravitro.engine.client.screens.chats.ChatPanelState
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.strings.UiString

// Composable content shown by the large-text review screens.
object LargeTextReviewSingletons {
    /**
     * Draws an ActionButton whose click does nothing.
     */
    val cancelButtonLambda: @Composable () -> Unit = {
        com.bravitro.engine.client.screens.ActionButton(onClick = {})
    }

    /**
     * Draws the same no-op ActionButton as cancelButtonLambda.
     */
    val dismissButtonLambda: @Composable () -> Unit = {
        com.bravitro.engine.client.screens.ActionButton(onClick = {})
    }

    /**
     * Draws the purchase screen in paywall-only mode from usageSample and topUpPlan, backed by
     * PreviewPurchaseController, with no status message.
     */
    val purchaseReviewLambda: @Composable () -> Unit = {
        renderPurchaseScreen(
            options = PurchaseRequest.PurchaseOptions(
                usageSample = usageSample,
                topUpPlan = topUpPlan,
            ),
            purchases = PreviewPurchaseController,
            paywallOnly = true,
            statusMessage = null,
            onClose = {},
        )
    }

    /**
     * Builds 14 sessions with ids chat-1 to chat-14 and titles long enough to wrap; no chat id is
     * passed as selected.
     */
    val chatListLambda: @Composable () -> Unit = {
        ChatListScreen(
            state = ChatPanelState.ChatStateLoaded(
                stability = "review",
                chats = (1..14).map { i ->
                    createSession(
                        id = "chat-$i",
                        title = "A chat whose title runs to a second line of the list, number $i",
                    )
                },
            ),
            selectedChatId = null,
            onOpen = {},
            onNewChat = {},
            onShowArchive = {},
            onRename = { _, _ -> },
            onDelete = {},
        )
    }

    /**
     * Has a ColumnScope receiver, so it can only be invoked inside a column; it shows the writer
     * renewal disclosure with the preview controller's legal links.
     */
    val writerPaywallRenewalLambda: @Composable ColumnScope.() -> Unit = {
        PaywallLegalFooter(
            renewalDisclosureRes = UiString.WRITER_PAYWALL_RENEWAL,
            legalLinks = PreviewPurchaseController.legalDocumentLinks,
        )
    }

    /**
     * Hosts a bottom sheet driven by AssistantReplyScreen.SheetArtifacts.
     */
    val sheetLambda: @Composable () -> Unit = {
        BottomSheetHost(
            state = AssistantReplyScreen.SheetArtifacts,
        )
    }
}
