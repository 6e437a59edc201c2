/*
 * Names the engine's fixed screens as ScreenId values with the "engine." prefix and gathers all
 * ten into allScreens, which has to be extended by hand when a screen is added.
 */
package com.bravitro.engine.client

import com.bravitro.engine.api.client.ScreenId

/** Well-known screen IDs defined by the engine. */
object ScreenIds {
    val signIn = ScreenId("engine.sign_in")
    val home = ScreenId("engine.home")
    val sessionsDetail = ScreenId("engine.sessions_detail")
    val plansList = ScreenId("engine.plans_list")
    val planDetail = ScreenId("engine.plan_detail")
    val hooksList = ScreenId("engine.hooks_list")
    val settings = ScreenId("engine.settings")
    val paywall = ScreenId("engine.paywall")
    val offline = ScreenId("engine.offline")
    val upgradeRequired = ScreenId("engine.upgrade_required")

    /**
     * Each id above appears here once; an id left out of this set is still usable but is not in
     * allScreens.
     */
    val allScreens: Set<ScreenId> = setOf(
        signIn, home, sessionsDetail, plansList, planDetail,
        hooksList, settings, paywall, offline, upgradeRequired,
    )
}
