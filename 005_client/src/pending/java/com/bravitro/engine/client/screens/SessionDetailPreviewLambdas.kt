/*
 * Holds Compose preview content for the session detail screen as `@Composable () -> Unit` values
 * on a singleton object, so other code can pass them around as values instead of declaring
 * functions. The first group calls individual screen components directly, with fixed mock data,
 * literal strings and empty callbacks, so nothing they render can change app state. The closing
 * group only forwards to separately named preview functions. The object shares no mutable state
 * between lambdas; a lambda that needs state creates its own with `remember`, scoped to wherever
 * it is composed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.PlanCatalog
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.core.state.WorkflowPhase
import kotlinx.collections.immutable.persistentListOf

internal object SessionDetailPreviewLambdas {

    /**
     * 12000 ms is twelve seconds left and there is no user message, so this shows ordinary timed
     * progress next to the stalled variant below.
     */
    val timedProgressPreview: @Composable () -> Unit = {
        workingCanvas(
            state = MockSessionState,
            config = MockSessionConfig,
            remainingMs = 12000L,
            userMessage = null,
        )
    }

    /**
     * 190_000 ms is a little over three minutes left, paired with the "stalled" message, so the
     * stalled rendering shows with a long remaining time instead of an almost finished one.
     */
    val stalledProgressPreview: @Composable () -> Unit = {
        workingCanvas(
            state = MockSessionState,
            config = MockSessionConfig,
            remainingMs = 190_000L,
            userMessage = "stalled",
        )
    }

    /**
     * Sets `canGoBack` to false with an empty `onBack` and shows the admin entry, giving one fixed
     * combination of top bar flags.
     */
    val demoDriveEvePreview: @Composable () -> Unit = {
        SessionDetailTopBar(
            title = "DemoDriveEve",
            currentPhase = WorkflowPhase.Running.name,
            connected = true,
            canGoBack = false,
            onBack = { },
            showAdminEntry = true,
        )
    }

    /**
     * The state lives in `remember` inside the lambda, so taps in an interactive preview flip the
     * menu and the trim toggle through their change callbacks, and the state resets whenever the
     * lambda leaves composition.
     */
    val toggleSwitchPreview: @Composable () -> Unit = {
        var componentAVisible by remember { mutableStateOf(true) }
        var effortLevel by remember { mutableStateOf<EffortLevel?>(null) }
        var state by remember { mutableStateOf(false) }
        ShortcutsMenu(
            expanded = componentAVisible,
            onExpandedChange = { componentAVisible = it },
            onDismiss = { },
            trimStatusCard = state,
            onTrimHistoryChanged = { state = it },
        )
    }

    val bedtimeStoryPromptPreview: @Composable () -> Unit = {
        RequestCard(
            text = "Write a bedtime story about black holes for curious eight-year-olds, with real " +
                "physics kept honest but gentle.",
        )
    }

    /**
     * Both answer lines are wrapped in a persistent immutable list, so the summary card receives
     * the same collection type it gets at runtime.
     */
    val quizSummaryPreview: @Composable () -> Unit = {
        QuizSummaryCard(
            summary = QuizAnswerSummary(
                phase = WorkflowPhase.Quiz.name,
                answered = persistentListOf(
                    QuizAnswerLine(
                        question = "Who is the primary audience for this document?",
                        answer = "General readers",
                    ),
                    QuizAnswerLine(
                        question = "How long should the finished piece be?",
                        answer = "Medium (~2000 words)",
                    ),
                ),
            ),
        )
    }

    /**
     * Only "q1" has an answer in the map, so the sheet renders a partly answered quiz against
     * `MockQuizQuestions`.
     */
    val quizAnswerSheetPreview: @Composable () -> Unit = {
        QuizSheet(
            overlay = QuizOverlayState(
                phase = WorkflowPhase.Quiz.name,
                questions = MockQuizQuestions,
                answers = mapOf("q1" to "General readers"),
            ),
            onAnswerChange = { _, _ -> },
            onSubmit = { _ -> },
            onCancelSession = { },
        )
    }

    val artifactSessionPreview: @Composable () -> Unit = {
        ArtifactReviewCard(
            artifacts = MockGetArtifactsResponse,
            onAcceptArtifacts = { _, _ -> },
            onRejectArtifacts = { },
            onUpdateArtifactEdits = { _, _ -> },
        )
    }

    /**
     * `onEdit` is null and `artifactNames` is empty, with a local save failure, so the outcome
     * card renders without edit or artifact entries next to a storage problem.
     */
    val statusBannerPreview: @Composable () -> Unit = {
        codeRunOutcome(
            summary = "Dark mode is in: a switch in Settings, stored with the other settings. The build passes.",
            score = 8.5,
            verdict = "Meets the specification.",
            onEdit = null,
            artifactNames = emptyList(),
            storageStatus = ArtifactStorageStatus.LocalSaveFailed,
        )
    }

    /**
     * Pairs the plain user message with a separate technical detail string and a cost of 4.0, so
     * both texts and the cost can be checked in one failure card.
     */
    val timeoutStatusPreview: @Composable () -> Unit = {
        workflowFailedCard(
            detail = "This step took too long and was stopped. You can retry the run.",
            technicalDetail = "LIVENESS_TIMEOUT after 300s in RESEARCH shard 2/3",
            cost = 4.0,
        )
    }

    /**
     * Stacks two storage banners in a `Column` so the two statuses can be compared in one view.
     */
    val statusColumnPreview: @Composable () -> Unit = {
        Column {
            storageStatusBanner(ArtifactStorageStatus.LocalSaveFailed)
            storageStatusBanner(ArtifactStorageStatus.ServerExpired)
        }
    }

    val fullScreenEmptyPreview: @Composable () -> Unit = {
        connectionLostCard(
            onDismiss = { },
            modifier = Modifier
                .fillMaxSize(),
        )
    }

    /**
     * `hasLoaded` false together with `initialLoadFailed` true selects the failed first load case
     * of the empty state.
     */
    val sessionPanelPreview: @Composable () -> Unit = {
        emptyStateContent(
            hasLoaded = false,
            initialLoadFailed = true,
            modifier = Modifier.fillMaxSize(),
        )
    }

    /**
     * 17 is an arbitrary count, large enough to show how the banner handles a two-digit number.
     */
    val errorBannerPreview: @Composable () -> Unit = {
        parkedWithRetryBanner(
            parkedCount = 17,
            onRetryAll = { },
        )
    }

    val documentCardPreview: @Composable () -> Unit = {
        DeliverablePosterCard(
            artifact = DeliverablePoster(
                fileName = "Five ADHD Symptoms People Miss",
                description = "Most lists start with hyperactivity. The ones that actually catch people " +
                    "late are quieter than that, and three of them look like personality traits until " +
                    "someone names them.",
                documentLabel = "Document",
            ),
            onOpenFull = { },
        )
    }

    /**
     * Passes only a file name, so the card falls back to whatever defaults `DeliverablePoster` has
     * for the description and label, unlike the fully filled card above.
     */
    val documentNamePreview: @Composable () -> Unit = {
        DeliverablePosterCard(
            artifact = DeliverablePoster(
                fileName = "document.md",
            ),
            onOpenFull = { },
        )
    }

    /**
     * Builds a catalog of two plans with "starter" as both the default and the selected plan, then
     * shows the purchase screen signed in with null sign-in and back handlers.
     */
    val billingPlansPreview: @Composable () -> Unit = {
        // Monthly USD plan with its localized price label
        fun plan(
            planId: String,
            displayName: String,
            priceLabel: String,
            priceMicros: Long,
            monthlyCredits: Long,
        ): Plan = Plan(
            BillingPlan(planId, "", "", displayName, priceMicros, "USD", "P1M", monthlyCredits),
            priceLabel,
        )

        val starter = plan("starter", "Starter", "\$20.00", 20_000_000L, 900L)
        val max = plan("max", "Max", "\$200.00", 200_000_000L, 9_300L)
        val catalog = PlanCatalog(plans = persistentListOf(starter, max), defaultPlanId = "starter")
        PurchaseScreen(
            state = PurchaseState.Choosing(catalog, "starter"),
            paywall = PurchaseStateStub(),
            isSignedIn = true,
            onSignInRequired = null,
            onBack = null,
        )
    }

    /**
     * This lambda and the ones below only call separately named preview functions, so their
     * content is defined there and not in this object.
     */
    val summaryItemPreview: @Composable () -> Unit = { SubscriptionPaywallPreview() }

    val summaryItemAltPreview: @Composable () -> Unit = { WorkingCanvasPreview() }

    val sessionDataFirstPreview: @Composable () -> Unit = { WorkingCanvasStalledPreview() }

    val sessionDataSecondPreview: @Composable () -> Unit = { SessionDetailTopBarPreview() }

    val sessionDataThirdPreview: @Composable () -> Unit = { ShortcutsMenuOpenPreview() }

    val sessionDataFourthPreview: @Composable () -> Unit = { RequestCardPreview() }

    val sessionDataFifthPreview: @Composable () -> Unit = { QuizSummaryCardPreview() }

    val sessionDataSixthPreview: @Composable () -> Unit = { QuizSheetPreview() }

    val sessionDataSeventhPreview: @Composable () -> Unit = { ArtifactReviewCardPreview() }

    val sessionDataEighthPreview: @Composable () -> Unit = { CodeRunOutcomePreview() }

    val sessionDataNinthPreview: @Composable () -> Unit = { DeliverablePosterCardPreview() }

    val sessionDataTenthPreview: @Composable () -> Unit = { DeliverablePosterCardBarePreview() }

    val sessionDataEleventhPreview: @Composable () -> Unit = { WorkflowFailedCardPreview() }

    val sessionDataTwelfthPreview: @Composable () -> Unit = { StorageStatusBannerPreview() }

    val sessionDataThirteenthPreview: @Composable () -> Unit = { ConnectionLostCardPreview() }

    val sessionDataFourteenthPreview: @Composable () -> Unit = { EmptyStateContentPreview() }

    val sessionDataFifteenthPreview: @Composable () -> Unit = { ParkedWithRetryBannerPreview() }
}
