package com.bravitro.engine.client.render

import com.bravitro.engine.client.nav.NavDestination
import com.bravitro.engine.client.theme.ChromeStyle

/** Screen composition options. */
internal class ScreenOptions(
    val id: String,
    val style: ChromeStyle = ChromeStyle.Blurred,
    val dismissible: Boolean? = null,
    val label: String? = null,
    val route: NavDestination? = null,
    val subtitle: String? = null,
    val animated: Boolean = false,
    val modal: Boolean = false,
    /** The account's away mode the shot shows (the session top bar's and the shortcuts pane's toggle). */
    val awayMode: Boolean = false,
)
