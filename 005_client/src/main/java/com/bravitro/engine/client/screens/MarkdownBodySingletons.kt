package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.MarkdownParagraph
import com.mikepenz.markdown.compose.elements.material.MarkdownBasicText
import org.intellij.markdown.ast.getTextInNode

/**
 * Cached lambda instances used by [MarkdownBody].
 */
internal object MarkdownBodySingletons {
    /**
     * Renders a paragraph with the model's paragraph typography and the
     * `engine.markdown.paragraph` test tag.
     */
    val paragraphBody: @Composable (MarkdownComponentModel) -> Unit =
        { model ->
            MarkdownParagraph(
                content = model.content,
                node = model.node,
                modifier = Modifier.testTag("engine.markdown.paragraph"),
                style = model.typography.paragraph,
            )
        }

    /**
     * Bullet renderer that shows ☑ when the node's text contains an `x` or `X`
     * and ☐ otherwise.
     */
    val checkboxBullet: @Composable (MarkdownComponentModel) -> Unit =
        { model ->
            val text = model.node.getTextInNode(model.content)
            val isChecked = text.any { it == 'x' || it == 'X' }
            MarkdownBasicText(
                text = androidx.compose.ui.text.AnnotatedString(if (isChecked) "☑ " else "☐ "),
                style = model.typography.bullet,
            )
        }
}
