/*
 * Defines a fixed set of screen identifiers, each built from an "engine."-prefixed string, and
 * gathers them in allScreens for code that needs to go over every screen.
 */
package com.bravitro.engine.client

import com.bravitro.engine.api.client.ScreenId

public object ScreenIds {
    public val signInScreen: ScreenId = ScreenId("engine.sign_in")
    public val homeScreen: ScreenId = ScreenId("engine.home")
    public val sessionsDetailScreen: ScreenId = ScreenId("engine.sessions_detail")
    public val plansListScreen: ScreenId = ScreenId("engine.plans_list")
    public val planDetailScreen: ScreenId = ScreenId("engine.plan_detail")
    public val hooksListScreen: ScreenId = ScreenId("engine.hooks_list")
    public val settingsScreen: ScreenId = ScreenId("engine.settings")
    public val paywallScreen: ScreenId = ScreenId("engine.paywall")
    public val offlineScreen: ScreenId = ScreenId("engine.offline")
    public val upgradeRequiredScreen: ScreenId = ScreenId("engine.upgrade_required")

    /**
     * The set is listed by hand, so a screen id declared above stays out of allScreens until it is
     * also added here.
     */
    public val allScreens: Set<ScreenId> = setOf(
        signInScreen,
        homeScreen,
        sessionsDetailScreen,
        plansListScreen,
        planDetailScreen,
        hooksListScreen,
        settingsScreen,
        paywallScreen,
        offlineScreen,
        upgradeRequiredScreen,
    )
}
