/*
 * Renders markdown through the multiplatform markdown renderer with fixed colours and type styles.
 * The overloads all funnel into one private four-argument composable. The two-argument entry gives
 * links no test tag and turns headingsH1Only off. The five-argument entry forwards its link tag
 * and headingsH1Only. With headingsH1Only off, HTML blocks are drawn by orderedMarkdownHtmlBlock
 * using one renderer remembered per call site. Every block runs inside the shared animations
 * provider.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import com.mikepenz.markdown.annotator.AnnotatorSettings
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.markdownComponents
import com.mikepenz.markdown.compose.elements.MarkdownText
import com.mikepenz.markdown.compose.elements.material.MarkdownBasicText
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import org.intellij.markdown.IElementType
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.findChildOfType
import org.intellij.markdown.flavours.gfm.GFMElementTypes

/**
 * One shared instance, so every block animates size changes the same way.
 */
private val animations: MarkdownAnimations = DefaultMarkdownAnimation { animateContentSize() }

/**
 * Renders [markdown] with `multiplatform-markdown-renderer`, themed through
 * `markdownColor(...)` and `markdownTypography(...)`. Link taps go to [onLink].
 */
@Composable
internal fun MarkdownBody(markdown: String, onLink: (String) -> Unit) {
    // A null link tag reaches the library, and the three-argument overload then sets
    // headingsH1Only to false.
    MarkdownBody(markdown, onLink, null)
}

@Composable
internal fun MarkdownBody(
    markdown: String,
    onLink: (String) -> Unit,
    linkTestTag: String?,
    headingsH1Only: Boolean,
    useCachedPreParsedHtml: Boolean,
) {
    MarkdownBody(markdown, onLink, linkTestTag, headingsH1Only)
}

@Composable
private fun MarkdownBody(markdown: String, onLink: (String) -> Unit, linkTestTag: String?) {
    // Callers of the shorter overloads therefore always get the ordered HTML block handling.
    MarkdownBody(markdown, onLink, linkTestTag, false)
}

@Composable
private fun MarkdownBody(
    markdown: String,
    onLink: (String) -> Unit,
    linkTestTag: String?,
    headingsH1Only: Boolean,
) {
    // When headingsH1Only is true the stock components are used, so HTML blocks get no custom
    // ordered rendering and no renderer is created.
    val components = if (headingsH1Only) {
        markdownComponents()
    } else {
        // remember keeps one renderer for this call site instead of rebuilding it on every
        // recomposition.
        val htmlRenderer = remember { createHtmlRenderer("en") }
        // Only the html slot is replaced; every other block type keeps the library's default
        // component. No cap is placed on ordered items, item images use the category image key,
        // and no per-item image renderer is supplied.
        markdownComponents(html = { model ->
            orderedMarkdownHtmlBlock(
                model = model,
                renderer = htmlRenderer,
                maxOrderedItems = null,
                imageKey = ItemsTerminology.CategoryImageKey,
                renderItemImage = null,
            )
        })
    }
    // remember keeps the same link style instance across recompositions.
    val basicLinkStyles = remember {
        TextLinkStyles(
            style = SpanStyle(
                color = LightGreen,
                textDecoration = TextDecoration.None,
            ),
        )
    }

    // Wrapping the whole document here makes every block inside animate its size changes the same
    // way.
    ProvideMarkdownAnimations(animations = animations) {
        // Colours and type styles are fixed values here, not read from MaterialTheme, so a theme
        // change does not reach markdown text. Headings step down from Headline for h1 to
        // BodyMedium for h6, and body, code, inline code, quote and paragraph all use BodyMedium.
        // Links keep the remembered green style, and taps on them go to onLink.
        Markdown(
            content = markdown,
            components = components,
            colors = markdownColor(
                text = Cream,
                codeBackground = CharcoalRaised,
                inlineCodeBackground = CharcoalRaised,
                dividerColor = SoftOutline,
            ),
            typography = markdownTypography(
                h1 = Headline,
                h2 = TitleLarge,
                h3 = TitleMedium,
                h4 = TitleSmall,
                h5 = BodyLarge,
                h6 = BodyMedium,
                text = BodyMedium,
                code = BodyMedium,
                inlineCode = BodyMedium,
                quote = BodyMedium,
                paragraph = BodyMedium,
            ),
            linkTagTestTag = linkTestTag,
            onLinkClicked = onLink,
        )
    }
}
