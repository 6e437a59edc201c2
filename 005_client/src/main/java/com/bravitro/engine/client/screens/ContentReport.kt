package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.report.ContentReportReason
import com.bravitro.engine.api.report.ContentReportTargetKind
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.GlassAlertDialog
import kotlinx.coroutines.launch

/*
 * Lets a user report an engine-side content item. [ContentReportHost] publishes an "open the report
 * dialog" lambda via a CompositionLocal; leaf components consume it to attach a "Report" affordance
 * that calls it with their own kind + target id. When no host with a reporter is composed the local
 * resolves to `null` and the report control is absent.
 */

/**
 * Ambient "open the report dialog for this item" hook. Non-null only inside a [ContentReportHost]
 * that was given a [reporter]. It receives the [ContentReportTargetKind] + target id of the item
 * the user is reporting.
 */
val LocalContentReporter = compositionLocalOf<((ContentReportTargetKind, String?) -> Unit)?> { null }

/**
 * Wraps an engine content surface with the report dialog it drives. When [reporter] is null this is
 * a pass-through (no dialog, no ambient) and the surface stays report-affordance-free. Otherwise it
 * hosts the dialog and exposes [LocalContentReporter] so leaves can open it.
 */
@Composable
fun ContentReportHost(
  reporter: ContentReporter?,
  content: @Composable () -> Unit,
) {
  if (reporter == null) {
    content()
    return
  }
  // Keyed on reporter so a different reporter starts with no pending target; the pair holds the
  // kind and id captured when a leaf asked to report, and null means the dialog is closed.
  val target = remember(reporter) { mutableStateOf<Pair<ContentReportTargetKind, String?>?>(null) }
  CompositionLocalProvider(
    LocalContentReporter provides remember(reporter) {
      { kind: ContentReportTargetKind, id: String? -> target.value = kind to id }
    },
  ) { content() }
  // Composed after the content so the dialog sits over the surface; it exists only while a target
  // is pending, so its reason, note and flags start fresh each time it opens.
  target.value?.let { (kind, targetId) ->
    ContentReportDialog(
      send = { reason, note -> reporter.submitReport(kind, targetId, reason, note.orEmpty()) },
      onDismiss = { target.value = null },
    )
  }
}

/**
 * Returns a report [CardAction] for the given target [kind] + [targetId] when a reporter is in
 * scope, else null so the caller appends nothing.
 */
@Composable
fun reportCardAction(
  kind: ContentReportTargetKind,
  targetId: String? = null,
): CardAction? {
  // Returning null when no reporter is provided is what keeps report actions off surfaces outside
  // an active host.
  val open = LocalContentReporter.current ?: return null
  val label = LocalStringResolver.current.resolve(UiText.CARD_ACTION_REPORT)
  return CardAction(label, "engine.card.action.report") { open(kind, targetId) }
}

private fun reasonLabelKey(reason: ContentReportReason): UiText = when (reason) {
  ContentReportReason.OFFENSIVE -> UiText.REPORT_REASON_OFFENSIVE
  ContentReportReason.HARMFUL -> UiText.REPORT_REASON_HARMFUL
  ContentReportReason.SEXUAL -> UiText.REPORT_REASON_SEXUAL
  ContentReportReason.FALSE -> UiText.REPORT_REASON_FALSE
  ContentReportReason.OTHER -> UiText.REPORT_REASON_OTHER
}

/**
 * The report dialog: a 1-of-N reason group (RadioButton semantics so instrumentation can target a
 * reason via its per-reason testTag) + a free-text note + Send / Cancel. Posts [send] then either
 * shows the confirmation on success or an inline error on failure.
 */
@Composable
private fun ContentReportDialog(
  send: suspend (ContentReportReason, String?) -> Boolean,
  onDismiss: () -> Unit,
) {
  val resolver = LocalStringResolver.current
  val scope = rememberCoroutineScope()

  // Null until the user picks a reason; Send stays disabled while it is null.
  val reason = remember { mutableStateOf<ContentReportReason?>(null) }
  val note = remember { mutableStateOf("") }
  val sending = remember { mutableStateOf(false) }
  val sent = remember { mutableStateOf(false) }
  val failed = remember { mutableStateOf(false) }

  // Outside taps and back are ignored while a send is in flight, so the coroutine's state writes
  // never land on a dialog that was already dismissed by the user.
  GlassAlertDialog(
    onDismissRequest = { if (!sending.value) onDismiss() },
    modifier = Modifier.dialogFrame().testTag("engine.report.dialog"),
    title = { Text(resolver.resolve(UiText.REPORT_TITLE)) },
    text = {
      if (sent.value) {
        Text(resolver.resolve(UiText.REPORT_SENT))
      } else {
        Column(
          modifier = Modifier.verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          Text(resolver.resolve(UiText.REPORT_BODY))
          // 1-of-N reason selection — selectableGroup exposes the RadioButton role to a11y/tests.
          Column(modifier = Modifier.selectableGroup()) {
            // One row per enum entry in declaration order, so adding a reason also needs a branch
            // in reasonLabelKey; the tag is the lowercased enum name, e.g. OFFENSIVE gives
            // "offensive".
            ContentReportReason.entries.forEach { option ->
              Row(
                modifier = Modifier
                  .fillMaxWidth()
                  .selectable(
                    selected = reason.value == option,
                    onClick = { reason.value = option },
                    role = Role.RadioButton,
                    enabled = !sending.value,
                  )
                  .testTag(UiTestTags.reportReasonKey(option.name.lowercase())),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
              ) {
                // onClick is null because the whole row's selectable handles the click; a second
                // handler would split the touch target and duplicate the a11y node.
                RadioButton(selected = reason.value == option, onClick = null)
                Text(resolver.resolve(reasonLabelKey(option)))
              }
            }
          }
          // Input is cut to its first 500 characters, so a longer paste is truncated rather than
          // rejected.
          OutlinedTextField(
            value = note.value,
            onValueChange = { note.value = it.take(500) },
            modifier = Modifier
              .fillMaxWidth()
              .testTag("engine.report.note"),
            label = { Text(resolver.resolve(UiText.REPORT_NOTE)) },
            enabled = !sending.value,
          )
          // Shown only after a send returned false; it is cleared when the next send starts.
          if (failed.value) {
            Text(
              resolver.resolve(UiText.REPORT_FAILED),
              color = MaterialTheme.colorScheme.error,
            )
          }
        }
      }
    },
    confirmButton = {
      if (sent.value) {
        // After success the only action is OK, which closes via onDismiss; Cancel is hidden in
        // that state.
        TextButton(onClick = onDismiss) { Text(resolver.resolve(UiText.OK)) }
      } else {
        // Read once per composition so the enabled check and the click use the same reason value.
        val chosen = reason.value
        TextButton(
          enabled = chosen != null && !sending.value,
          modifier = Modifier.testTag("engine.report.send"),
          onClick = {
            val r = chosen ?: return@TextButton
            sending.value = true
            failed.value = false
            scope.launch {
              // The note is sent as typed, including an empty string; send never gets null from
              // here.
              val ok = send(r, note.value)
              // Cleared before the outcome flags so the controls re-enable on failure and the user
              // can retry.
              sending.value = false
              if (ok) {
                sent.value = true
              } else {
                failed.value = true
              }
            }
          },
        ) { Text(resolver.resolve(UiText.REPORT_SEND)) }
      }
    },
    dismissButton = {
      if (!sent.value) {
        TextButton(onClick = onDismiss, enabled = !sending.value) {
          Text(resolver.resolve(UiText.CANCEL))
        }
      }
    },
  )
}
