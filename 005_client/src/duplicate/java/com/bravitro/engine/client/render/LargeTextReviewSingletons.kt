package com.bravitro.engine.client.render

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.screens.ArtifactDetailScreen
import com.bravitro.engine.client.screens.EngineTopBar
import com.bravitro.engine.client.screens.UpgradeRequiredScreen
import com.bravitro.engine.client.screens.chat.ChatIndexPane
import com.bravitro.engine.client.screens.chat.ChatListState
import com.bravitro.engine.client.screens.paywallScreen
import com.bravitro.engine.client.strings.UiText

/**
 * Composable lambdas used by the large-text review screens. Every callback
 * they pass is a no-op.
 */
object LargeTextReviewSingletons {

    /** Upgrade-required screen showing the paywall renewal message. */
    val renewalPaywallLambda: @Composable ColumnScope.() -> Unit = {
        UpgradeRequiredScreen(message = UiText.WRITER_PAYWALL_RENEWAL)
    }

    /** Paywall screen for a subscribed purchase state. */
    val paywallScreenLambda: @Composable () -> Unit = {
        paywallScreen(
            purchaseState = PurchaseState.Subscribed(
                plan = PaywallReviewFixtures.plusSummary,
                ledger = PaywallReviewFixtures.topupPlan,
            ),
            actions = PurchaseStateStub,
            isLiveBilling = true,
            errorMessage = null,
            onDismiss = ::noopDismiss,
        )
    }

    /** Artifact detail screen backed by the review preview host. */
    val artifactDetailLambda: @Composable () -> Unit = {
        ArtifactDetailScreen(host = DocumentScreen)
    }

    /** Top-bar menu button with a no-op click. */
    val backButtonLambda: @Composable () -> Unit = {
        EngineTopBar.MenuButton(content = ::noopBack)
    }

    /** Top-bar menu button with a no-op click. */
    val closeButtonLambda: @Composable () -> Unit = {
        EngineTopBar.MenuButton(content = ::noopClose)
    }

    /** Chat index pane listing fourteen sample chats with long titles. */
    val chatIndexLambda: @Composable () -> Unit = {
        val chats = (1..14).map { row ->
            MemoryReviewRenderer.createSession(
                id = "chat-$row",
                title = "A chat whose title runs to a second line of the list, number $row",
            )
        }
        val state = ChatListState.ReadyState(userId = "review", chats = chats)
        ChatIndexPane(
            state = state,
            selectedSessionId = null,
            onSessionSelected = ::onSessionSelected,
            onRefresh = ::onRefresh,
            onNewChat = ::onNewChat,
            onSessionRename = ::onSessionRename,
            onSessionDelete = ::onSessionDelete,
        )
    }

    /**
     * Named functions rather than inline lambdas, so each callback passed from these stored
     * lambdas is the same function reference on every composition.
     */
    private fun noopBack() = Unit

    private fun noopClose() = Unit

    /**
     * Dismissing leaves the paywall on screen, since no state changes.
     */
    private fun noopDismiss() = Unit

    /**
     * Ignores the selection, so selectedSessionId stays null and no row in the review chat list is
     * ever highlighted.
     */
    private fun onSessionSelected(chat: SessionSummary) = Unit

    /**
     * Discards the new title; the fourteen sample chats keep their fixed titles whatever the user
     * types.
     */
    private fun onSessionRename(chat: SessionSummary, title: String) = Unit

    /**
     * Deleting does nothing, so the list always shows all fourteen rows.
     */
    private fun onSessionDelete(chat: SessionSummary) = Unit

    /**
     * Refresh performs no reload; the ReadyState is rebuilt only when the lambda recomposes.
     */
    private fun onRefresh() = Unit

    /**
     * Creating a chat adds no row; the sample list has no way to grow past fourteen.
     */
    private fun onNewChat() = Unit
}
