package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.MarkdownParagraph
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations

/**
 * The animation hook hands the incoming modifier to identityModifier and returns its result.
 */
private val animations: MarkdownAnimations = DefaultMarkdownAnimation { identityModifier(this) }

/**
 * Renders the model as a plain paragraph from its content and node; alternateComponent below
 * renders identically.
 */
private val composableRenderer: @Composable (model: MarkdownComponentModel) -> Unit =
    { model ->
        MarkdownParagraph(model.content, model.node)
    }

private val alternateComponent: @Composable (model: MarkdownComponentModel) -> Unit =
    { model ->
        MarkdownParagraph(model.content, model.node)
    }

private val SPACING = 128.dp

private const val DIM_ALPHA = 0.28f
private const val FADE_MILLIS = 250
private const val SLIDE_MILLIS = 1_100
private const val LOOP_MILLIS = 1_200L
private const val ROTATION_DEGREES = 180
