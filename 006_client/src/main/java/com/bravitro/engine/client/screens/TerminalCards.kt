/*
 * Renders the end-of-run states of a session screen and picks which text a finished run shows. The
 * extension functions at the top turn a CompletedRun and its artifacts into display text. The
 * composables draw one card or banner per terminal state: completed code output, storage problems,
 * failures, declines, user stops, a parked executor and a lost connection. Every card reads its
 * labels through LocalStringResolver and exposes its actions as caller-supplied callbacks, so
 * these composables hold no run state apart from the expand toggle in ReviewNotesCard. The last
 * function narrows a requested effort level by quota and a cap.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.LoadingIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.command.RedirectTarget
import com.bravitro.engine.api.error.FailureKind
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.api.sse.WebSourcesProgress
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.WorkflowReleasePolicy
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.designsystem.cards.CardRenderer
import com.bravitro.engine.client.designsystem.errors.ErrorMapper
import com.bravitro.engine.client.designsystem.errors.resolve
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AppIcons
import com.bravitro.engine.client.theme.AccentControls

/**
 * Returns null for a file-changing result, which is one with a non-empty changedFiles or type
 * "files_changed", so no prose is shown for it. Otherwise it prefers documentContent and falls
 * back to synthesisContent. For example, changedFiles empty, type "answer", documentContent null
 * and synthesisContent "S" gives "S".
 */
internal fun SessionArtifactsResponse.responseText(): String? = when {
    !changedFiles.isNullOrEmpty() || type == "files_changed" -> null
    else -> documentContent ?: synthesisContent
}

/**
 * Artifact text wins only when it is non-blank. Null artifacts, a file-changing result or a blank
 * document or synthesis all fall through to the run's own document, which is not checked for
 * blankness here.
 */
internal fun CompletedRun.runText(): String? =
    artifacts?.responseText()?.takeIf { it.isNotBlank() } ?: document

/**
 * Unlike runText, this never uses synthesisContent and yields a document only for runs that
 * finished normally outside the ANSWER phase. A blank result is reported as null, so callers can
 * treat null as the only "no document" case.
 */
internal fun CompletedRun.runDocument(): String? {
    // Failed runs, runs that ended early and runs whose terminal phase is "ANSWER" never get a
    // document, whatever their artifacts hold.
    if (isFailed || endedEarly || terminalPhase == "ANSWER") return null
    // For file-changing artifacts, documentContent is ignored and the run's document is kept.
    // Other artifacts replace the document only when their documentContent is non-null, and
    // missing artifacts leave the document as is.
    val resolved = artifacts?.let { responseArtifacts ->
        if (!responseArtifacts.changedFiles.isNullOrEmpty() || responseArtifacts.type == "files_changed") {
            document
        } else {
            responseArtifacts.documentContent ?: document
        }
    } ?: document
    return resolved?.takeIf { it.isNotBlank() }
}

/**
 * Stacks the outcome of a code run in a fixed order: result text, each edit detail line, review
 * notes, score, verdict, then a storage banner. A blank result, a blank warning and null score or
 * verdict are skipped. The storage banner appears only for the three failure statuses that
 * isStorageFailure accepts.
 */
@Composable
internal fun CodeRunOutcome(
    result: String?,
    evaluateScore: Double?,
    evaluateVerdict: String?,
    deliverableWarning: String?,
    editDetails: List<String>,
    storageStatus: ArtifactStorageStatus = ArtifactStorageStatus.Unknown,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalStringResolver.current
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (!result.isNullOrBlank()) {
            Text(text = result, style = MaterialTheme.typography.bodyMedium)
        }
        editDetails.forEach { detail ->
            Text(text = detail, style = MaterialTheme.typography.bodyMedium)
        }
        if (!deliverableWarning.isNullOrBlank()) {
            ReviewNotesCard(warning = deliverableWarning)
        }
        evaluateScore?.let {
            Text(
                text = localizer.resolve(UiString.EVALUATION_SCORE_ADVISORY, it),
                style = MaterialTheme.typography.labelMedium,
            )
        }
        evaluateVerdict?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall)
        }
        // The same three statuses are the only ones StorageStatusBanner draws. The check also
        // keeps the tagged banner out of the layout for every other status.
        if (storageStatus.isStorageFailure()) {
            StorageStatusBanner(
                storageStatus = storageStatus,
                modifier = Modifier.testTag("engine.session_detail.storage_banner"),
            )
        }
    }
}

/**
 * Maps a storage status to a message and a tone and draws them as a small AlertCard. Server expiry
 * and sync failure use the Failed tone, while a local save failure is shown as Neutral.
 */
@Composable
internal fun StorageStatusBanner(
    storageStatus: ArtifactStorageStatus,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalStringResolver.current
    val (message, tone) = when (storageStatus) {
        ArtifactStorageStatus.ServerExpired ->
            localizer.resolve(UiString.STORAGE_SERVER_EXPIRED) to BannerTone.Failed
        ArtifactStorageStatus.SyncFailed ->
            localizer.resolve(UiString.STORAGE_SYNC_FAILED) to BannerTone.Failed
        ArtifactStorageStatus.LocalSaveFailed ->
            localizer.resolve(UiString.STORAGE_LOCAL_SAVE_FAILED) to BannerTone.Neutral
        // Every status that is not a failure returns before anything is drawn. The when has no
        // else branch, so a new ArtifactStorageStatus value must be placed here before this
        // compiles.
        ArtifactStorageStatus.Unknown,
        ArtifactStorageStatus.SavedToProject,
        ArtifactStorageStatus.RemoteNotSynced,
        ArtifactStorageStatus.SyncedToProject,
        -> return
    }
    AlertCard(
        tone = tone,
        message = message,
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
    )
}

/**
 * True for exactly the three statuses that StorageStatusBanner renders; keep both lists in step.
 */
internal fun ArtifactStorageStatus.isStorageFailure(): Boolean =
    this == ArtifactStorageStatus.ServerExpired ||
        this == ArtifactStorageStatus.SyncFailed ||
        this == ArtifactStorageStatus.LocalSaveFailed

/**
 * ErrorMapper turns the message and failure kind into the card's headline and layout, and
 * CardRenderer supplies the body, meta and action slots. Resume appears both as a button and as a
 * rerun entry in the actions menu. The menu entry is offered only while resume is available and
 * not in flight, while the button stays visible but disabled during a resume. The dismiss button
 * exists only when onDismiss is given.
 */
@Composable
internal fun WorkflowFailedCard(
    userMessage: String?,
    failureDetail: String? = null,
    failureKind: FailureKind? = null,
    evaluateScore: Double? = null,
    onResume: () -> Unit = {},
    resumeInFlight: Boolean = false,
    resumeAvailable: Boolean = true,
    replayed: Boolean = false,
    onDismiss: (() -> Unit)? = null,
) {
    val localizer = LocalStringResolver.current
    val mapped = ErrorMapper.map(
        message = userMessage,
        failureType = failureKind,
        localizer = localizer,
    )
    val headline = mapped.headline.resolve(localizer)
    // The trimmed detail is dropped when it is empty or equal to the headline, so the copied text
    // never repeats it. For example, headline "Timed out" and detail " Timed out " copy as just
    // "Timed out", while detail "socket closed" copies as "Timed out", a blank line, then "socket
    // closed".
    val raw = failureDetail?.trim()?.takeIf { it.isNotEmpty() && it != headline }
    CardRenderer.render(
        mapped = mapped,
        modifier = Modifier.testTag("engine.session_detail.failed_card"),
        bodyContent = {
            val copyText = listOfNotNull(headline, raw).joinToString(separator = "\n\n")
            CardActionsMenu(
                content = copyText,
                shareTitle = headline,
                onRerun = if (resumeAvailable && !resumeInFlight) onResume else null,
            )
        },
        metaContent = {
            if (replayed) {
                // Marks a failure that was replayed from an earlier run rather than raised by the
                // current one.
                Text(
                    text = localizer.resolve(UiString.FROM_PREVIOUS_RUN),
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.testTag("engine.session_detail.failed_card.replayed"),
                )
            }
            if (evaluateScore != null) {
                Text(
                    text = localizer.resolve(UiString.EVALUATION_SCORE, evaluateScore),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        },
        actionContent = {
            onDismiss?.let {
                TextButton(
                    onClick = it,
                    modifier = Modifier.testTag("engine.session_detail.failed_dismiss"),
                ) {
                    Text(text = localizer.resolve(UiString.DISMISS))
                }
            }
            if (resumeAvailable) {
                Button(
                    onClick = onResume,
                    enabled = !resumeInFlight,
                    modifier = Modifier.testTag("engine.session_detail.failed_resume"),
                ) {
                    Text(
                        text = localizer.resolve(
                            if (resumeInFlight) {
                                UiText.RESUMING
                            } else {
                                // While no resume is running, the button label depends on the
                                // failure kind; a null kind is passed through to the mapper.
                                ScreensFailureMapper.toRunAction(failureKind)
                            },
                        ),
                    )
                }
            }
        },
    )
}

/**
 * Splits the warning into non-blank lines and translates each one with statusLabel, drawing
 * nothing when no lines remain. Collapsed, it shows the first line clipped to two lines with an
 * ellipsis. Expanded, it shows every line joined by newlines with no line limit.
 */
@Composable
internal fun ReviewNotesCard(warning: String, modifier: Modifier = Modifier) {
    val localizer = LocalStringResolver.current
    val translated = warning.lines()
        .filter(String::isNotBlank)
        .map { statusLabel(it, localizer) }
    if (translated.isEmpty()) return
    // Keyed on the warning text, so new notes start collapsed again rather than inheriting the old
    // toggle.
    var expanded by remember(warning) { mutableStateOf(false) }
    // A single note cannot expand, so it gets neither a click handler nor a chevron. For example,
    // "A\n\nB" yields two notes and is expandable, while "A\n  " yields one.
    val canExpand = translated.size > 1
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (canExpand) {
                    // The click label names the action the tap will perform: Collapse while
                    // expanded, Expand otherwise.
                    Modifier.clickable(
                        onClickLabel = localizer.resolve(
                            if (expanded) UiString.COLLAPSE else UiString.EXPAND,
                        ),
                    ) { expanded = !expanded }
                } else {
                    Modifier
                },
            )
            .padding(horizontal = 4.dp, vertical = 2.dp)
            .testTag("engine.session_detail.deliverable_warning"),
        verticalAlignment = Alignment.Top,
    ) {
        // Decorative, so it has no content description; the text beside it carries the meaning.
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier
                .padding(top = 2.dp)
                .size(14.dp),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = if (expanded) translated.joinToString("\n") else translated.first(),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
            maxLines = if (expanded) Integer.MAX_VALUE else 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (canExpand) {
            Icon(
                imageVector = if (expanded) AppIcons.expandLess(Icons.Filled) else AppIcons.expandMore(Icons.Filled),
                contentDescription = localizer.resolve(if (expanded) UiString.COLLAPSE else UiString.EXPAND),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier
                    .size(18.dp)
                    .testTag("engine.session_detail.review_notes_toggle"),
            )
        }
    }
}

/**
 * Draws a centred Offline-tone panel whose only action is the reconnect button, which calls
 * onReconnect.
 */
@Composable
internal fun ConnectionLostCard(
    onReconnect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val localizer = LocalStringResolver.current
    val dimens = LocalSpacing.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(dimens.cardPadding)
            .testTag("engine.session_detail.connection_lost_card"),
        contentAlignment = Alignment.Center,
    ) {
        StatusPanel.render(
            tone = BannerTone.Offline,
            icon = AppIcons.offline(Icons.Default),
            title = localizer.resolve(UiString.CONNECTION_LOST_TITLE),
            message = localizer.resolve(UiString.CONNECTION_LOST_BODY),
            actions = {
                Button(
                    onClick = onReconnect,
                    modifier = Modifier.testTag("engine.session_detail.connection_lost_card.reconnect"),
                    colors = AccentControls.button(),
                ) { Text(localizer.resolve(UiString.RECONNECT)) }
            },
        )
    }
}

/**
 * Shows a spinner, a wait label and a retry button on a tertiary-container strip while the run is
 * parked waiting for an executor.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
internal fun ParkedWithRetryBanner(
    countdownSeconds: Int,
    onRetry: () -> Unit,
) {
    val localizer = LocalStringResolver.current
    Surface(color = MaterialTheme.colorScheme.tertiaryContainer) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LoadingIndicator(Modifier.size(16.dp), color = MaterialTheme.colorScheme.onTertiaryContainer)
            Spacer(Modifier.width(8.dp))
            // A positive countdown is shown in the label, for example 5 gives the retrying text
            // with 5 seconds. Zero or a negative value falls back to the plain waiting message.
            val label = if (countdownSeconds > 0) {
                localizer.resolve(UiString.EXECUTOR_WAIT_RETRYING, countdownSeconds)
            } else {
                localizer.resolve(UiString.EXECUTOR_WAIT)
            }
            Text(
                text = label,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onTertiaryContainer,
                modifier = Modifier
                    .weight(1f)
                    .testTag("engine.session_detail.parked_executor_label"),
            )
            TextButton(
                onClick = onRetry,
                modifier = Modifier.testTag("engine.session_detail.parked_executor_retry"),
                content = TerminalCardsComposables.retryButtonLabel,
            )
        }
    }
}

/**
 * A redirect is offered only when onRedirect is given and the target maps to an open-action label.
 * When it is offered, the title becomes the target's declined text and the message body is hidden.
 */
@Composable
internal fun WorkflowDeclinedCard(
    message: String?,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    redirectTarget: RedirectTarget? = null,
    onRedirect: (() -> Unit)? = null,
    onRunAsText: (() -> Unit)? = null,
) {
    val localizer = LocalStringResolver.current
    val redirectLabelResource = redirectTarget?.toOpenAction()
    // Requires both a callback and a label, so a target without an open action never shows a
    // redirect button, even when onRedirect is supplied.
    val canRedirect = onRedirect != null && redirectLabelResource != null
    val titleResource = redirectTarget?.toDeclinedAction()?.takeIf { canRedirect }
        ?: UiString.WORKFLOW_DECLINED_TITLE
    val title = localizer.resolve(titleResource)
    // The copy and share text uses the raw message even when the panel hides it, whether because
    // the message is blank or because a redirect is offered. A report action for ANSWER content is
    // appended to the menu.
    StatusPanel.render(
        modifier = modifier,
        tone = BannerTone.Neutral,
        icon = Icons.Default.Info,
        title = title,
        message = message?.takeIf { it.isNotBlank() && !canRedirect },
        actions = {
            if (onRedirect != null && redirectLabelResource != null) {
                Button(
                    onClick = onRedirect,
                    modifier = Modifier.hoverHandCursor()
                        .testTag("engine.session.workflow_declined.open"),
                    colors = AccentControls.button(),
                ) { Text(localizer.resolve(redirectLabelResource)) }
            }
            if (onRunAsText != null) {
                OutlinedButton(
                    onClick = onRunAsText,
                    modifier = Modifier.testTag("engine.session.workflow_declined.run_as_text"),
                ) {
                    // The run-anyway label takes the resolved write-mode name as its argument.
                    Text(
                        localizer.resolve(
                            UiString.REDIRECT_RUN_ANYWAY,
                            localizer.resolve(UiString.MODE_WRITE),
                        ),
                    )
                }
            }
            onDismiss?.let {
                val dismissLabel = localizer.resolve(UiString.DISMISS)
                // When a redirect or run-as-text button is present, dismiss drops to a plain
                // TextButton so it does not compete with them. Otherwise it is the accented
                // primary button.
                if ((onRedirect != null && redirectLabelResource != null) || onRunAsText != null) {
                    TextButton(onClick = it) { Text(dismissLabel) }
                } else {
                    Button(onClick = it, colors = AccentControls.button()) { Text(dismissLabel) }
                }
            }
        },
        contentForCopy = {
            val copyText = listOfNotNull(title, message).joinToString("\n\n")
            CardActionsMenu(
                content = copyText,
                shareTitle = title,
                extraActions = listOfNotNull(reportCardAction(ContentReportTargetKind.ANSWER)),
            )
        },
    )
}

/**
 * Shows a stopped run with an optional translated message and a web-sources summary that is drawn
 * only when there are sites. While an action is in flight, both buttons are disabled and the
 * continue label switches to the resuming text; each button appears only when its callback is
 * given.
 */
@Composable
internal fun WorkflowStoppedCard(
    message: String?,
    modifier: Modifier = Modifier,
    sources: WebSourcesProgress? = null,
    actionInFlight: Boolean = false,
    onContinue: (() -> Unit)? = null,
    onDiscard: (() -> Unit)? = null,
) {
    val localizer = LocalStringResolver.current
    val resolvedTitle = localizer.resolve(UiString.STOPPED_TITLE)
    val resolvedMessage = message?.takeIf { it.isNotBlank() }?.let { statusLabel(it, localizer) }
    StatusPanel.render(
        modifier = modifier,
        tone = BannerTone.Neutral,
        icon = AppIcons.stopped(Icons.Default),
        title = resolvedTitle,
        message = resolvedMessage,
        supportingContent = {
            sources?.takeIf { it.sites.isNotEmpty() }?.let { WebSourcesSummary(it) }
        },
        actions = {
            if (onContinue != null) {
                Button(
                    onClick = onContinue,
                    enabled = !actionInFlight,
                    modifier = Modifier.testTag("engine.session_detail.stopped_continue"),
                    colors = AccentControls.button(),
                ) {
                    Text(
                        text = localizer.resolve(
                            if (actionInFlight) UiString.RESUMING else UiString.CONTINUE_RUN,
                        ),
                    )
                }
            }
            if (onDiscard != null) {
                TextButton(
                    onClick = onDiscard,
                    enabled = !actionInFlight,
                    modifier = Modifier.testTag("engine.session_detail.stopped_discard"),
                ) {
                    Text(text = localizer.resolve(UiString.DISCARD_RUN))
                }
            }
        },
    )
}

/**
 * A null receiver gives null. Otherwise, effectiveEffort starts from this level and tests each
 * rung with the predicate. A rung passes only when quotaByRung holds no false for its effort key,
 * so a missing key counts as allowed, and when atMost(cap) leaves the rung unchanged. For example,
 * a map with false under effortKey(HIGH) rejects HIGH even when the cap permits it.
 */
internal fun EffortLevel?.resolveQuotaRespectingEffort(
    quotaByRung: Map<String, Boolean>,
    cap: EffortLevel?,
): EffortLevel? = this?.let { level ->
    EffortLevel.effectiveEffort(level) { rung ->
        quotaByRung[WorkflowReleasePolicy.effortKey(rung)] != false &&
            rung.atMost(cap) == rung
    }
}
