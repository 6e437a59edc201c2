package com.bravitro.engine.client.render

import androidx.compose.runtime.CompositionLocalProvider
import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.PlanCatalog
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.client.LocalFeatureFlags
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.SignInScreen
import com.bravitro.engine.core.state.WorkflowPhase

// The strings review's recorded-run scenes and its sign-in screen (moved out of the waiting StringsReviewKt.kt so
// that their function objects, CheckingReference, SignInReference and the others, build): each scene cuts a recorded
// run's events to one moment.

/** Fraction of a delivered document the in-progress frame keeps. */
private const val TAIL_FRACTION = 0.4

/** Bare URLs up to whitespace or the closers prose wraps links in. */
private val LinkPattern = Regex("""https?://[^\s)\]>"]+""")

/** The session up to the web sources report before the delivery that read the
 *  most sites (the latest on a tie), or null when there is none. */
internal fun withSourcesUpToDelivery(session: List<SessionEvent>): List<SessionEvent>? {
    val deliveredAt = session
        .indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }
        .takeIf { it >= 0 }
        ?: session.size
    val progress = session.withIndex()
        .filter { (index, event) ->
            index < deliveredAt &&
                event.type == SessionEventType.WEB_SOURCES &&
                event.webSources != null
        }.maxWithOrNull(
            compareBy<IndexedValue<SessionEvent>>({ it.value.webSources?.read ?: 0 }, { it.index }),
        ) ?: return null
    return session.take(progress.index + 1)
}

/**
 * For a session recorded without a web sources report: the session up to its
 * last research phase change before the delivery, followed by one report that
 * names the sites the delivered document links (at most 24).
 */
internal fun withLinkSources(session: List<SessionEvent>): List<SessionEvent>? {
    val deliveredAt = session.indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }
    if (deliveredAt < 0) return null
    val researchAt = session
        .take(deliveredAt)
        .indexOfLast {
            it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                it.workflowPhase == WorkflowPhase.Research.name
        }
    if (researchAt < 0) return null
    val links = LinkPattern
        .findAll(session[deliveredAt].partial.orEmpty())
        .mapNotNull { LinkResolver.normalize(it.value) }
        .distinct()
        .take(24)
        .map { WebSite(it) }
        .toList()
        .takeIf { it.isNotEmpty() }
        ?: return null
    val reading = SessionEvent(
        type = SessionEventType.WEB_SOURCES,
        webSources = WebSourcesProgress(links.size, links.size, links),
        workflowPhase = WorkflowPhase.Research.name,
    )
    return session.take(researchAt + 1) + reading
}

/**
 * The session up to its last writing phase change before the delivery,
 * followed by a progress event holding the delivered document cut at a word
 * boundary.
 */
internal fun withDocumentProgress(session: List<SessionEvent>): List<SessionEvent>? {
    val deliveredAt = session.indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }
    if (deliveredAt < 0) return null
    val written = session[deliveredAt].partial?.takeIf { it.isNotBlank() } ?: return null
    val runStartedAt = session.take(deliveredAt).indexOfLast {
        it.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
            it.workflowPhase == WorkflowPhase.Writing.name
    }
    if (runStartedAt < 0) return null
    val cut = written.take((written.length * TAIL_FRACTION).toInt())
        .substringBeforeLast(' ')
    // Only a document with more than one section reports a section count.
    val sectionCount = written.lines().count { it.startsWith("## ") }
        .takeIf { it > 1 }
    // The caret marks the text as still being written.
    return session.take(runStartedAt + 1) + SessionEvent(
        type = SessionEventType.DOCUMENT_PROGRESS,
        partial = "$cut \u258d",
        tasksCompleted = if (sectionCount != null) 1 else null,
        tasksTotal = sectionCount,
        workflowPhase = WorkflowPhase.Writing.name,
    )
}

/** The portion of an event stream up to and including its document delivery. */
internal fun throughDelivery(session: List<SessionEvent>): List<SessionEvent>? {
    val deliveredAt = session.indexOfFirst { it.type == SessionEventType.DOCUMENT_DELIVERED }
    return if (deliveredAt >= 0) session.take(deliveredAt + 1) else null
}

/** Scrolls the live document to the top of its region. */
internal fun openLiveDocument(driver: CaptureRenderer) {
    driver.scrollToAnchor("engine.session.live_document", 0f)
}

internal fun signIn(session: StoreShotSession): StringsScreen {
    val model = AuthManager("https://fixture.invalid", "strings-review", session.scope, "strings-review")
    return StringsScreen {
        CompositionLocalProvider(
            LocalFeatureFlags provides mapOf("auth.google" to true, "auth.apple" to true),
        ) {
            SignInScreen(model, {})
        }
    }
}

/** The sample offer the strings review's paywall frames show: a monthly and a yearly plan, the yearly one
 *  recommended (the plans a render has no store for). */
internal fun sampleProduct(): PlanCatalog = PlanCatalog(
    persistentListOf(
        Plan(BillingPlan("engine.monthly", "monthly", name = "Monthly", amountMicros = 9_990_000, currency = "EUR",
            period = "P1M", credits = 1_000), "€9.99"),
        Plan(BillingPlan("engine.yearly", "yearly", name = "Yearly", amountMicros = 99_990_000, currency = "EUR",
            period = "P1Y", credits = 12_000, recommended = true), "€99.99"),
    ),
    recommendedProductId = "engine.yearly",
)

/** The top-up the review's usage screen offers: credits bought once, with no billing period. */
internal val previewTopUpPlan: Plan = Plan(
    BillingPlan("engine.topup", "topup", name = "Top-up", amountMicros = 4_990_000, currency = "EUR", period = "", credits = 500),
    "€4.99",
)

/** The subscribed account's usage beside [previewTopUpPlan]: a third of the yearly allowance used. */
internal val previewTopUpSummary: Usage = Usage("Yearly", usedPercent = 33, remainingUsd = 80.0, resetsAtEpochMs = 1_767_225_600_000)

/** The scheme review's paywall sample: the sample subscriptions with [previewTopUpPlan] among them. */
internal object SchemeReviewData {
    val tokenPlans: PlanCatalog = sampleProduct().let { it.copy(plans = (it.plans + previewTopUpPlan).toPersistentList()) }
}

/** The product id of the catalog's top-up: its plan without a billing period. */
internal val PlanCatalog.topupPlan: String get() = plans.first { it.plan.period.isEmpty() }.productId

/** The signed-in account the strings review's settings frames show. */
internal fun sampleUser(): String = "alex.morgan@example.com"
