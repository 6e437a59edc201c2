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
)
