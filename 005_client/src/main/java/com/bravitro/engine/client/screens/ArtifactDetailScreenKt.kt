/*
 * Shows the detail screen for one artifact and turns its stored text into readable form.
 * ArtifactDetailScreen wraps the body in ContentReportHost, and the body collects the host's state
 * to choose a loading, empty, error or content layout. The content layout shows a summary card, a
 * switch between the local and server copies when both exist, a save button for server-only
 * copies, an optional notice, and then either the formatted content or a line saying why there is
 * none. User actions go back to the host through onBack, onRetry, onSourceChange and
 * onSaveToDevice, and the screen changes only when the host publishes a new state.
 * formatClusterText is a pure string function that renders cluster-shaped JSON as titled sections
 * and pretty-prints any other JSON.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.platform.LocalSpeechReader
import com.bravitro.engine.client.platform.rememberSpeechReader
import com.bravitro.engine.client.screens.state.LoadState
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.WindowWidths

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Entry point: the whole body is composed inside ContentReportHost, which receives the host's
 * localStore as its reporter.
 */
@Composable
public fun ArtifactDetailScreen(component: ArtifactDetailHost) {
    ContentReportHost(reporter = component.localStore) {
        ArtifactDetailBody(component = component)
    }
}

/**
 * The opt-in is needed because LoadingIndicator belongs to the Material 3 expressive API.
 */
@OptIn(androidx.compose.material3.ExperimentalMaterial3ExpressiveApi::class)
@Composable
private fun ArtifactDetailBody(component: ArtifactDetailHost) {
    // collectAsState with no initial value works on a StateFlow, so each new state the host emits
    // recomposes the scaffold and everything below it.
    val uiState by component.state.collectAsState()
    // The title comes from the artifact only in the Content state and otherwise falls back to the
    // generic ARTIFACT label. The callbacks are wrapped in remember(component), so children get
    // the same function reference on every recomposition and it is rebuilt only when the host
    // changes.
    Scaffold(
        topBar = {
            val details = (uiState as? LoadState.Content<ArtifactDetailUiState>)?.data
            EngineTopBar(
                title = details?.title ?: LocalStringResolver.current.text(UiText.ARTIFACT),
                navigationIcon = {
                    BackButton(
                        onClick = remember(component) { component::onBack },
                        testTag = "engine.artifact_detail.back",
                    )
                },
                actions = {
                    IconButton(
                        onClick = remember(component) { component::onRetry },
                        modifier = Modifier.testTag("engine.artifact_detail.refresh"),
                        content = { Icon(Icons.Rounded.Refresh, contentDescription = null) },
                    )
                },
            )
        },
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .testTag("engine.artifact_detail")
                .paddingAboveFoot(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every LoadState variant gets a layout. Loading and Empty sit centred, while Content
            // is laid out from the top with the scaffold's bottom padding passed in as foot.
            when (val state = uiState) {
                is LoadState.Loading -> LoadingIndicator(modifier = Modifier.align(Alignment.Center))
                is LoadState.Empty -> EmptyState(
                    title = LocalStringResolver.current.text(UiText.NO_DOCUMENT_DATA),
                    modifier = Modifier.align(Alignment.Center),
                )
                is LoadState.Error -> Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The error message is shown through the shared banner in its Failed style.
                    NoticeBanner(
                        RunStatus.Failed,
                        message = state.message,
                        testTag = "engine.artifact_detail.error",
                    )
                    // The inline Retry button appears only for retryable errors. The toolbar
                    // refresh icon calls the same onRetry in every state.
                    if (state.retryable) {
                        Spacer(Modifier.height(16.dp))
                        Button(
                            colors = AccentControls.button(),
                            onClick = remember(component) { component::onRetry },
                            content = { Text(LocalStringResolver.current.text(UiText.RETRY)) },
                        )
                    }
                }
                is LoadState.Content -> ArtifactContent(
                    data = state.data,
                    foot = paddingValues.calculateBottomPadding(),
                    onSelectSource = remember(component) { component::onSourceChange },
                    onSaveToDevice = remember(component) { component::onSaveToDevice },
                )
            }
        }
    }
}

/** Scrollable viewer body: summary card, optional source selector +
 *  save-to-device affordance + notice, then the content or an empty-state
 *  line when there is no content. */
@Composable
private fun ArtifactContent(
    data: ArtifactDetailUiState,
    foot: Dp,
    onSelectSource: (ArtifactSource) -> Unit = {},
    onSaveToDevice: () -> Unit = {},
) {
    // One scroll state is shared by the column's verticalScroll and ScrollDownHint, so the hint
    // can follow the scroll position.
    val scrollState = rememberScrollState()
    // The outer Box lets the scroll hint sit on top of the scrolling column.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The modifier order matters. The width is capped at WindowWidths.Small inside the scroll
        // area, and the extra bottom padding equal to foot lets the last item scroll clear of the
        // scaffold's bottom inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .widthIn(max = WindowWidths.Small)
                .padding(16.dp)
                .padding(bottom = foot),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                // Summary: title, which copy is shown, artifact path and owning session.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = data.title,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // LOCAL takes precedence. A SERVER source gets a label only when serverContent
                    // exists, and if neither case holds no label is shown. hasBothContents picks
                    // the wording: for example, source LOCAL with no server copy shows the "your
                    // copy on device" text.
                    when {
                        data.source == ArtifactSource.LOCAL -> Text(
                            text = if (data.hasBothContents) {
                                LocalStringResolver.current.text(UiText.ARTIFACT_SHOWING_YOUR_COPY)
                            } else {
                                LocalStringResolver.current.text(UiText.ARTIFACT_YOUR_COPY_ON_DEVICE)
                            },
                            modifier = Modifier.testTag("engine.artifact_detail.local_copy"),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.tertiary,
                        )
                        data.serverContent != null -> Text(
                            text = if (data.hasBothContents) {
                                LocalStringResolver.current.text(UiText.ARTIFACT_SHOWING_SERVER_COPY)
                            } else {
                                LocalStringResolver.current.text(UiText.ARTIFACT_ON_SERVER_ONLY)
                            },
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // The artifact id is shown as the path, on one line and cut with an ellipsis.
                    Text(
                        text = data.artifactId,
                        modifier = Modifier.testTag("engine.artifact_detail.path"),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The session line is added only when a session id is present.
                    data.sessionId?.let { sessionId ->
                        Text(
                            text = LocalStringResolver.current.format(UiText.ARTIFACT_SESSION_LABEL, sessionId),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            // The copy switch appears only when both copies exist. Each chip's selected state
            // comes from data.source, so it moves only after the host handles onSelectSource and
            // emits a new state.
            if (data.hasBothContents) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    // Both copies exist: show which one is on screen and let the user switch.
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The differs flag chooses between the "copies differ" and "copies match"
                        // text.
                        Text(
                            text = if (data.differs) {
                                LocalStringResolver.current.text(UiText.ARTIFACT_COPIES_DIFFER)
                            } else {
                                LocalStringResolver.current.text(UiText.ARTIFACT_COPIES_MATCH)
                            },
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            FilterChip(
                                selected = data.source == ArtifactSource.LOCAL,
                                onClick = { onSelectSource(ArtifactSource.LOCAL) },
                                label = { Text(LocalStringResolver.current.text(UiText.YOUR_COPY), maxLines = 1) },
                                modifier = Modifier.testTag("engine.artifact_detail.source_local"),
                            )
                            FilterChip(
                                selected = data.source == ArtifactSource.SERVER,
                                onClick = { onSelectSource(ArtifactSource.SERVER) },
                                label = { Text(LocalStringResolver.current.text(UiText.SERVER_COPY), maxLines = 1) },
                                modifier = Modifier.testTag("engine.artifact_detail.source_server"),
                            )
                        }
                    }
                }
            }

            // Server-only view: offer to save a copy on this device.
            if (
                data.source == ArtifactSource.SERVER &&
                data.serverContent != null &&
                data.localContent == null
            ) {
                // This button shows only when the server copy is on screen and no local copy
                // exists. It is disabled while syncing and its label changes to SAVING, so
                // repeated taps cannot start another save until the host clears syncing.
                Button(
                    onClick = onSaveToDevice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("engine.artifact_detail.save_local"),
                    enabled = !data.syncing,
                    colors = AccentControls.button(),
                    content = {
                        Text(
                            if (data.syncing) {
                                LocalStringResolver.current.text(UiText.SAVING)
                            } else {
                                LocalStringResolver.current.text(UiText.SAVE_TO_THIS_DEVICE)
                            },
                        )
                    },
                )
            }

            // The notice is optional and rendered only when the state carries one.
            data.notice?.let { notice ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.secondaryContainer,
                ) {
                    Text(
                        text = notice,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
                }
            }

            HorizontalDivider()

            // Content is passed through formatClusterText before display, so cluster JSON appears
            // as sections and other JSON appears pretty-printed.
            if (data.content.isNotEmpty()) {
                Text(
                    text = LocalStringResolver.current.text(UiText.CONTENT),
                    style = MaterialTheme.typography.labelMedium,
                )
                // The link icon URLs for this artifact and a remembered speech reader are provided
                // to everything composed inside ReportableText.
                CompositionLocalProvider(
                    LocalIconUrls provides data.linkIcons,
                    LocalSpeechReader provides rememberSpeechReader(),
                ) {
                    // The positional arguments are the text, the content test tag, the copy test
                    // tag, the DOCUMENT report kind and the title, and the text is shown in a
                    // monospace font.
                    ReportableText(
                        ReportableTextSpec(
                            formatClusterText(data.content),
                            "engine.artifact_detail.content",
                            "engine.artifact_detail.copy",
                            ContentReportTargetKind.DOCUMENT,
                            data.title,
                            monospace = true,
                        ),
                    )
                }
            } else {
                // No content: the line depends on the recorded absence.
                val absence = data.absence
                // Expired is matched by type but Unreachable by equality. Any other value,
                // including a null absence, falls through to the "never produced" line.
                val line = when {
                    absence is ArtifactAvailability.Expired ->
                        LocalStringResolver.current.text(UiText.FILE_NO_LONGER_ON_SERVER)
                    absence == ArtifactAvailability.Unreachable ->
                        LocalStringResolver.current.text(UiText.ARTIFACT_UNREACHABLE)
                    else -> LocalStringResolver.current.text(UiText.ARTIFACT_NEVER_PRODUCED)
                }
                Text(
                    text = line,
                    modifier = Modifier.testTag("engine.artifact_detail.empty"),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The hint gets the same bottom padding as the column, so it stays above the scaffold's
        // bottom inset.
        ScrollDownHint(scrollState, modifier = Modifier.padding(bottom = foot))
    }
}

/**
 * Renders cluster-shaped JSON as readable sections: each cluster gets a
 * title (kebab-case name → sentence case), its claim, then a bulleted
 * evidence list. Clusters are separated by a blank line.
 *
 * Text that is not JSON, or fails to parse, is returned as [raw]. JSON
 * without a `clusters` array is pretty-printed instead, or returned as
 * [raw] if that fails.
 */
public fun formatClusterText(raw: String): String {
    // Only the trimmed text is checked and parsed. Every early return hands back the original raw
    // string, surrounding whitespace included.
    val trimmed = raw.trim()
    // A cheap prefix check skips parsing for plain text: only input that starts with { or [ is
    // tried as JSON.
    if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) return raw
    // Any failure while parsing, of any Throwable type, returns the input unchanged.
    val parsed = try {
        Json.parseToJsonElement(trimmed)
    } catch (_: Throwable) {
        return raw
    }

    // Cluster-shaped: object with a "clusters" array.
    val obj = parsed as? JsonObject
    // Only a top-level object whose "clusters" value is an array takes this path. A top-level
    // array, or an object without that key, goes to the pretty-print fallback.
    val clusters = obj?.get("clusters") as? JsonArray
    if (clusters != null) {
        // Worked example: {"clusters":[{"name":"load-path","claim":"X","evidence":["a"]}]} gives
        // "Load path\n\nX\n\n• a". An empty clusters array gives an empty string, not raw.
        return buildString {
            for (el in clusters) {
                // Elements that are not objects are skipped without adding any text.
                val c = el as? JsonObject ?: continue
                // A missing or non-string name becomes an empty string via stringField, so no
                // title line is written.
                val name = c.stringField("name")
                if (name.isNotBlank()) {
                    // Every hyphen becomes a space and only the first character is uppercased, so
                    // "data-flow-risk" becomes "Data flow risk".
                    appendLine(
                        name.replace('-', ' ')
                            .replaceFirstChar { it.uppercase() }
                    )
                    appendLine()
                }
                // The claim is written only when it is not blank, and is followed by a blank line
                // like the title.
                if (c.stringField("claim").isNotBlank()) {
                    appendLine(c.stringField("claim"))
                    appendLine()
                }
                (c["evidence"] as? JsonArray)?.forEach { e ->
                    val s = (e as? JsonPrimitive)?.content ?: ""
                    // Non-primitive evidence items become an empty string and are skipped.
                    // Primitive items are printed as their text content after a bullet.
                    if (s.isNotBlank()) appendLine("• $s")
                }
                // Each cluster ends with a blank line as a separator, and the trimEnd after the
                // loop removes the trailing ones left by the last cluster.
                appendLine()
            }
        }.trimEnd()
    }

    // Not cluster-shaped — fall back to generic pretty-print.
    return try {
        // Any parsed JSON that is not cluster-shaped is re-encoded with indentation. If encoding
        // throws, the raw input is returned.
        prettyJson.encodeToString(JsonElement.serializer(), parsed)
    } catch (_: Throwable) {
        raw
    }
}

/**
 * Returns the primitive's content for key, or an empty string when the key is missing or holds an
 * object or array.
 */
private fun JsonObject.stringField(key: String): String =
    (this[key] as? JsonPrimitive)?.content ?: ""

/**
 * The pretty-printing Json instance is built once at file level and reused on every call to
 * formatClusterText.
 */
private val prettyJson = Json { prettyPrint = true }
