/*
 * Shows web-source progress in Compose as a collapsed, clickable line (overlapping favicon badges
 * plus a searching or reading label) and an expanded per-site list. WebSourcesSummary holds the
 * open flag, and WebSourcesLine flips it through onToggle, which shows or hides WebSourcesList
 * beneath the line. Both views read the same WebSourcesProgress. The line uses reading and count
 * for its label and the first icon-bearing sites for its stack, while the list takes the first
 * MAX_SITES sites whether or not they have an icon. When LocalReduceMotion is set, the badge
 * pop-in and the text sweep are skipped.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.bravitro.engine.api.common.HostNames
import com.bravitro.engine.api.sse.WebSite
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.client.formatString
import com.bravitro.engine.client.theme.LocalReduceMotion
import com.bravitro.engine.client.strings.UiText
import kotlin.math.max

// ── collapsed line ─────────────────────────────────────────────────────

/**
 * The collapsed web-sources line: site-icon stack plus the reading/searching label.
 * Clicking it calls [onToggle]. Reduced motion shows static icons and static text.
 */
@Composable
fun WebSourcesLine(
    progress: WebSourcesProgress,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The reading flag picks the template, and count is its one format argument, so the same count
    // is shown in both phases.
    val label = formatString(
        if (progress.reading) UiText.WEB_SOURCES_READING else UiText.WEB_SOURCES_SEARCHING,
        progress.count,
    )
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .clickable(role = Role.Button, onClick = onToggle)
            .testTag("engine.session_detail.web_sources")
            .padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SiteIconStack(progress.sites)
        SweepText(label)
    }
}

/** Overlapping circular favicon badges, keyed by host. */
@Composable
fun SiteIconStack(sites: List<WebSite>) {
    // Only sites with an icon are stacked, at most MAX_ICON_STACK. With none, a single null
    // placeholder keeps the stack non-empty, so shown.size - 1 is never negative. For example, six
    // sites with five icons gives four badges and a width of 22 + 14 × 3 = 64dp.
    val shown = sites.filter { it.icon != null }.take(MAX_ICON_STACK).ifEmpty { listOf<WebSite?>(null) }
    val reduce = LocalReduceMotion.current
    val fillColor = MaterialTheme.colorScheme.surface
    Box(
        modifier = Modifier.width(ICON_SIZE + ICON_STEP * (shown.size - 1)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each badge is keyed by host, so its Animatable and effect survive while that host stays
        // shown. A host new to the stack gets fresh state and pops in on its own.
        shown.forEachIndexed { index, site ->
            key(site?.host) {
                // Reduce is read only when the Animatable is first created. A later change to
                // reduced motion does not reset a badge that already exists.
                val pulseScale = remember {
                    androidx.compose.animation.core.Animatable(if (reduce) 1f else INITIAL_SCALE)
                }
                // The Unit key runs this once per keyed badge, so the spring plays on entry only.
                // Under reduced motion the value already starts at 1.
                LaunchedEffect(Unit) {
                    if (!reduce) {
                        pulseScale.animateTo(1f, animationSpec = spring())
                    }
                }
                Box(
                    modifier = Modifier
                        .offset(x = ICON_STEP * index, y = 0.dp)
                        .zIndex((shown.size - index).toFloat()) // 0 on top
                        .graphicsLayer {
                            // Scale and alpha share one value, so a badge grows from INITIAL_SCALE
                            // and fades in from the same fraction at the same time.
                            scaleX = pulseScale.value
                            scaleY = pulseScale.value
                            alpha = pulseScale.value
                        }
                        .size(ICON_SIZE)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                        .border(BORDER_WIDTH, fillColor, CircleShape)
                        .padding(PADDING),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The placeholder entry passes a null icon here, so SiteIcon must accept null.
                    SiteIcon(site?.icon)
                }
            }
        }
    }
}

/** The sweep: a faded band passes across the text every 1.6s, looping. */
@Composable
private fun SweepText(text: String) {
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    val style = MaterialTheme.typography.bodyLarge
    val reduce = LocalReduceMotion.current
    // Under reduced motion no infinite transition is created, and the text is drawn without a
    // mask.
    if (reduce) {
        Text(text = text, color = color, style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
        return
    }
    val phase = rememberInfiniteTransition(label = "web-sources-sweep")
    val sweep = phase.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(SWEEP_DURATION_MS, easing = LinearEasing)),
        label = "sweep",
    )
    // Offscreen compositing makes DstIn blend only against this text's own layer. Without it, the
    // mask would also cut into whatever is drawn behind the text.
    Text(
        text = text,
        color = color,
        style = style,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithContent {
                drawContent()
                val width = size.width
                // Band sweeps from off-left to off-right across the text's own bounds (clipped
                // by DstIn to where the glyphs are), over successive loop phases.
                val band = max(width * SWEEP_BAND, 1f)
                // Center runs from -band to width + band, so the band enters and leaves fully
                // outside the text. For example, at width 200 the band is 70, and at sweep 0.5 the
                // center is 100 with the gradient spanning 30 to 170.
                val center = -band + (width + 2 * band) * sweep.value
                // DstIn keeps the drawn text scaled by the brush alpha. Opaque black ends leave
                // the glyphs unchanged, and the middle stop dims them to HIGHLIGHT_ALPHA. Past
                // start and end, the default clamp tiling repeats the opaque end colors, so the
                // rest of the text stays fully visible.
                drawRect(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color.Black,
                            Color.Black.copy(alpha = HIGHLIGHT_ALPHA),
                            Color.Black,
                        ),
                        start = Offset(center - band, 0f),
                        end = Offset(center + band, 0f),
                    ),
                    blendMode = BlendMode.DstIn,
                )
            },
    )
}

// ── expanded list ──────────────────────────────────────────────────────

/**
 * The expanded site list: a favicon and the display hostname per site, at most
 * [MAX_SITES] rows.
 */
@Composable
fun WebSourcesList(
    progress: WebSourcesProgress,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.padding(start = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Unlike the stack, this includes sites without an icon, which pass null to SiteIcon.
        // Sites past MAX_SITES are dropped silently.
        progress.sites.take(MAX_SITES).forEach { site ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(modifier = Modifier.size(DOT_SIZE), contentAlignment = Alignment.TopStart) {
                    SiteIcon(site.icon)
                }
                // The host is shown through HostNames.displayName rather than raw.
                Text(
                    text = HostNames.displayName(site.host),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Stack limit for the collapsed line. WebSourcesList uses MAX_SITES instead.
 */
private const val MAX_ICON_STACK = 4
private const val MAX_SITES = 12
private val ICON_SIZE = 22.dp
/**
 * ICON_STEP is smaller than ICON_SIZE, so adjacent badges overlap by 8dp.
 */
private val ICON_STEP = 14.dp
private val BORDER_WIDTH = 1.5.dp
private val PADDING = 3.dp
private val DOT_SIZE = 16.dp
/**
 * Starting scale and alpha of a badge's pop-in before the spring brings it to 1.
 */
private const val INITIAL_SCALE = 0.6f
private const val SWEEP_DURATION_MS = 1600
/**
 * Half-width of the sweep band as a fraction of the text width, floored at 1px in SweepText.
 */
private const val SWEEP_BAND = 0.35f
private const val HIGHLIGHT_ALPHA = 0.3f

/** The sources a run read, as their line; clicking it opens or closes their list. */
@Composable
fun WebSourcesSummary(progress: WebSourcesProgress, modifier: Modifier = Modifier) {
    // Plain remember, so the list starts closed each time this summary enters composition.
    val open = remember { mutableStateOf(false) }
    Column(modifier) {
        // Toggling only flips this local flag. The progress passed to both views is unchanged.
        WebSourcesLine(progress, onToggle = { open.value = !open.value })
        if (open.value) WebSourcesList(progress)
    }
}
