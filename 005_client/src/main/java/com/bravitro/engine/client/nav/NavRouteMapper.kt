package com.bravitro.engine.client.nav

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.ScreenIds

/**
 * Whether [routes] is an ordinary destination, i.e. not a sign-in, upgrade, offline, onboarding or
 * privacy screen.
 */
fun isPersistable(routes: Routes): Boolean = when (routes) {
    is Routes.SignIn, is Routes.UpgradeRequired, is Routes.Offline,
    is Routes.Onboarding, is Routes.Privacy -> false
    else -> true
}

/** Like [isPersistable], but also excludes [Routes.Settings]. */
fun isRestorable(routes: Routes): Boolean =
    routes !is Routes.SignIn && routes !is Routes.UpgradeRequired && routes !is Routes.Offline &&
        routes !is Routes.Settings && routes !is Routes.Onboarding && routes !is Routes.Privacy

/** First route of the flavor's nav graph that maps to a known screen; [Routes.SignIn] if none does. */
private fun firstRouteOf(spec: ClientFlavorSpec): Routes =
    spec.navGraph.firstNotNullOfOrNull { routeForScreen(it.screenId) } ?: Routes.SignIn

/** Start route for [spec]; falls back to sign-in. */
fun startRoute(spec: ClientFlavorSpec): Routes = firstRouteOf(spec)

/**
 * Matching is on the raw id value, so two ScreenId instances with equal values map alike.
 */
@Suppress("CyclomaticComplexMethod")
private fun routeForScreen(id: ScreenId): Routes? = when (id.value) {
    ScreenIds.signIn.value -> Routes.SignIn
    ScreenIds.home.value -> Routes.Home
    ScreenIds.plansList.value -> Routes.ProjectsList
    ScreenIds.hooksList.value -> Routes.HooksList
    ScreenIds.offline.value -> Routes.Offline
    ScreenIds.settings.value -> Routes.Settings
    // Both paywall and upgradeRequired ids map to an UpgradeRequired with default arguments.
    ScreenIds.paywall.value -> Routes.UpgradeRequired()
    ScreenIds.upgradeRequired.value -> Routes.UpgradeRequired()
    else -> null
}
