package com.bravitro.engine.client.nav

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.arkivanov.decompose.router.panels.ChildPanels
import com.arkivanov.decompose.router.panels.ChildPanelsMode
import com.arkivanov.decompose.router.panels.isDual

/** Minimum container width, in dp, at which [PanelsScaffold] reports dual-pane mode. */
const val DUAL_PANE_BREAKPOINT: Int = 600

/**
 * CompositionLocal carrying the "force dual-pane regardless of measured width"
 * flag.
 *
 * Consumers of [PanelsScaffold] do not need to read this themselves; it is
 * not read by the scaffold. Defaults to false, so consumers without a
 * provider get a single-pane strategy by default.
 */
val LocalIsDualPane: ProvidableCompositionLocal<Boolean> =
    staticCompositionLocalOf { false }

/**
 * "Master list + detail" panels helper. Renders [master] with a 35% pane
 * (by default) on constraints-wide containers, switching to single-pane below
 * the [DUAL_PANE_BREAKPOINT] threshold.
 *
 * The helper is a thin compositional wrapper — it *consumes*
 * `ChildPanels` rather than constructing one. The measured mode is reported
 * through [onModeChanged].
 *
 * [MT] is the master-config type; [DT] is the details-config type.
 */
@Composable
fun <MT : Any, DT : Any> PanelsScaffold(
    panels: ChildPanels<*, MT, *, DT, *, *>,
    onModeChanged: (ChildPanelsMode) -> Unit,
    details: @Composable (DT) -> Unit,
    modifier: Modifier = Modifier,
    masterWeight: Float = 0.35f,
    detailsPlaceholder: @Composable () -> Unit = {},
    master: @Composable (MT) -> Unit,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The measured mode only goes out through onModeChanged; the layout below follows
        // panels.mode, so it switches only after the caller feeds the new mode back. The
        // breakpoint is inclusive: 600dp gives DUAL, 599dp gives SINGLE.
        val mode = if (maxWidth >= DUAL_PANE_BREAKPOINT.dp) {
            ChildPanelsMode.DUAL
        } else {
            ChildPanelsMode.SINGLE
        }
        // Keyed on mode, so the callback fires once on first composition and again only when the
        // width crosses the breakpoint, not on every recomposition.
        LaunchedEffect(mode) { onModeChanged(mode) }

        val detailsChild = panels.details
        if (panels.mode.isDual) {
            // DUAL: render master/details side-by-side.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Weights must be greater than zero, so masterWeight must lie strictly between 0
                // and 1. The default 0.35 splits the row 0.35 to 0.65.
                Box(
                    modifier = Modifier.weight(masterWeight),
                    contentAlignment = Alignment.TopStart,
                ) {
                    master(panels.main.instance)
                }
                VerticalDivider()
                Box(
                    modifier = Modifier.weight(1f - masterWeight),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // With no details child, dual mode shows the placeholder, while single mode
                    // falls back to the master.
                    if (detailsChild != null) {
                        details(detailsChild.instance)
                    } else {
                        detailsPlaceholder()
                    }
                }
            }
        } else {
            // SINGLE: show details if present, otherwise the master.
            if (detailsChild != null) {
                details(detailsChild.instance)
            } else {
                master(panels.main.instance)
            }
        }
    }
}
