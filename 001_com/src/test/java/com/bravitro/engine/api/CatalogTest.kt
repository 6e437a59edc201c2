/*
 * Unit tests that pin the lookups and arithmetic of the error, model, pricing, founding-tier and
 * plan-limit catalogues to fixed inputs and outputs. Each test calls the catalogue objects
 * directly, with no shared state or setup, so the tests run in any order. A changed constant or
 * rounding rule in those catalogues shows up here as a changed expected value.
 */
package com.bravitro.engine.api

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.FailureKind2
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workspace.PlanLimits
import com.bravitro.engine.shared.subscription.CoderSubscriptionCatalog
import com.bravitro.engine.shared.subscription.EffortPolicy
import com.bravitro.engine.shared.subscription.FoundingTiers
import com.bravitro.engine.shared.subscription.LifetimePlan
import com.bravitro.engine.shared.subscription.PlanConfig
import com.bravitro.engine.shared.subscription.PricingMath
import com.bravitro.engine.shared.subscription.StagingSubscriptionPlans
import com.bravitro.engine.shared.subscription.SubscriptionFlavorRegistry
import com.bravitro.engine.shared.subscription.SubscriptionStatusCodes
import com.bravitro.engine.api.workflow.BillingAction
import com.bravitro.order66k.api.models.ActionConfigs
import com.bravitro.order66k.api.models.InterviewAction
import com.bravitro.order66k.api.models.ModelFeature
import com.bravitro.order66k.api.models.ModelRegistry
import com.bravitro.order66k.api.models.ResponseMode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CatalogTest {
    @Test
    fun errorCodeLookups() {
        // Round trip over every entry: each code string must look up its own constant, so two
        // entries sharing one code string would fail here.
        ErrorCode.entries.forEach { assertEquals(it, ErrorCode.findByCode(it.code)) }
        assertNull(ErrorCode.findByCode("ERR_NOPE"))
        assertEquals(ErrorCode.ERR_QUOTA_EXHAUSTED, ErrorCode.findByRpcCode(-32005))
        // Only rpcCode is compared, so this still passes when several entries share one rpc code
        // and the lookup returns another of them.
        ErrorCode.entries.forEach { assertEquals(it.rpcCode, ErrorCode.findByRpcCode(it.rpcCode)!!.rpcCode) }
        // An unknown code string falls back to the rpc code, and -32603 resolves to ERR_INTERNAL.
        assertEquals(ErrorCode.ERR_INTERNAL, ErrorCode.findByCodeOrRpcCode("ERR_NOPE", -32603))
        assertEquals(ErrorCode.ERR_QUOTA_EXHAUSTED, ErrorCode.findByHttpStatus(429))
        assertNull(ErrorCode.findByHttpStatus(500))
        assertEquals(FailureKind2.PAYMENT, ErrorCode.ERR_QUOTA_EXHAUSTED.category)
        assertEquals(FailureKind2.FORBIDDEN, ErrorCode.ERR_ACCOUNT_HELD.category)
        assertTrue("24 hours" in ErrorCode.ERR_ACCOUNT_HELD.clientMessage)
    }

    @Test
    fun modelRegistryAndActionConfigs() {
        assertEquals(ModelRegistry.DEFAULT_MODEL_ID, ModelRegistry.resolveModel(null).id)
        assertEquals(ModelRegistry.DEFAULT_MODEL_ID, ModelRegistry.resolveModel("no-such-model").id)
        // Fuzzy lookup is expected to ignore surrounding spaces and case, but supportsCapability
        // takes no such shortcut: the bare "minimax" id has no feature.
        assertEquals("MiniMaxAI/MiniMax-M3", ModelRegistry.findModelFuzzy("  minimax-m3 ")?.id)
        assertTrue(ModelRegistry.supportsCapability("MiniMaxAI/MiniMax-M3", ModelFeature.VERBOSITY))
        assertFalse(ModelRegistry.supportsCapability("minimax", ModelFeature.VERBOSITY))
        val cost = ModelRegistry.estimateCost(ModelRegistry.DEFAULT_MODEL_ID, 1_000, 2_000)
        // The cost of 1,000 input and 2,000 output tokens on the default model, checked within
        // 1e-12.
        assertEquals(0.00774, cost.totalCost, 1e-12)
        assertEquals(8192, ActionConfigs.getTokens(InterviewAction.SOLVE, ResponseMode.DEEP))
        assertEquals(4096, ActionConfigs.getThinkingBudget(InterviewAction.SOLVE, ResponseMode.DEEP))
        assertNull(ActionConfigs.getThinkingBudget(InterviewAction.SOLVE, ResponseMode.INSTANT))
        assertEquals("high", ActionConfigs.getReasoningEffort(InterviewAction.SOLVE, ResponseMode.DEEP))
        assertEquals(0.1, ActionConfigs.getWeight(InterviewAction.DEBUG, ResponseMode.DEEP))
        assertEquals(0.2, ActionConfigs.getWeight(InterviewAction.SOLVE, ResponseMode.INSTANT))
    }

    @Test
    fun pricingAndPlanCatalogues() {
        // prorate(15, 30, 20) is 15/30 of 20 = 10. By the same ratio 40/30 of 20 would be 26.67,
        // but 20 is expected. A zero second argument yields 0 rather than dividing by zero.
        assertEquals(10.0, PricingMath.prorate(15.0, 30.0, 20.0))
        assertEquals(20.0, PricingMath.prorate(40.0, 30.0, 20.0))
        assertEquals(0.0, PricingMath.prorate(5.0, 0.0, 20.0))
        assertFalse(PricingMath.meetsMinimum(4.99))
        val plate = PlanConfig.createPlate("p", "P", 20.0)
        assertEquals(5.80, LifetimePlan.netPriceFor(plate))
        // 0.125 is 12.5 cents and is expected to become 12, not 13.
        assertEquals(12L, PlanConfig.toCents(0.125))
        assertEquals("app_writer_pro_monthly_2026", LifetimePlan.resolveAlias("kvinta_pro_monthly:base"))
        assertTrue(LifetimePlan.isTopUp("kvinta_topup_10"))
        assertEquals(50.0, StagingSubscriptionPlans.priceOf("o66k_plus_monthly"))
        assertNull(CoderSubscriptionCatalog.findPlan("unknown"))
        assertEquals("app_coder_pro_monthly_2026", CoderSubscriptionCatalog.promotionalPlan.id)
        assertEquals(CoderSubscriptionCatalog, SubscriptionFlavorRegistry.flavorForService("sharpshooter-daemon-staging"))
        assertTrue(SubscriptionFlavorRegistry.isStagingService("order66k-staging"))
        // parse must return the constant for this code, and its .code is the string that
        // actionsFor takes, as the next line passes directly.
        assertEquals(BillingAction.WAIT_FOR_RENEWAL, BillingAction.actionsFor(SubscriptionStatusCodes.parse("ERR_SUBSCRIPTION_INACTIVE")?.code).first())
        assertEquals(BillingAction.TOP_UP_CREDIT, BillingAction.actionsFor("ERR_PAYMENT_REQUIRED").first())
    }

    @Test
    fun foundingTiersPlaceMembers() {
        // The four tiers cover places 1 to 50,000 with no gap or overlap.
        assertEquals(listOf(1..100, 101..1000, 1001..10000, 10001..50000), FoundingTiers.tiers.map { it.firstPlace..it.lastPlace })
        assertEquals(2, FoundingTiers.tierForPlace(101)?.number)
        // Place 50,001 lies past the last tier, so it gets no tier and placeMember below reports
        // Closed.
        assertNull(FoundingTiers.tierForPlace(50_001))
        assertEquals(5.0, FoundingTiers.extraUsageAmount(20.0, FoundingTiers.tiers[1]))
        assertEquals(mapOf(1 to 1000L, 2 to 500L, 3 to 200L, 4 to 100L), FoundingTiers.plansByTier(20.0))
        val now = 1_000_000L
        // The lambda's result decides the second field: a time 1,000 before now gives 1, and null
        // gives null.
        assertEquals(FoundingTiers.PlacementResult.Placed(101, 1), FoundingTiers.placeMember(101, now) { now - 1_000 })
        assertEquals(FoundingTiers.PlacementResult.Placed(101, null), FoundingTiers.placeMember(101, now) { null })
        assertEquals(FoundingTiers.PlacementResult.Closed, FoundingTiers.placeMember(50_001, now) { now - 700_000 })
    }

    @Test
    fun planLimitBands() {
        assertEquals("free", PlanLimits.bandFor(null).name)
        assertEquals("starter", PlanLimits.bandFor(20.0).name)
        assertEquals("pro", PlanLimits.bandFor(100.0).name)
        assertEquals("100 MB", PlanLimits.proBand.perFileLabel)
        // sortedBy is stable, so the list equals its sorted copy only when free, starter, plus and
        // pro already stand in non-decreasing perFileBytes order.
        assertEquals(listOf(PlanLimits.freeBand, PlanLimits.starterBand, PlanLimits.plusBand, PlanLimits.proBand),
            listOf(PlanLimits.freeBand, PlanLimits.starterBand, PlanLimits.plusBand, PlanLimits.proBand).sortedBy { it.perFileBytes })
        assertEquals(EffortLevel.BALANCED, EffortPolicy.effortForBand(PlanLimits.freeBand))
        // The plus band is expected to have no effort level.
        assertNull(EffortPolicy.effortForBand(PlanLimits.plusBand))
    }
}
