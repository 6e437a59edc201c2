/*
 * Checks startRoute on DesktopFlavor navigation graphs: slots with unknown screen ids are skipped,
 * so the first known one decides the route. The shipped flavor and an empty graph both start at
 * SignIn, and SignIn is not persistable.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.api.client.NavGraphSlot
import com.bravitro.engine.api.client.ScreenId
import com.bravitro.engine.client.ScreenIds
import com.bravitro.engine.client.desktop.DesktopFlavor
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class StartRouteTest {
    @Test
    fun firstKnownScreenOfTheNavGraphStartsElseSignIn() {
        val shipped = DesktopFlavor.load(setting = { _, _ -> null })
        assertEquals(Routes.SignIn, startRoute(shipped))

        // flavor.own maps to no route, so Home, the next slot, is the start.
        val unknownThenHome = shipped.copy(
            navGraph = listOf(NavGraphSlot(ScreenId("flavor.own")), NavGraphSlot(ScreenIds.home)),
        )
        assertEquals(Routes.Home, startRoute(unknownThenHome))
        assertEquals(Routes.SignIn, startRoute(shipped.copy(navGraph = emptyList())))
        assertFalse(isPersistable(Routes.SignIn))
    }
}
