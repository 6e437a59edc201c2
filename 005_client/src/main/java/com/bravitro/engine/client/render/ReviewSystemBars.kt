/*
 * Draws simulated phone system bars over a piece of content. ReviewSystemBars converts the status
 * bar and home indicator heights from dp to pixels, provides them as platform window insets and
 * hands off to SystemBarsContent. SystemBarsContent lays the content out first, then puts a fixed
 * clock at the top and a rounded pill at the bottom. When both heights are zero, nothing is
 * provided or drawn and the content renders directly.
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
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalPlatformWindowInsets
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * These values are in dp and are converted with .dp where they are used. This one is the clock's
 * start padding.
 */
private const val statusTextInset = 30
/**
 * Together with the next two constants, this sets the pill at 134 by 5 dp, placed 8 dp above the
 * bottom edge.
 */
private const val indicatorWidth = 134

private const val indicatorHeight = 5
private const val indicatorBottomPadding = 8

@OptIn(InternalComposeUiApi::class)
@Composable
internal fun ReviewSystemBars(
    statusBarDp: Int,
    homeIndicatorDp: Int,
    content: @Composable () -> Unit,
) {
    // With no bars to simulate, the content is returned unwrapped, so no insets are provided to
    // it.
    if (statusBarDp == 0 && homeIndicatorDp == 0) {
        content()
        return
    }

    val density = LocalDensity.current
    // Rounded to whole pixels at the current density. For example, 24 dp at density 2.75 gives 66
    // px.
    val statusPx = with(density) { statusBarDp.dp.roundToPx() }
    val homePx = with(density) { homeIndicatorDp.dp.roundToPx() }
    // Keyed on the pixel values, so a new insets object is built only when those sizes change, not
    // on every recomposition.
    val windowInsets = remember(statusPx, homePx) {
        PhoneWindowInsets(top = statusPx, bottom = homePx)
    }

    // Makes these insets the value that descendants read from LocalPlatformWindowInsets.
    CompositionLocalProvider(LocalPlatformWindowInsets provides windowInsets) {
        SystemBarsContent(
            windowInsets = windowInsets,
            content = content,
            statusBarDp = statusBarDp,
            homeIndicatorDp = homeIndicatorDp,
        )
    }
}

@Composable
private fun SystemBarsContent(
    windowInsets: PhoneWindowInsets,
    content: @Composable () -> Unit,
    statusBarDp: Int,
    homeIndicatorDp: Int,
) {
    // The insets element is applied to the same Box that holds the content and the overlays.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(PhoneInsetsElement(windowInsets)),
    ) {
        // Drawn first, so the clock and pill that follow are stacked above it.
        content()

        // Status bar clock, inset from the leading edge.
        Text(
            text = "9:41",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = statusTextInset.dp)
                .height(statusBarDp.dp)
                .wrapContentHeight(),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )

        // Home indicator pill.
        if (homeIndicatorDp > 0) {
            // The pill is drawn only for a positive home indicator height. The clock above is
            // always drawn, sized to the status bar height.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = indicatorBottomPadding.dp)
                    .size(
                        width = indicatorWidth.dp,
                        height = indicatorHeight.dp,
                    )
                    .background(
                        color = MaterialTheme.colorScheme.onSurface,
                        shape = CircleShape,
                    ),
            )
        }
    }
}
