/*
 * Builds a review grid of founding-member screens, captures them and assembles the captures into
 * contact sheets. buildEntries crosses every device, text scale, theme and direction with each
 * paywall and settings destination. buildContent turns one entry into composable content, with a
 * founding status response provided to it. drawNote overlays the caption text during capture.
 * exportSheets then takes the resulting entry and image pairs and writes one sheet per device plus
 * a lead sheet, so it can only run after the entries have been rendered to files.
 */
package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.founding.FoundingMember
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.billing.founding.FoundingStatusProvider
import com.bravitro.engine.client.billing.purchase.PricedPlan
import com.bravitro.engine.client.billing.purchase.PurchaseOffer
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.render.ScreenDestination.PaywallDestination
import com.bravitro.engine.client.render.ScreenDestination.SettingsDestination
import com.bravitro.engine.client.render.component.ComponentFactory
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.screens.renderPurchaseScreen
import com.bravitro.engine.client.screens.settings.SettingsSections
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.shared.subscription.SubscriptionPlans
import java.io.File
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineScope

/** Filename prefix of the rendered sheets. */
const val FILE_PREFIX: String = "founding-"

/** Grandfathering timestamp of the sample member. */
private const val CUTOFF_MILLIS = 1_763_000_000_000L

/** A stand-in plan for the paywall's plan list. */
private fun plan(id: String, name: String, display: String, micros: Long, words: Long): PricedPlan {
    // The id is used as both plan id and product id, so PLANS.defaultProductId can match it.
    // Features scale with the allowance: 500 words gives featuresFor(5.0) and 1_200 gives
    // featuresFor(12.0). Every plan is priced in USD with the ISO 8601 one-month period "P1M".
    return PricedPlan(
        plan = BillingPlan(
            id = id,
            productId = id,
            displayName = name,
            priceMicros = micros,
            priceCurrencyCode = "USD",
            storeBillingPeriod = "P1M",
            wordAllowance = words,
            features = SubscriptionPlans.featuresFor(words / 100.0),
        ),
        displayPrice = display,
    )
}

/**
 * "plus" matches the second plan's product id and is passed as the builder's initial product when
 * the paywall is built.
 */
private val PLANS = PurchaseOffer(
    plans = persistentListOf(
        plan("starter", "Starter", "\$9.99", 9_990_000L, 500L),
        plan("plus", "Plus", "\$19.99", 19_990_000L, 1_200L),
        plan("pro", "Pro", "\$49.99", 49_990_000L, 3_500L),
    ),
    defaultProductId = "plus",
)

/** A sample grandfathered founding member (#412). */
private fun member(lifetime: Boolean = false, lapsed: Boolean = true) = FoundingMember(
    number = 412,
    totalMembers = 2,
    pricePence = 25,
    bonusWords = !lifetime,
    orbsUnlocked = lifetime,
    foundingDormant = lapsed && !lifetime,
    grandfatheredAtMillis = CUTOFF_MILLIS,
)

/**
 * Paywall destinations, one per FoundingCountState, come first, then settings destinations, one
 * per FoundingMemberKind. This order is kept in every cell group of the grid and on the sheets.
 */
private val ITEMS: List<ScreenDestination> =
    FoundingCountState.entries.map { PaywallDestination(it) } +
    FoundingMemberKind.entries.map { SettingsDestination(it) }

/** The cross-product grid: device x text scale x theme x direction x source. */
fun buildEntries(): List<FoundingCardState> = buildList {
    // The nesting fixes the entry order: device outermost, then scale, then theme (dark before
    // light), then direction, with ITEMS innermost. With 2 devices, 2 directions and 5 items, that
    // is 2×2×2×2×5 = 80 entries.
    for (palette in OnboardingReview.devices) {
        for (scale in listOf(1f, 1.5f)) {
            for (dark in listOf(true, false)) {
                for (direction in OnboardingReview.deviceTypes) {
                    // mapTo appends straight into the buildList receiver, so no intermediate list
                    // is made.
                    ITEMS.mapTo(this) { source ->
                        FoundingCardState(source, palette, scale, direction, dark)
                    }
                }
            }
        }
    }
}

/** One settle around the note, in every presentation. */
fun drawNote(entry: FoundingCardState, renderer: CaptureRenderer) {
    renderer.pause(frames = 30)
    // The paywall note sits lower, at 0.45 of the height, and the settings member line at 0.40.
    when (entry.source) {
        is PaywallDestination -> renderer.drawText(
            resId = "engine.founding.paywall-note",
            topInset = 0.45f,
        )
        is SettingsDestination -> renderer.drawText(
            resId = "engine.founding.member-line",
            topInset = 0.40f,
        )
    }
    renderer.pause(frames = 30)
}

/** Composable content for one entry, with its own FoundingStatusSource provided. */
fun buildContent(
    entry: FoundingCardState,
    strings: StringResolver,
    scope: CoroutineScope,
): @Composable () -> Unit {
    // Paywall entries carry only the count's programme state and no member. Settings entries
    // always use the Open state with the kind's member sample.
    val response = when (val source = entry.source) {
        is PaywallDestination -> FoundingStatusResponse(programmeState = source.count.programmeState)
        is SettingsDestination -> FoundingStatusResponse(
            // Settings renders use the open programme state plus a member sample.
            programmeState = FoundingCountState.Open.programmeState,
            member = source.state.member,
        )
    }
    // The same response feeds both the composition local and, on the paywall path, the explicit
    // foundingStatusResponse argument, so the two cannot disagree.
    val entryScope = FoundingStatusSource(response)
    val screen: @Composable () -> Unit = when (entry.source) {
        is PaywallDestination -> {
            // The builder is created once per entry outside the lambda, so recomposition reuses it
            // rather than resetting the selection.
            val builder = PurchaseRequest.Builder(PLANS, initialProductId = PLANS.defaultProductId)
            ({
                renderPurchaseScreen(
                    request = builder,
                    method = PurchaseController,
                    inline = true,
                    onDismiss = null,
                    onPurchased = null,
                    footer = {},
                    foundingStatusResponse = response,
                )
            })
        }
        is SettingsDestination -> {
            // The view model is created eagerly on the given scope, with the reader account's
            // usage replaced by the shared usage sample.
            val viewModel = ComponentFactory.createScreen(
                strings = strings,
                scope = scope,
                account = ComponentFactory.readerAccount.copy(usage = LargeTextReviewRenderer.usageSample),
            )
            ({
                // remember keeps one no-op callback instance across recompositions.
                val onText = remember { { _: String -> } }
                SettingsSections.renderSettingsSections(
                    viewModel = viewModel,
                    device = onText,
                    flags = ComponentFactory.flagsEnabled,
                    isPreview = true,
                )
            })
        }
    }
    // Each entry's content is wrapped so that FoundingStatusProvider.localStatus resolves to this
    // entry's own source.
    return {
        CompositionLocalProvider(FoundingStatusProvider.localStatus provides entryScope) {
            screen()
        }
    }
}

/** Renders one contact sheet per device plus a lead sheet. */
fun exportSheets(
    pages: List<Pair<FoundingCardState, File>>,
    tempDir: File,
) {
    // An empty list writes nothing, not even the lead sheet.
    if (pages.isEmpty()) return
    // One sheet per device, one table per text scale, theme and direction.
    for (palette in OnboardingReview.devices) {
        // Pages for this device are grouped by scale, theme and direction. groupBy keeps the
        // first-seen key order, so tables follow the order of pages, and each cell pairs an image
        // path with the destination key.
        val sheets = pages.filter { (entry, _) -> entry.palette == palette }
            .groupBy { (entry, _) -> Triple(entry.scale, entry.dark, entry.direction) }
            .map { (key, cells) ->
                val (scale, dark, direction) = key
                ScreenshotTable(
                    "Founding members \u00b7 ${palette.label} \u00b7 text x$scale \u00b7 ${direction.tag} \u00b7 ${themeName(dark)}",
                    cells.map { (entry, path) -> path to entry.source.key },
                )
            }
        // Devices wider than 600 are shrunk to 0.20 and others to 0.30, so a 393-wide device
        // renders at 0.30 into "founding-sheet-<label>.png".
        OnboardingReview.renderSheet(
            sheets = sheets,
            scaleFor = if (palette.width > 600) 0.20 else 0.30,
            outFile = File(tempDir, "${FILE_PREFIX}sheet-${palette.label}.png"),
        )
    }
    // The lead sheet: the 393-wide device at text scale 1.0 only.
    OnboardingReview.renderSheet(
        sheets = OnboardingReview.deviceTypes.flatMap { direction ->
            listOf(true, false).map { dark ->
                val cells = pages.filter { (entry, _) ->
                    entry.palette.width == 393 && entry.scale == 1.0f &&
                        entry.direction == direction && entry.dark == dark
                }
                // Lead tables run direction first, then dark before light, and keep only width 393
                // at scale 1.0. A table is still emitted even when no page matches.
                ScreenshotTable(
                    "Founding members \u00b7 393x852 \u00b7 x1.0 \u00b7 ${direction.tag} \u00b7 ${themeName(dark)}",
                    cells.map { (entry, path) -> path to entry.source.key },
                )
            }
        },
        scaleFor = 0.40,
        outFile = File(tempDir, "${FILE_PREFIX}lead.png"),
    )
}

/**
 * Gives the theme word used in both the device and lead table titles.
 */
private fun themeName(dark: Boolean): String = if (dark) "dark" else "light"
