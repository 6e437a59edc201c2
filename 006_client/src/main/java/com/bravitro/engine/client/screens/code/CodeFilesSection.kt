/*
 * Shows a list of parsed code files as clickable chips, with buttons to export them all as one zip
 * archive and to preview the first file that HtmlSanitizer.filterByKind returns. Three pieces of
 * state drive what appears: the chosen file, the preview HTML and the last export error. The chips
 * set the chosen file, and the bottom sheet clears it when closed. The Preview button either hands
 * the page to openPreview or stores it for the in-app StaticPageHost. The zip button builds the
 * archive in a coroutine, then either shares it or saves it, and records a failure message that is
 * shown under the section.
 */
package com.bravitro.engine.client.screens.code

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.ShareResult
import com.bravitro.engine.client.platform.SaveTarget
import com.bravitro.engine.client.platform.rememberImageExport
import com.bravitro.engine.client.platform.setClipboardText
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AppFonts
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import kotlinx.coroutines.launch

/**
 * The generated code as a row of file chips under a header, plus **Preview**
 * and **Download .zip** actions. Nothing is shown for an empty list.
 *
 * A file opens in the read-only [CodeFileSheet] (highlighted via
 * [SyntaxHighlighter], copyable); Preview opens the first previewable file; the
 * zip is saved to a document or to downloads, depending on the platform exporter.
 */
@Composable
fun CodeFilesSection(
    files: List<FencedFileParser.ParsedFile>,
    modifier: Modifier = Modifier,
) {
    // Returning here skips every remember below, so when the list later becomes non-empty again,
    // selection, preview and error all start out empty.
    if (files.isEmpty()) return

    val dimens = LocalSpacing.current
    val resolver = LocalStringResolver.current
    // Keying on files resets this state whenever a different list arrives. For example, a sheet
    // open on the old list's second file closes instead of showing a file that is no longer in the
    // list.
    var selectedFile by remember(files) { mutableStateOf<FencedFileParser.ParsedFile?>(null) }
    var previewHtml by remember(files) { mutableStateOf<String?>(null) }
    var error by remember(files) { mutableStateOf<String?>(null) }
    val exporter = rememberImageExport()
    val scope = rememberCoroutineScope()

    // The filtered list is computed once per files value, and only its first entry is used. A null
    // result hides the Preview button entirely.
    val previewable = remember(files) { HtmlSanitizer.filterByKind(files) }
        .firstOrNull()

    Column(
        modifier = modifier.fillMaxWidth().testTag("engine.code.files"),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing),
    ) {
        Text(
            text = resolver.resolve(UiString.CODE_FILES),
            style = MaterialTheme.typography.titleSmall,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(dimens.spacing),
            verticalArrangement = Arrangement.spacedBy(dimens.smallSpacing),
        ) {
            // The index only makes each chip's test tag unique. Clicking a chip stores the entry
            // itself, which opens CodeFileSheet below.
            files.forEachIndexed { index, entry ->
                AssistChip(
                    onClick = { selectedFile = entry },
                    label = {
                        Text(
                            text = entry.name(),
                            style = MaterialTheme.typography.labelMedium,
                            fontFamily = AppFonts.codeFontFamily,
                        )
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = AppIcons.codeOutputIcon(Icons.AutoMirrored.Outlined),
                            contentDescription = null,
                        )
                    },
                    modifier = Modifier.testTag("engine.code.file.$index"),
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimens.spacing),
            verticalAlignment = Alignment.Top,
        ) {
            // The button is shown if the exporter is either available or enabled. Which export
            // path runs is decided later, when it is clicked.
            if (exporter.isAvailable || exporter.isEnabled) {
                FilledTonalButton(
                    onClick = {
                        scope.launch {
                            // The archive and its name are both built from the full file list on
                            // every click, inside the coroutine so the export calls can suspend.
                            val zipBytes = CodeZipper.buildArchive(files)
                            val name = CodeZipper.zipFileName(files)
                            // Sharing is used only when labels is not SaveTarget.DOWNLOAD and the
                            // exporter is available. Every other case, including an exporter that
                            // is enabled but not available, falls through to saveBytes.
                            val result = if (exporter.labels != SaveTarget.DOWNLOAD &&
                                exporter.isAvailable
                            ) {
                                exporter.shareBytes(zipBytes, name, ZIP_MIME_TYPE)
                            } else {
                                exporter.saveBytes(zipBytes, name, ZIP_MIME_TYPE)
                            }
                            // Logs the number of files, the archive size and the class name of the
                            // result, for example "files=3 bytes=2048 result=Failed".
                            println(
                                "[CODE-FILES] zip files=${files.size} bytes=${zipBytes.size} " +
                                    "result=${result::class.simpleName}",
                            )
                            // Any result other than ShareResult.Failed sets this to null, so a
                            // successful export clears the message left by an earlier failure.
                            error = (result as? ShareResult.Failed)?.message
                        }
                    },
                    modifier = Modifier.testTag("engine.code.download_zip"),
                ) {
                    Icon(
                        imageVector = AppIcons.zipIcon(Icons.Outlined),
                        contentDescription = null,
                    )
                    Text(
                        resolver.resolve(UiString.CODE_DOWNLOAD_ZIP),
                        Modifier.padding(start = dimens.spacing),
                    )
                }
            }
            if (previewable != null) {
                OutlinedButton(
                    onClick = {
                        val sandwich = HtmlSanitizer.inlineStylesheets(previewable, files)
                        // A null result shows it in the in-app host below instead.
                        if (openPreview(
                                html = sandwich,
                                note = resolver.resolve(UiString.CODE_PREVIEW_NOTE),
                                extra = resolver.resolve(UiString.CLOSE),
                            ) == null
                        ) {
                            // Storing the HTML makes StaticPageHost appear below. Its onClose sets
                            // this back to null.
                            previewHtml = sandwich
                        }
                    },
                    modifier = Modifier.testTag("engine.code.preview"),
                ) {
                    Icon(
                        imageVector = AppIcons.previewIcon(Icons.Filled),
                        contentDescription = null,
                    )
                    Text(
                        resolver.resolve(UiString.CODE_PREVIEW),
                        Modifier.padding(start = dimens.spacing),
                    )
                }
            }
        }
    }

    // The error text is emitted after the Column, not inside it, so its placement depends on the
    // caller's layout. It stays until the next export result or a change of files.
    error?.let {
        Text(
            text = it,
            modifier = Modifier.padding(top = dimens.smallSpacing),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
        )
    }

    // The sheet stays composed while a file is selected. Dismissing it runs onClose, which clears
    // the selection.
    selectedFile?.let { file ->
        CodeFileSheet(file = file, onClose = { selectedFile = null })
    }
    // Reached only when openPreview returned null for the last preview click.
    previewHtml?.let { html ->
        StaticPageHost(
            html = html,
            note = resolver.resolve(UiString.CODE_PREVIEW_NOTE),
            onClose = { previewHtml = null },
        )
    }
}

/**
 * The read-only viewer for one file: highlighted, selectable text in the code
 * font, with a Copy button.
 */
@Composable
private fun CodeFileSheet(
    file: FencedFileParser.ParsedFile,
    onClose: () -> Unit,
) {
    val dimens = LocalSpacing.current
    val resolver = LocalStringResolver.current
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // The palette is rebuilt only when the color scheme changes, so a theme switch re-colors the
    // code. Keywords and tags share the primary color.
    val palette = MaterialTheme.colorScheme.let {
        remember(it) {
            SyntaxHighlighter.Palette(
                keyword = it.primary,
                string = it.tertiary,
                comment = it.outline,
                number = it.secondary,
                tag = it.primary,
            )
        }
    }
    // Highlighting runs again only when the file or the palette changes, not on every
    // recomposition.
    val highlighted = remember(file, palette) {
        SyntaxHighlighter.highlight(file.content, file.language, palette)
    }

    GlassModalBottomSheet(
        onDismissRequest = onClose,
        modifier = Modifier.testTag("engine.code.file_view"),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimens.sheetPadding),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = file.name(),
                    modifier = Modifier.weight(1f).padding(top = dimens.innerSpacing),
                    style = MaterialTheme.typography.titleSmall,
                    fontFamily = AppFonts.codeFontFamily,
                )
                TextButton(
                    onClick = { scope.launch { clipboard.setClipboardText(file.content) } },
                    modifier = Modifier.testTag("engine.code.file_view.copy"),
                ) {
                    Icon(
                        imageVector = AppIcons.copyIcon(Icons.Filled),
                        contentDescription = null,
                    )
                    Text(
                        resolver.resolve(UiString.COPY),
                        Modifier.padding(start = dimens.spacing),
                    )
                }
            }
            // SelectionContainer lets the user select part of the code by hand, in addition to
            // copying the whole file.
            SelectionContainer {
                // With horizontalScroll, long lines are measured without a width limit, so they
                // scroll sideways instead of wrapping. Vertical scrolling handles long files
                // inside the sheet.
                Text(
                    text = highlighted,
                    modifier = Modifier.fillMaxWidth()
                        .padding(vertical = dimens.innerSpacing)
                        .verticalScroll(rememberScrollState())
                        .horizontalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodySmall,
                    fontFamily = AppFonts.codeFontFamily,
                )
            }
        }
    }
}

/**
 * The same MIME type is passed to both shareBytes and saveBytes.
 */
private const val ZIP_MIME_TYPE = "application/zip"
