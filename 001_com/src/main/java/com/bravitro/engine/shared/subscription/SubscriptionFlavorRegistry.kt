/*
 * Maps a service, flavor or offering id to one of three plan configurations, scanning them in list
 * order and returning the first match, or null when none matches.
 */
package com.bravitro.engine.shared.subscription

object SubscriptionFlavorRegistry {
    fun allFlavors(): List<PlanConfig> = listOf(LifetimePlan, CoderSubscriptionCatalog, StagingSubscriptionPlans)

    fun flavorForService(serviceId: String?): PlanConfig? = allFlavors().firstOrNull {
        it.matchesServiceId(serviceId)
    }

    /**
     * Only staging ids count here, and a null id always gives false because every stagingService
     * is non-null.
     */
    fun isStagingService(serviceId: String?): Boolean = allFlavors().any { it.stagingService == serviceId }

    fun flavorForFlavorId(flavorId: String?): PlanConfig? = allFlavors().find { it.flavorId == flavorId }

    fun flavorForOffering(offeringId: String?): PlanConfig? = allFlavors().find { it.offeringId == offeringId }
}
