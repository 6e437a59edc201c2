package com.bravitro.engine.client.billing

import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/** The subscription feature list shown on the paywall, as [UiText] keys. */
internal val SubscriptionFeatures: ImmutableList<UiText> =
    persistentListOf(
        UiText.SUBSCRIPTION_FEATURE_CAPABILITIES,
        UiText.SUBSCRIPTION_FEATURE_BACKGROUND,
        UiText.SUBSCRIPTION_FEATURE_RESEARCH,
        UiText.SUBSCRIPTION_FEATURE_EXPORT,
    )

/** The plan display name for a product id, resolved with the default strings; null for unknown ids. */
internal fun planForProductId(productId: String): String? =
    when (productId) {
        "weekly" -> DefaultStrings.get(UiText.PLAN_WEEKLY)
        "monthly" -> DefaultStrings.get(UiText.PLAN_MONTHLY)
        "two_month" -> DefaultStrings.get(UiText.PLAN_TWO_MONTH)
        "three_month" -> DefaultStrings.get(UiText.PLAN_QUARTERLY)
        "six_month" -> DefaultStrings.get(UiText.PLAN_SIX_MONTH)
        "annual" -> DefaultStrings.get(UiText.PLAN_ANNUAL)
        "lifetime" -> DefaultStrings.get(UiText.PLAN_LIFETIME)
        else -> null
    }

/** The plan subtitle for a product id or ISO-8601 period id; null for unknown ids. */
internal fun subtitleFor(
    productId: String,
    strings: StringResolver,
): String? =
    when (productId) {
        "weekly" -> strings.get(UiText.PLAN_WEEKLY_SUBTITLE)
        "monthly" -> strings.get(UiText.PLAN_MONTHLY_SUBTITLE)
        "two_month" -> strings.get(UiText.PLAN_TWO_MONTH_SUBTITLE)
        "three_month" -> strings.get(UiText.PLAN_QUARTERLY_SUBTITLE)
        "six_month" -> strings.get(UiText.PLAN_SIX_MONTH_SUBTITLE)
        "annual" -> strings.get(UiText.PLAN_ANNUAL_SUBTITLE)
        "lifetime" -> strings.get(UiText.PLAN_LIFETIME_SUBTITLE)
        // ISO-8601 period ids.
        "P1W" -> strings.get(UiText.PLAN_WEEKLY_SUBTITLE)
        "P1M" -> strings.get(UiText.PLAN_MONTHLY_SUBTITLE)
        "P2M" -> strings.get(UiText.PLAN_TWO_MONTH_SUBTITLE)
        "P3M" -> strings.get(UiText.PLAN_QUARTERLY_SUBTITLE)
        "P6M" -> strings.get(UiText.PLAN_SIX_MONTH_SUBTITLE)
        "P1Y" -> strings.get(UiText.PLAN_ANNUAL_SUBTITLE)
        else -> null
    }

/** The billing period label for a product id or ISO-8601 period id; empty for unknown ids. */
internal fun periodFor(
    productId: String,
    strings: StringResolver,
): String =
    when (productId) {
        "weekly" -> strings.get(UiText.PLAN_PERIOD_WEEK)
        "monthly" -> strings.get(UiText.PLAN_PERIOD_MONTH)
        "two_month" -> strings.get(UiText.PLAN_PERIOD_TWO_MONTHS)
        "three_month" -> strings.get(UiText.PLAN_PERIOD_THREE_MONTHS)
        "six_month" -> strings.get(UiText.PLAN_PERIOD_SIX_MONTHS)
        "annual" -> strings.get(UiText.PLAN_PERIOD_YEAR)
        "lifetime" -> strings.get(UiText.PLAN_PERIOD_ONCE)
        // ISO-8601 period ids.
        "P1W" -> strings.get(UiText.PLAN_PERIOD_WEEK)
        "P1M" -> strings.get(UiText.PLAN_PERIOD_MONTH)
        "P2M" -> strings.get(UiText.PLAN_PERIOD_TWO_MONTHS)
        "P3M" -> strings.get(UiText.PLAN_PERIOD_THREE_MONTHS)
        "P6M" -> strings.get(UiText.PLAN_PERIOD_SIX_MONTHS)
        "P1Y" -> strings.get(UiText.PLAN_PERIOD_YEAR)
        else -> null
    } ?: ""

/** The paywall's feature list and period labels (SubscriptionPaywall reads them under this name). */
internal object BillingPeriodFormatter {
    fun features(): ImmutableList<UiText> = SubscriptionFeatures

    /** The period label for an ISO-8601 [period] id, empty for an unknown one. */
    fun format(period: String, strings: StringResolver): String = periodFor(period, strings)
}

/** [BillingPeriodFormatter.format] as a function. */
internal fun formatBillingPeriod(period: String, strings: StringResolver): String = periodFor(period, strings)
