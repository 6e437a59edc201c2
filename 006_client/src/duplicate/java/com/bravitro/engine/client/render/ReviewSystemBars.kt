/*
 * Wraps composable content in a full-size box that draws a status-bar clock over it and, when a
 * bottom height is given, a rounded home-indicator pill. The dp heights are converted to pixels
 * with the current density and packed into one remembered insets object. That object goes both to
 * descendants through LocalPlatformWindowInsets and to the box's modifier chain, so both places
 * see the same values.
 */
package com.bravitro.engine.client.render

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalPlatformWindowInsets
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Status-bar text inset and home-indicator pill geometry, in dp.
private const val statusBarTopPadding = 30
/**
 * The pill size is fixed and does not depend on homeIndicatorDp; only whether the pill is drawn
 * depends on that height.
 */
private const val homeIndicatorWidth = 134
private const val homeIndicatorHeight = 5
private const val homeIndicatorBottomPadding = 8

/**
 * Draws stand-in status and navigation bars over [content] at the given
 * heights, and provides matching window insets to it. With both heights zero
 * the content is shown as is.
 */
@Composable
fun ReviewSystemBars(
    statusBarDp: Int,
    homeIndicatorDp: Int,
    content: @Composable () -> Unit,
) {
    // This early return skips the provider, the box and both overlays, so the content keeps
    // whatever insets its parent already provides.
    if (statusBarDp == 0 && homeIndicatorDp == 0) {
        content()
        return
    }
    val density = LocalDensity.current
    // roundToPx rounds to whole pixels; for example, statusBarDp 24 at density 2.75 gives 66 px.
    val topPx = with(density) { statusBarDp.dp.roundToPx() }
    val bottomPx = with(density) { homeIndicatorDp.dp.roundToPx() }
    // Keyed on the rounded pixel values, so a new insets object is built only when those values
    // change; otherwise recomposition reuses the same instance.
    val insets = remember(topPx, bottomPx) { PhoneWindowInsets(topPx, bottomPx) }
    CompositionLocalProvider(LocalPlatformWindowInsets provides insets) {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(PhoneInsetsElement(insets)),
        ) {
            // The content is drawn first so that the clock and pill, as later children of the Box,
            // draw on top of it.
            content()
            // Placeholder status-bar clock.
            Text(
                text = "9:41",
                modifier =
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(start = statusBarTopPadding.dp)
                        .height(statusBarDp.dp)
                        .wrapContentHeight(),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A zero or negative bottom height skips the pill, but the clock is still composed
            // even when statusBarDp is 0 and only the bottom bar was requested.
            if (homeIndicatorDp > 0) {
                Box(
                    modifier =
                        Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = homeIndicatorBottomPadding.dp)
                            .size(homeIndicatorWidth.dp, homeIndicatorHeight.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onSurface,
                                shape = CircleShape,
                            ),
                )
            }
        }
    }
}
