package com.bravitro.engine.client.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import com.mikepenz.markdown.compose.MarkdownElement
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.MarkdownComponents
import com.mikepenz.markdown.compose.elements.MarkdownTable
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import com.mikepenz.markdown.model.State
import com.mikepenz.markdown.model.rememberMarkdownState

val animations: MarkdownAnimations = DefaultMarkdownAnimation { identityModifier(this) }

private const val APPEAR_DURATION_MS = 180

@Composable
internal fun rememberSteadyMarkdownState(content: String): State {
    // Looked up once per call site. A later change of content reuses this first lookup and does
    // not query the cache again.
    val cached = remember { MarkdownStateCache.getCachedState(content) }
    // Parses immediately only when nothing is cached for this content yet.
    val raw by rememberMarkdownState(
        content,
        retainState = true,
        immediate = cached == null,
    ).state.collectAsState()
    // Created once with the first cached state, so each later parse result is merged against that
    // starting point.
    val merger = remember { MarkdownStateMerger(cached) }
    val state = merger.merge(raw)
    // Runs only after a composition is applied, so the cache never holds a state from a
    // composition that was thrown away.
    SideEffect {
        MarkdownStateCache.storeState(state)
    }
    return state
}


// Fades in blocks appended after the first composition; the blocks present when this
// was first composed are shown without the fade.
@Composable
private fun AppearingBlocks(
    state: State.Success,
    components: MarkdownComponents,
    modifier: Modifier,
    fade: Boolean,
) {
    // Remembered without a key, so this count is fixed at first composition. Blocks at indices at
    // or above it fade in.
    val keepStableCount = remember { state.node.children.size }
        Column(modifier = modifier) {
            state.node.children.forEachIndexed { index, child ->
                Column(modifier = if (fade && index >= keepStableCount) Modifier.fadingIn() else Modifier) {
                    MarkdownElement(
                        node = child,
                        components = components,
                        content = state.content,
                    )
                }
            }
        }
}


// Full-width table whose header and rows are rendered with the given marking.
@Composable
private fun WrappingTable(model: MarkdownComponentModel, marking: MarkdownBlock) {
    Box(modifier = Modifier.fillMaxWidth().testTag("engine.markdown.table_grid")) {
        MarkdownTable(model.content, model.node, model.typography.table,
            headerBlock = { content, node, tableWidth, style -> WrappingTable(marking, content, node, tableWidth, style) },
            rowBlock = { content, node, tableWidth, style -> renderTableRow(marking, content, node, tableWidth, style) },
        )
    }
}


// Wrapped in `composed` so each block keeps its own fade progress.
private fun Modifier.fadingIn(): Modifier = this.composed {
    val progress = remember { Animatable(0f) }
    // The Unit key starts the fade once per block and does not restart it on recomposition.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, animationSpec = tween(APPEAR_DURATION_MS))
    }
    // Reading the value inside the layer block redraws the layer each frame without recomposing
    // the block.
    this.graphicsLayer { alpha = progress.value }
}
