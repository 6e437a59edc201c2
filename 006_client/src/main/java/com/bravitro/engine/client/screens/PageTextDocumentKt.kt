package com.bravitro.engine.client.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.bravitro.engine.api.session.AnswerMark

/** Page-text documents are not available on this target. */
public val isPageTextDocumentSurfaceAvailable: Boolean = false

/** Not supported outside the browser; always throws. */
@Composable
public fun PageTextDocument(
    markdown: String,
    modifier: Modifier,
    onOpenFile: ((String) -> Unit)?,
    marks: List<AnswerMark> = emptyList(),
    onMarkTap: (AnswerMark) -> Unit = {},
) {
    // Callers check isPageTextDocumentSurfaceAvailable first; here it is false, and calling this
    // throws IllegalStateException.
    error("No page-text documents outside the browser: MarkdownBody draws them (finishedDocumentIsPageText)")
}
