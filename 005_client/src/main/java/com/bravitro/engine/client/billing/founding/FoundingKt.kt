/*
 * Turns the founding-member programme state and a member's status into paywall text and Compose
 * UI. Two composables read a source from a composition local and load either the programme places
 * or the status into state. That state starts as null and reloads whenever the source or key
 * changes. Pure helpers group digits, label tiers and choose status lines. The paywall note,
 * member line and ladder render their output. The open and closed checks trust the open flag only
 * when countAvailable is true.
 */
package com.bravitro.engine.client.billing.founding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.api.founding.FoundingMember
import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.api.founding.FoundingTierState
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import androidx.compose.material3.TextButton
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.shared.subscription.FoundingTiers
import kotlin.math.abs

/**
 * Defaults to null when no value is provided higher in the composition; as a static local,
 * providing a different value recomposes the whole provided subtree.
 */
public val localFoundingService: ProvidableCompositionLocal<FoundingSource?> = staticCompositionLocalOf { null }

@Composable
public fun rememberFoundingPlaces(key: Any? = Unit): FoundingProgrammeState? {
    val service = LocalFoundingSource.current
    // The producer restarts when the service or key changes; the result reads null until
    // fetchPlaces returns and stays null when there is no service, so a new key forces a refetch.
    return produceState(initialValue = null as FoundingProgrammeState?, service, key) {
        value = service?.fetchPlaces()
    }.value
}

@Composable
public fun rememberFoundingStatus(key: Any? = Unit): FoundingStatusResponse? {
    val service = LocalFoundingSource.current
    // Same loading rule as the places lookup: null while loading or without a service, refetched
    // on a new service or key.
    return produceState(initialValue = null as FoundingStatusResponse?, service, key) {
        value = service?.fetchStatus()
    }.value
}

/**
 * Groups digits from the right by reversing, chunking in threes, joining and reversing back; e.g.
 * -1234567 with a "," separator gives "7654321", then "765,432,1", then "1,234,567", and finally
 * "-1,234,567".
 */
public fun formatCount(resolver: StringResolver, value: Long): String {
    val digits = abs(value).toString()
    val grouped = digits.reversed().chunked(3).joinToString(resolver.string(UiText.FOUNDING_DIGIT_GROUP)).reversed()
    return if (value < 0) "-$grouped" else grouped
}

/**
 * Widens to Long so both overloads share one grouping path.
 */
public fun formatCount(resolver: StringResolver, count: Int): String = formatCount(resolver, count.toLong())

public fun formatTierLabel(resolver: StringResolver, tier: FoundingTierState): String {
    // Tier number 1 gets its own label key; every other tier number uses the generic key, and both
    // are filled with the grouped tier size.
    val key = if (tier.tier == 1) UiText.FOUNDING_RUNG_FIRST else UiText.FOUNDING_RUNG_NEXT
    return resolver.format(key, formatCount(resolver, tier.size))
}

public fun findOpenTier(state: FoundingProgrammeState): FoundingTierState? {
    // Yields null unless a current tier number is set, the count is available and open is exactly
    // true, since a null open counts as not open.
    val currentTier = state.currentTier ?: return null
    if (!state.countAvailable || state.open != true) return null
    // Picks the first tier whose number matches the current one; with no match the result is still
    // null.
    return state.tiers.firstOrNull { it.tier == currentTier }
}

/**
 * True only when the count is known and open is explicitly false; an unknown count or a null open
 * is neither closed nor open, which buildStatusLines handles as the no-count case.
 */
public fun isClosed(state: FoundingProgrammeState): Boolean = state.countAvailable && state.open == false

/**
 * Status line for a founding member.
 */
public fun memberStatusText(resolver: StringResolver, member: FoundingMember): String {
    // A membership under review takes precedence over its standing.
    if (member.underReview) return resolver.format(UiText.FOUNDING_MEMBER_REVIEW, formatCount(resolver, member.place))
    // Checked after review, so a member who is under review and whose standing has ended still
    // gets the review text.
    if (!member.standing) return resolver.format(UiText.FOUNDING_MEMBER_ENDED, formatCount(resolver, member.place))
    // Active and inactive extra usage differ only in the text key; both pass the grouped place and
    // the raw percent.
    return if (member.extraUsageActive) {
        resolver.format(UiText.FOUNDING_MEMBER, formatCount(resolver, member.place), member.extraUsagePercent.toString())
    } else {
        resolver.format(UiText.FOUNDING_MEMBER_INACTIVE, formatCount(resolver, member.place), member.extraUsagePercent.toString())
    }
}

/**
 * Lines for the paywall note, or empty when the member status is not known: a member's standing,
 * a closed notice, or the offer of the open tier for the selected plan.
 */
public fun buildStatusLines(resolver: StringResolver, response: FoundingStatusResponse, plan: BillingPlan?): List<String> {
    // With member status unknown, nothing is shown, even when programme data is present.
    if (!response.memberKnown) return emptyList()
    val member = response.member
    // An existing member gets a single line and no programme offer.
    if (member != null) return listOf(memberStatusText(resolver, member))
    val programme = response.programme
    // The closed check comes before the open-tier lookup, so a closed programme shows only the
    // closed notice.
    if (isClosed(programme)) return listOf(resolver.string(UiText.FOUNDING_CLOSED))
    // Falls through to the no-count line when the count is unavailable, open is null, or no tier
    // matches the current tier number.
    val open = findOpenTier(programme)
        // No open tier: show the best extra-usage rate of the ladder.
        ?: return listOf(resolver.format(UiText.FOUNDING_PAYWALL_NO_COUNT, programme.tiers.maxOf { it.extraUsagePercent }.toString()))
    // The credits line appears only when a plan is given and its foundingExtraCredits entry for
    // the open tier number is positive; e.g. tier 2 with 5000 credits yields the plan name and
    // "5,000" with a comma separator, while a zero or missing entry drops the line.
    val priced = plan
        ?.let { p -> p.foundingExtraCredits[open.tier]?.takeIf { it > 0 }?.let { resolver.format(UiText.FOUNDING_PAYWALL_PLAN_CREDITS, p.name, formatCount(resolver, it)) } }
    // listOfNotNull drops the credits and places-left lines when they are null, so the offer line
    // always comes first.
    return listOfNotNull(
        resolver.format(UiText.FOUNDING_PAYWALL_OFFER, open.extraUsagePercent.toString()),
        priced,
        open.left?.let { resolver.format(UiText.FOUNDING_PLACES_LEFT, formatCount(resolver, it), formatCount(resolver, open.size)) },
    )
}

/** Inline plain-text link to [termsUrl]. */
@Composable
public fun termsLink(termsUrl: String? = "https://terms.example/founding-terms") {
    // A null URL leaves the button clickable, but the click does nothing.
    TextButton(
        onClick = { termsUrl?.let(::openExternal) },
        modifier = Modifier.testTag("engine.founding.terms"),
    ) { FoundingComposables.termsComposable(this) }
}

/**
 * Paywall note: a title, the status lines and a terms link. Renders nothing when the status is not
 * yet known or there are no lines to show.
 */
@Composable
public fun paywallNote(response: FoundingStatusResponse?, plan: BillingPlan?) {
    // Renders nothing while the status is still loading.
    if (response == null) return
    val resolver = LocalStringResolver.current
    val lines = buildStatusLines(resolver, response, plan)
    // Returns before any layout, so no title or terms link appears without at least one line.
    if (lines.isEmpty()) return
    val spacing = LocalSpacing.current
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("engine.founding.paywall-note"),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = spacing.cardHorizontal, vertical = spacing.cardVertical),
            verticalArrangement = Arrangement.spacedBy(spacing.stackGap),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(resolver.string(UiText.FOUNDING_TITLE), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
            // The first line gets the stronger colour and body style; buildStatusLines puts the
            // member, closed or offer line in that position.
            Text(lines.first(), color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            // Any remaining lines, such as plan credits or places left, use the muted, smaller
            // style.
            lines.drop(1).forEach {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            termsLink(response.programme.termsUrl)
        }
    }
}

/**
 * Member status line. Renders nothing when the status is unknown or there is no member.
 */
@Composable
public fun memberLine(response: FoundingStatusResponse?) {
    val status = response ?: return
    // Only a known member gets a line here; closed and offer texts belong to the paywall note.
    if (!status.memberKnown) return
    val member = status.member ?: return
    val resolver = LocalStringResolver.current
    // The primary colour is used only for a member in standing who is not under review, matching
    // the precedence in memberStatusText.
    Text(
        memberStatusText(resolver, member),
        modifier = Modifier.testTag("engine.founding.member-line"),
        color = if (member.standing && !member.underReview) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * The ladder of founding tiers as rounded rectangles, highlighting the current open one.
 */
@Composable
public fun ladder(state: FoundingProgrammeState?) {
    val resolver = LocalStringResolver.current
    val spacing = LocalSpacing.current
    // Until the live state loads, mirror the catalog.
    val tiers = state?.tiers
        ?: FoundingTiers.tiers.map { tier ->
            FoundingTierState(tier.number, tier.firstPlace, tier.lastPlace, tier.placeCount, tier.extraUsagePercent)
        }
    // With no state, or no open tier, currentTier is null and no rung is highlighted.
    val currentTier = state?.let { findOpenTier(it) }?.tier
    Column(
        modifier = Modifier.fillMaxWidth().testTag("engine.founding.ladder"),
        verticalArrangement = Arrangement.spacedBy(spacing.stackGap),
    ) {
        tiers.forEach { tier ->
            val isCurrent = currentTier != null && tier.tier == currentTier
            // Requires a live state with an available count and closed exactly true, so with no
            // state no rung is marked full.
            val closed = state?.countAvailable == true && tier.closed == true
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                color = if (isCurrent) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainer
                },
            ) {
                Column(modifier = Modifier.padding(horizontal = spacing.cardHorizontal, vertical = spacing.cardVertical)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(spacing.inlineGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = formatTierLabel(resolver, tier),
                            modifier = Modifier.weight(1f),
                            color = when {
                                // Current takes precedence over closed here and in every other
                                // colour choice below.
                                isCurrent -> MaterialTheme.colorScheme.onPrimaryContainer
                                closed -> MaterialTheme.colorScheme.onSurfaceVariant
                                else -> MaterialTheme.colorScheme.onSurface
                            },
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Text(
                            text = resolver.format(UiText.FOUNDING_RUNG_EXTRA, tier.extraUsagePercent.toString()),
                            color = when {
                                isCurrent -> MaterialTheme.colorScheme.onPrimaryContainer
                                closed -> MaterialTheme.colorScheme.onSurfaceVariant
                                else -> MaterialTheme.colorScheme.primary
                            },
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                    // Current rung: places left when left is known, otherwise nothing; closed
                    // rung: the full notice; any other rung gets no secondary line.
                    val secondary = when {
                        isCurrent -> tier.left?.let {
                            resolver.format(UiText.FOUNDING_PLACES_LEFT, formatCount(resolver, it), formatCount(resolver, tier.size))
                        }
                        closed -> resolver.string(UiText.FOUNDING_TIER_FULL)
                        else -> null
                    }
                    // Skips the extra text entirely rather than leaving an empty row.
                    if (secondary != null) {
                        Text(
                            text = secondary,
                            color = if (isCurrent) {
                                MaterialTheme.colorScheme.onPrimaryContainer
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
