package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import com.bravitro.engine.api.session.AnswerMark
import com.mikepenz.markdown.annotator.AnnotatorSettings
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.components.MarkdownComponents
import com.mikepenz.markdown.model.DefaultMarkdownAnimation
import com.mikepenz.markdown.model.MarkdownAnimations
import com.mikepenz.markdown.model.State
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

private const val ROTATION_DEGREES = 180
private const val SLIDE_MILLIS = 1100
private const val FADE_MILLIS = 250
private const val DIM_ALPHA = 0.28f
private const val LOOP_MILLIS = 1200L

private val animations: MarkdownAnimations = DefaultMarkdownAnimation(::identityModifier)
private val alternateComponent: @Composable (MarkdownComponentModel) -> Unit = { }
private val composableRenderer: @Composable (MarkdownComponentModel) -> Unit = { }

@Composable
private fun drawParagraph(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.paragraph, null, context, false, true, )
}

@Composable
private fun drawHeading1(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h1, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading2(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h2, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading3(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h3, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading4(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h4, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading5(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h5, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawHeading6(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h6, MarkdownTokenTypes.ATX_CONTENT, context, true, )
}

@Composable
private fun drawSetextHeading1(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	// Setext headings exist only at levels 1 and 2 in Markdown syntax, so they need SETEXT_CONTENT
	// variants only for h1 and h2.
	MarkedMarkdownText(model, model.typography.h1, MarkdownTokenTypes.SETEXT_CONTENT, context, true, )
}

@Composable
private fun drawSetextHeading2(context: MarkdownRenderContext, model: MarkdownComponentModel)
{
	MarkedMarkdownText(model, model.typography.h2, MarkdownTokenTypes.SETEXT_CONTENT, context, true, )
}

private fun removeUnderline(style: SpanStyle?): SpanStyle?
{
	// A null style stays null rather than becoming an empty style, and only the decoration changes
	// while the other fields are kept.
	return style?.copy(textDecoration = TextDecoration.None)
}

/**
 * All four link states are mapped so the underline does not come back on focus, hover or press.
 */
private fun TextLinkStyles.mapLinkStyles(): TextLinkStyles = TextLinkStyles(removeUnderline(style), removeUnderline(focusedStyle), removeUnderline(hoveredStyle), removeUnderline(pressedStyle))

private fun withFontFamily(family: FontFamily, style: TextStyle): TextStyle
{
	return style.copy(fontFamily = family)
}

@Composable
private fun drawBlocks(
	animated: Boolean,
	finished: Boolean,
	success: State.Success,
	components: MarkdownComponents,
	modifier: Modifier,
)
{
	// Blocks animate only while animation is requested and the content is not finished; once
	// finished they are drawn without it.
	AppearingBlocks(success, components, modifier, animated && !finished, )
}

private fun readAnswerMark(state: MutableState<AnswerMark>): AnswerMark
{
	return state.value
}

private fun updateAnswerMark(state: MutableState<AnswerMark>, mark: AnswerMark)
{
	state.value = mark
}

// Annotates each table cell of the row and trims surrounding whitespace.
private fun annotateTableCells(s: String, settings: AnnotatorSettings, node: ASTNode): List<AnnotatedString>
{
	// Only CELL children are taken, so separator tokens between cells are skipped and the result
	// has one entry per cell of the row.
	val cells = node.children.filter { it.type == GFMTokenTypes.CELL }
	return cells.map { cell ->
		buildAnnotatedString { buildMarkdownAnnotatedString(s, cell, settings) }
			.let { text ->
				val first = text.text.indexOfFirst { !it.isWhitespace() }
				// A cell made only of whitespace becomes an empty string, and indexOfLast is then
				// never called. Otherwise subSequence keeps the span annotations inside the kept
				// range; for "  ab " first is 2, the last non-blank index is 3, and the result is
				// subSequence(2, 4), which is "ab".
				if (first < 0) AnnotatedString("") else text.subSequence(first, text.text.indexOfLast { !it.isWhitespace() } + 1)
			}
	}
}

private fun readLayoutResult(state: MutableState<TextLayoutResult?>): TextLayoutResult?
{
	return state.value
}

private fun writeLayoutResult(state: MutableState<TextLayoutResult?>, result: TextLayoutResult?)
{
	state.value = result
}

private fun readMarkdownState(state: androidx.compose.runtime.State<State>): State
{
	return state.value
}

private fun readMarkCallback(state: androidx.compose.runtime.State<((AnswerMark) -> Unit)?>): ((AnswerMark) -> Unit)?
{
	return state.value
}

private fun writeAnswerMark(state: MutableState<AnswerMark>, mark: AnswerMark)
{
	updateAnswerMark(state, mark)
}

private fun writeList(state: MutableState<List<AnnotatedString?>?>, list: List<AnnotatedString?>)
{
	state.value = list
}
