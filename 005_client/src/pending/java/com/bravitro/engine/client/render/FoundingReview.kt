package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.founding.FoundingMember
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.founding.localFoundingService
import com.bravitro.engine.client.billing.purchase.Plan
import com.bravitro.engine.client.billing.purchase.PlanCatalog
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.PurchaseScreen
import com.bravitro.engine.client.screens.onboarding.OnboardingScreen
import com.bravitro.engine.client.screens.settings.ScreenHost
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.SubscriptionCatalog
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Review renders of the founding-member surfaces (onboarding strip, paywall, settings)
// across device sizes, text scales, dark/light mode and tiers.
const val FOUNDING_PREFIX = "founding-"


private val DEFAULT_PLAN = PlanCatalog(
    plans = persistentListOf(
        buildPlan(id = "starter", name = "Starter", display = "$9.99", micros = 9_990_000, cents = 500),
        buildPlan(id = "plus", name = "Plus", display = "$19.99", micros = 19_990_000, cents = 1_200),
        buildPlan(id = "pro", name = "Pro", display = "$49.99", micros = 49_990_000, cents = 3_500),
    ),
    defaultPlanId = "plus",
)

// One badge per state for every device size, text scale, dark/light mode and tier.
fun buildItems(): List<FoundingBadge> = buildList {
    // Every loop multiplies the frame count: sizes × 2 text scales × 2 modes × tiers × states.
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

fun drawNoteLines(badge: FoundingBadge, shot: CaptureRenderer) {
    // Frames are advanced before scrolling so the surface has laid out and its anchor exists, and
    // again afterwards so the scroll has settled before the frame is captured.
    shot.advanceFrames(30)
    when (val status = badge.status) {
        is Screen.Paywall -> shot.scrollToAnchor("engine.founding.paywall-note", at = 0.45f)
        is Screen.Settings2 -> shot.scrollToAnchor("engine.founding.member-line", at = 0.4f)
        is Screen.Onboarding -> Unit
    }
    shot.advanceFrames(30)
}

fun composeContent(badge: FoundingBadge, resolver: StringResolver, scope: CoroutineScope): @Composable () -> Unit {
    val status = badge.status
    // Settings always reports the Open availability and carries the member for its phase; the
    // onboarding strip and paywall carry only the availability.
    val response = when (status) {
        is Screen.Onboarding -> FoundingStatusResponse(status.count.apiValue)
        is Screen.Paywall -> FoundingStatusResponse(status.count.apiValue)
        is Screen.Settings2 -> FoundingStatusResponse(FoundingAvailability.Open.apiValue, status.state.member)
    }
    val provider = FoundingStatusProvider(response)

    val surface: @Composable () -> Unit = when (status) {
        is Screen.Onboarding -> {
            // The screen name is lowercased before lookup, so the navigation stack opens at the
            // matching onboarding step.
            val navigation = ComponentFactory.runSteps(
                ComponentFactory.screenNames.indexOf("Founding".lowercase()),
            )
            {
                ReviewFrame { OnboardingScreen(navigation) }
            }
        }

        is Screen.Paywall -> {
            val state = PurchaseState.Choosing(
                catalog = DEFAULT_PLAN,
                selected = DEFAULT_PLAN.defaultPlan,
            )
            {
                PurchaseScreen(
                    state = state,
                    onEvent = {},
                    isFounding = true,
                    price = AGENT_PRICE,
                    error = null,
                    foundingOverride = response,
                    viewModel = null,
                )
            }
        }

        is Screen.Settings2 -> {
            val root = ComponentFactory.createScreen(
                strings = resolver,
                scope = scope,
                account = ComponentFactory.readerAccount.copy(
                    usedThisMonth = plusSummary,
                ),
            )
            { ScreenHost(component = root, navigateUp = {}, featureFlagsEnabled = ComponentFactory.flagsEnabled, snackbarHostOnTop = true) }
        }
    }

    return {
        // The provider is installed around every surface, so each one reads the founding status
        // built for this badge.
        CompositionLocalProvider(localFoundingService provides provider) { surface() }
    }
}

/**
 * Per device size: one sheet grouped by text scale, dark/light mode and tier. Plus a lead
 * sheet of the 393dp frames at text scale 1.0, one row per tier and mode.
 */
fun exportSheets(captured: List<Pair<FoundingBadge, File>>, outputDir: File) {
    // With nothing captured there is nothing to lay out, so no sheet files are written at all.
    if (captured.isEmpty()) return
    for (size in deviceSizes) {
        val forSize = captured.filter { it.first.theme == size }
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
        writeSheetExport(
            byTier,
            multiplier = if (size.widthDp > 600) 0.2 else 0.3,
            File(outputDir, "$FOUNDING_PREFIX" + "sheet-${size.sizeLabel}.png"),
        )
    }
    // Only 393dp frames at text scale 1.0 feed the lead sheet, so it compares tiers and modes at a
    // single size and scale.
    val comparison = captured.filter { it.first.theme.widthDp == 393 && it.first.scale == 1.0f }
    writeSheetExport(
        themes.flatMap { tier ->
            listOf(true, false).map { dark ->
                val title = "Founding members \u00B7 393x852 \u00B7 x1.0 \u00B7 ${tier.label} \u00B7 ${themeName(dark)}"
                // Each row picks its cells by tier and mode; a combination with no captures still
                // gets a titled row, just an empty one.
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
    MembershipPhase.entries.map { Screen.Settings2(it) }

/**
 * Perks are looked up by the monthly price in dollars, for example 1,200 cents gives 12.0.
 */
private fun buildPlan(id: String, name: String, display: String, micros: Long, cents: Long): Plan = Plan(
    plan = BillingPlan(
        id = id,
        productId = id,
        name = name,
        priceMicros = micros,
        currencyCode = "USD",
        billingPeriod = "P1M",
        pricePerMonthCents = cents,
        perks = SubscriptionCatalog.perksFor(cents / 100.0),
    ),
    displayPrice = display,
)

