package com.bravitro.engine.client.screens

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.ReducedMotionLocals
import com.bravitro.engine.client.theme.maxContentWidth
import kotlinx.coroutines.delay

// Part of the subscription paywall screen: the busy indicator for buttons
// and the loading placeholder for plans.

@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ButtonBusyIndicator() {
    // Small indicator in the current content color, spaced from the button label.
    LoadingIndicator(
        modifier = Modifier.size(24.dp).padding(end = 8.dp),
        color = LocalContentColor.current,
    )
}

@Composable
private fun PlansLoadingSkeleton(modifier: Modifier = Modifier) {
    val reduceMotion = ReducedMotionLocals.current
    // With reduced motion the placeholders keep a fixed alpha instead of pulsing.
    val pulseAlpha: State<Float> = if (reduceMotion) {
        // Remembered so the reduced-motion branch also yields a stable State, read the same way as
        // the animated one.
        remember { mutableStateOf(0.55f) }
    } else {
        // Alpha runs from 0.35 to 0.75 in 900 ms and back in 900 ms, a 1.8 s cycle.
        rememberInfiniteTransition(label = "plans-skeleton").animateFloat(
            initialValue = 0.35f,
            targetValue = 0.75f,
            animationSpec = infiniteRepeatable(
                animation = tween(900),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "plans-skeleton-alpha",
        )
    }
    val dimens = LocalSpacing.current
    val fillColor = MaterialTheme.colorScheme.surfaceVariant
    val shape = MaterialTheme.shapes.large
    var showSlowHint by remember { mutableStateOf(false) }
    // Show a hint once loading has taken longer than eight seconds.
    LaunchedEffect(Unit) {
        delay(8_000L)
        showSlowHint = true
    }
    Column(
        modifier = modifier.maxContentWidth(Breakpoints.WidthLarge)
            .padding(horizontal = dimens.horizontalPadding, vertical = dimens.verticalPadding),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing),
    ) {
        // Three placeholder cards, each 1/3.2 as tall as it is wide: 320 dp wide gives 100 dp
        // tall.
        repeat(3) {
            // Alpha is read inside the graphicsLayer block, so each pulse frame updates only the
            // layer instead of recomposing the Box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(3.2f)
                    .graphicsLayer { alpha = pulseAlpha.value }
                    .background(fillColor, shape),
            )
        }
        // The hint comes after the cards, so showing it never moves them.
        if (showSlowHint) {
            Text(
                text = LocalStringResolver.current.resolve(UiString.PLANS_LOADING_SLOW),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
