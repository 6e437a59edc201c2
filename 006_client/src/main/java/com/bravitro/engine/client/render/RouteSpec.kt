/*
 * Holds one route's settings as read-only values; only name must be given, and the defaults are a
 * Blurred chrome style with no animation and no modal.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.theme.ChromeStyle

internal class RouteSpec(
    val name: String,
    val chromeStyle: ChromeStyle = ChromeStyle.Blurred,
    val flag: Boolean? = null,
    val label: String? = null,
    val destination: NavDestination? = null,
    val argument: String? = null,
    val animated: Boolean = false,
    val modal: Boolean = false,
)
