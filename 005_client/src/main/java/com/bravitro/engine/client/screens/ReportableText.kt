/*
 * Shows a piece of engine content as selectable text with a row of actions beneath it.
 * ReportableTextSpec holds the text, the test tags for the text and its copy button, and the
 * report target. ReportableText reads the clipboard, a coroutine scope and the report action from
 * the composition. Copy launches ClipboardCopy on that scope, and the report button appears only
 * when reportCardAction returns an action.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.launch

/** Engine content shown by [ReportableText]: its text, tags, and what a report of it names. */
class ReportableTextSpec(
    val text: String,
    val testTag: String,
    val copyTestTag: String,
    val kind: ContentReportTargetKind,
    val targetId: String?,
    val monospace: Boolean = false,
)

/** The spec's text, selectable, with a copy action and, inside a [ContentReportHost], a report action. */
@Composable
fun ReportableText(spec: ReportableTextSpec) {
    val clipboard = LocalClipboard.current
    /**
     * The scope belongs to this composable, so a copy still in progress is cancelled when the text
     * leaves the composition.
     */
    val scope = rememberCoroutineScope()
    val report = reportCardAction(spec.kind, spec.targetId)
    /**
     * With monospace set, bodyMedium is copied with only its font family changed, and size and
     * weight stay the same.
     */
    val style = MaterialTheme.typography.bodyMedium
    Column {
        // Only the text sits in the selection container, so the button labels below cannot be
        // selected along with it.
        SelectionContainer {
            Text(
                spec.text,
                Modifier.testTag(spec.testTag),
                style = if (spec.monospace) style.copy(fontFamily = FontFamily.Monospace) else style,
            )
        }
        Row {
            TextButton(
                onClick = { scope.launch(block = ClipboardCopy(clipboard, spec.text)) },
                modifier = Modifier.testTag(spec.copyTestTag),
            ) { Text(LocalStringResolver.current.resolve(UiText.CARD_ACTION_COPY)) }
            // If the action is null, the row holds only the copy button.
            report?.let { action ->
                TextButton(onClick = action.onClick, modifier = Modifier.testTag(action.testTag)) { Text(action.label) }
            }
        }
    }
}
