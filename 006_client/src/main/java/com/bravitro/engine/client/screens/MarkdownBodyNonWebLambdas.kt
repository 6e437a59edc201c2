package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.material.MarkdownBasicText
import org.intellij.markdown.ast.getTextInNode

/**
 * Composable lambda holders for [MarkdownBody]'s non-web component overrides.
 */
internal object MarkdownBodyNonWebLambdas {
    // Renders the paragraph with the typography's paragraph style and a test tag.
    val paragraphContent: @Composable (MarkdownComponentModel) -> Unit = { model ->
        com.mikepenz.markdown.compose.elements.MarkdownParagraph(
            content = model.content,
            node = model.node,
            modifier = Modifier.testTag("engine.markdown.paragraph"),
            style = model.typography.paragraph,
        )
    }

    // Task-list checkbox: infers state from the node's inner text (X → ☑).
    val taskCheckboxContent: @Composable (MarkdownComponentModel) -> Unit = { model ->
        val text = model.node.getTextInNode(model.content)
        val isComplete = text.any { it == 'x' || it == 'X' }
        val box = if (isComplete) "\u2611 " else "\u2610 " // ☑ / ☐
        MarkdownBasicText(
            text = androidx.compose.ui.text.AnnotatedString(box),
            style = model.typography.bullet,
        )
    }
}
