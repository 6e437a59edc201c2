/*
 * Builds the matrix of founding-member review badges, turns each badge into a composable surface
 * fed a fixed founding status, positions the capture on the relevant note, and assembles captured
 * images into contact sheets. buildItems crosses every device layout, text scale, mode and
 * language tier with FOUNDING_STATES. composeContent maps a badge's Screen to a
 * FoundingStatusResponse and wraps the onboarding, paywall or settings surface in
 * LocalFoundingSource. drawNoteLines prepares a CaptureRenderer before capture, and exportSheets
 * takes the resulting badge/file pairs. The paywall and settings surfaces run against DEFAULT_PLAN
 * and plusSummary.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.founding.LocalFoundingSource
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.PlanCatalog
import com.bravitro.engine.client.billing.purchase.PaywallPurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.billing.purchase.Usage
import com.bravitro.engine.client.billing.purchase.toRequest
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.screens.settings.SettingsContent
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.FoundingTiers
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Review renders of the founding-member surfaces (onboarding strip, paywall, settings)
// across device sizes, text scales, dark/light mode and tiers.
const val FOUNDING_PREFIX = "founding-"


/**
 * Three monthly USD plans with Plus recommended; through buildPlan the cents values 500, 1,200 and
 * 3,500 become the credits and hand 5.0, 12.0 and 35.0 to FoundingTiers.
 */
private val DEFAULT_PLAN = PlanCatalog(
    plans = persistentListOf(
        buildPlan(id = "starter", name = "Starter", display = "$9.99", micros = 9_990_000, cents = 500),
        buildPlan(id = "plus", name = "Plus", display = "$19.99", micros = 19_990_000, cents = 1_200),
        buildPlan(id = "pro", name = "Pro", display = "$49.99", micros = 49_990_000, cents = 3_500),
    ),
    recommendedProductId = "plus",
)

/** The reader's usage on the Plus plan: a third of its $12 allowance used, reset a month after the founding cutoff. */
private val plusSummary = Usage(
    planName = "Plus",
    usedPercent = 35,
    remainingUsd = 7.8,
    resetsAtEpochMs = 1_763_000_000_000L + 30L * 24 * 60 * 60 * 1000,
)

/** The devices each badge is captured on: two phones, then a tablet. */
private val deviceSizes = listOf(
    DeviceLayout(393, 852, statusBarDp = 54, homeIndicatorDp = 34),
    DeviceLayout(320, 568),
    DeviceLayout(820, 1180, statusBarDp = 24, homeIndicatorDp = 20),
)

/** The language tiers each badge is captured in: the base language, a two-tiered plural one, a right-to-left one. */
private val themes = listOf(Language.ENGLISH, Language.RUSSIAN, Language.ARABIC)

// One badge per state for every device size, text scale, dark/light mode and tier.
fun buildItems(): List<FoundingBadge> = buildList {
    // Nesting fixes badge order: per device, scale 1.0 before 1.5, dark before light, then tier,
    // then every state, giving 3 × 2 × 2 × 3 = 36 combinations, each repeated for the whole
    // FOUNDING_STATES list.
    for (size in deviceSizes) {
        for (scale in listOf(1.0f, 1.5f)) {
            for (dark in listOf(true, false)) {
                for (tier in themes) {
                    for (status in FOUNDING_STATES) add(FoundingBadge(status, size, scale, tier, dark))
                }
            }
        }
    }
}

/**
 * Settles the renderer for 30 on both sides of any scroll, so the capture follows a settled frame.
 */
internal fun drawNoteLines(badge: FoundingBadge, shot: CaptureRenderer) {
    shot.settle(30)
    // Paywall and settings frames scroll their founding anchor into view at fractions 0.45 and
    // 0.4; the onboarding strip is left where it is.
    when (val status = badge.status) {
        is Screen.Paywall -> shot.scrollToAnchor("engine.founding.paywall-note", fraction = 0.45f)
        is Screen.Settings -> shot.scrollToAnchor("engine.founding.member-line", fraction = 0.4f)
        is Screen.Onboarding -> Unit
    }
    shot.settle(30)
}

fun composeContent(badge: FoundingBadge, resolver: StringResolver, scope: CoroutineScope): @Composable () -> Unit {
    val status = badge.status
    // Onboarding and paywall badges report their availability's state, while settings badges
    // always report Open plus the member value of their phase, so in settings the response varies
    // only by phase.
    val response = when (status) {
        is Screen.Onboarding -> FoundingStatusResponse(status.count.state)
        is Screen.Paywall -> FoundingStatusResponse(status.count.state)
        is Screen.Settings -> FoundingStatusResponse(FoundingAvailability.Open.state, status.state.member)
    }
    // The same response reaches the surface twice for the paywall: through this provider and as
    // the founding argument.
    val provider = FoundingStatusProvider(response)

    // Each branch does its setup here, outside the returned lambda, so navigation, controller and
    // screen model are built once per composeContent call rather than on each recomposition.
    val surface: @Composable () -> Unit = when (status) {
        is Screen.Onboarding -> {
            // Starts onboarding at the step whose screen name equals "founding".
            val navigation = ComponentFactory.runSteps(
                ComponentFactory.screenNames.indexOf("Founding".lowercase()),
            )
            ({
                OnboardingStepFrame { OnboardingScreen(navigation) }
            })
        }

        is Screen.Paywall -> {
            // The paywall opens in the choosing state on DEFAULT_PLAN with its default product
            // selected; this one state object both drives the controller and is turned into the
            // render request.
            val state = PurchaseState.Choosing(
                offer = DEFAULT_PLAN,
                selectedProductId = DEFAULT_PLAN.defaultProductId,
            )
            val paywall = PaywallPurchaseController(ComponentFactory.defaultBillingConfig.createFlow(scope, resolver), state)
            ({
                renderPurchaseScreen(
                    state = state.toRequest(),
                    actions = paywall,
                    writer = false,
                    reason = null,
                    onContinue = null,
                    founding = response,
                )
            })
        }

        is Screen.Settings -> {
            // Settings uses the reader account with only its usage swapped for plusSummary, so
            // every settings frame shows the same Plus figures.
            val root = ComponentFactory.createScreen(
                strings = resolver,
                scope = scope,
                account = ComponentFactory.readerAccount.copy(
                    usage = plusSummary,
                ),
            )
            ({ SettingsContent(viewModel = root, onBack = {}, enhancedPictures = ComponentFactory.flagsEnabled, withNav = true) })
        }
    }

    return {
        // Anything inside the surface that reads LocalFoundingSource gets this badge's response.
        CompositionLocalProvider(LocalFoundingSource provides provider) { surface() }
    }
}

/**
 * Per device size: one sheet grouped by text scale, dark/light mode and tier. Plus a lead
 * sheet of the 393dp frames at text scale 1.0, one row per tier and mode.
 */
fun exportSheets(captured: List<Pair<FoundingBadge, File>>, outputDir: File) {
    // With no captures nothing is written, not even the lead sheet.
    if (captured.isEmpty()) return
    for (size in deviceSizes) {
        // The badge's theme field holds its DeviceLayout, so this matches captures to the layout
        // they were rendered at.
        val forSize = captured.filter { it.first.theme == size }
        // groupBy keeps first-seen order, so groups follow capture order; each group is one scale,
        // mode and tier combination, titled from its first badge and holding one cell per state,
        // labelled by route.
        val byTier = forSize
            .groupBy { listOf(it.first.scale, it.first.dark, it.first.tier) }
            .values
            .map { group ->
                val lead = group.first().first
                val title = "Founding members " +
                    "\u00B7 ${size.sizeLabel} \u00B7 text x${lead.scale} \u00B7 ${lead.tier.label} \u00B7 ${themeName(lead.dark)}"
                TitledFileList(
                    title = title,
                    cells = group.map { (badge, file) -> file to badge.status.route },
                )
            }
        // Layouts wider than 600dp, here only the 820dp tablet, use multiplier 0.2 and the phones
        // 0.3; each layout writes its own founding-sheet-<sizeLabel>.png.
        writeSheetExport(
            byTier,
            multiplier = if (size.widthDp > 600) 0.2 else 0.3,
            File(outputDir, "$FOUNDING_PREFIX" + "sheet-${size.sizeLabel}.png"),
        )
    }
    // The lead sheet keeps only the 393dp phone at text scale 1.0.
    val comparison = captured.filter { it.first.theme.widthDp == 393 && it.first.scale == 1.0f }
    // Rows run tier by tier, dark before light, giving six rows; a combination without captures
    // still gets a row, just with no cells.
    writeSheetExport(
        themes.flatMap { tier ->
            listOf(true, false).map { dark ->
                val title = "Founding members \u00B7 393x852 \u00B7 x1.0 \u00B7 ${tier.label} \u00B7 ${themeName(dark)}"
                val cells = comparison.filter { it.first.tier == tier && it.first.dark == dark }
                    .map { it.second to it.first.status.route }
                TitledFileList(title, cells)
            }
        },
        multiplier = 0.4,
        File(outputDir, "$FOUNDING_PREFIX" + "lead.png"),
    )
}

private fun themeName(dark: Boolean): String = if (dark) "dark" else "light"

// The onboarding strip once, then every availability on the paywall and every membership phase in settings.
private val FOUNDING_STATES = listOf<Screen>(Screen.Onboarding(FoundingAvailability.Open)) +
    FoundingAvailability.entries.map { Screen.Paywall(it) } +
    MembershipPhase.entries.map { Screen.Settings(it) }

/**
 * Product and package share the id; cents is the plan's credit count as is, and divided by 100.0
 * it is the dollar amount given to FoundingTiers.plansByTier.
 */
private fun buildPlan(id: String, name: String, display: String, micros: Long, cents: Long): Plan = Plan(
    plan = BillingPlan(
        productId = id,
        packageId = id,
        name = name,
        amountMicros = micros,
        currency = "USD",
        period = "P1M",
        credits = cents,
        foundingExtraCredits = FoundingTiers.plansByTier(cents / 100.0),
    ),
    price = display,
)

