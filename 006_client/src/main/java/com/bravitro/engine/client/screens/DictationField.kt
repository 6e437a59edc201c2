/*
 * Renders a text field that can be filled by voice, coordinated through a shared DictationState
 * read from a composition local. That state's `text` holds the id of the field that owns the
 * current dictation, and a field shows its live view only while dictation is listening and it is
 * the owner. Tapping the mic asks for microphone permission, and on a grant `startDictation`
 * claims the field and hands `DictationStarter` readers and writers for the field's latest value.
 * Errors release the claim unless dictation is still listening, and are reported through
 * `onError`, with a retry when the error allows one. Removing the field from the composition stops
 * and releases any dictation it still owns.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalThemeConfig
import com.bravitro.engine.client.audio.DictationStarter
import com.bravitro.engine.client.audio.rememberPermissionRequester
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.DictationMic
import com.bravitro.engine.client.theme.Dimens
import kotlinx.coroutines.launch

/**
 * The dictation state supplied for the current subtree, or null when no
 * provider is present; consumers treat null as "no dictation affordance".
 */
val LocalDictationState = staticCompositionLocalOf<DictationState?> { null }

/**
 * Text input with voice dictation: while a dictation for this field is listening,
 * the field is replaced in place by a level bar plus the live transcript;
 * otherwise an `OutlinedTextField` renders, followed by a row with the mic
 * (only when dictation is available and idle), cancel and done buttons.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalFoundationApi::class)
@Composable
fun DictationField(
  id: String,
  value: String,
  onValueChange: (String) -> Unit,
  label: String,
  onDone: () -> Unit,
  onCancel: () -> Unit,
  fieldTag: String,
  doneTag: String,
  cancelTag: String,
  modifier: Modifier = Modifier,
  minLines: Int = 3,
) {
  val localizer = LocalStringResolver.current
  val theme = LocalThemeConfig.current
  val dictation = LocalDictationState.current
  // Falls back to false when no provider is present, so a field without dictation support behaves
  // as a plain text field.
  val listening =
    dictation?.callbacks?.listeningFlow?.collectAsState()?.value ?: false
  // Both conditions are needed. For example, while field "b" is listening, field "a" sees
  // listening true but an owner id of "b", so "a" stays inactive and keeps its text field.
  val isActive = listening && dictation?.text?.value == id

  // Leaving the composition ends a dictation that still belongs to this field.
  DisposableEffect(id, dictation) {
    onDispose {
      // Checks ownership at dispose time so that a field leaving the screen never stops a
      // dictation that another field has claimed since.
      if (dictation != null && dictation.text.value == id) {
        if (dictation.callbacks.listeningFlow.value) {
          dictation.callbacks.stop()
        }
        // Clears the owner even when nothing is listening, so a stale id cannot make a later field
        // with the same id look active.
        dictation.text.value = null
      }
    }
  }
  val bringIntoViewRequester = remember { BringIntoViewRequester() }
  val scope = rememberCoroutineScope()
  val focusManager = LocalFocusManager.current
  // Update-state holders let the dictation callbacks, which outlive this composition pass, read
  // the newest value and handler instead of those captured when the mic was tapped.
  val currentValue = rememberUpdatedState(value)
  val currentOnValueChange = rememberUpdatedState(onValueChange)
  val permissionRequester = rememberPermissionRequester()
  // Resolved during composition and captured by the permission-denied callback below.
  val permissionMessage = localizer.resolve(UiString.VOICE_MIC_PERMISSION_NEEDED)

  Column(
    modifier = modifier
      .fillMaxWidth()
      .bringIntoViewRequester(bringIntoViewRequester),
    verticalArrangement = Arrangement.spacedBy(theme.microSpacing),
  ) {
    // The null check repeats what isActive implies, and lets `dictation` be used as non-null in
    // this branch.
    if (isActive && dictation != null) {
      val captureLevel by dictation.callbacks.levelFlow.collectAsState()
      val partialText by dictation.callbacks.partialTextFlow.collectAsState()
      LevelBar(
        captureLevel,
        { dictation.callbacks.stop() },
        { dictation.callbacks.cancel() },
        transcript = partialText,
      )
      // Keeps any text already in the field visible under the live transcript while listening.
      if (value.isNotBlank()) {
        Text(
          text = value,
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    } else {
      OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = Dimens.fieldMinHeight)
          .onFocusEvent { focusState ->
            // Keeps the focused field visible above the keyboard.
            if (focusState.isFocused) {
              scope.launch { bringIntoViewRequester.bringIntoView() }
            }
          }
          .testTag(fieldTag),
        label = { Text(text = label) },
        maxLines = 14,
        minLines = minLines,
      )
    }
    // The cancel, done and mic row is hidden while this field dictates, leaving the level bar's
    // stop and cancel as the only controls.
    if (!isActive) {
      FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(theme.microSpacing, Alignment.End),
        verticalArrangement = Arrangement.spacedBy(theme.rowSpacing),
      ) {
        // Hidden while any field is listening, since `listening` is not tied to this id, so a
        // second field cannot start a concurrent dictation.
        if (dictation != null && dictation.callbacks.isAvailable && !listening) {
          // Focus is cleared before the permission prompt, and a grant starts dictation through
          // the update-state holders rather than the raw parameters.
          FilledTonalIconButton(
            onClick = {
              focusManager.clearFocus()
              permissionRequester.request { granted ->
                if (granted) {
                  startDictation(dictation, id, currentValue, currentOnValueChange)
                } else {
                  // A denied permission is reported with a retry that asks again.
                  dictation.onError(permissionMessage, null) {
                    // The retry asks for permission once more, and a second denial ends silently
                    // without another error.
                    permissionRequester.request { retryGranted ->
                      if (retryGranted) {
                        startDictation(dictation, id, currentValue, currentOnValueChange)
                      }
                    }
                  }
                }
              }
            },
            modifier = Modifier
              .defaultMinSize(theme.minTouchTarget, theme.minTouchTarget)
              .testTag("engine.series.dictate"),
          ) {
            Icon(
              imageVector = Icons.Filled.DictationMic,
              contentDescription = localizer.resolve(UiString.VOICE_INPUT),
            )
          }
        }
        TextButton(
          onClick = onCancel,
          modifier = Modifier
            .defaultMinSize(minHeight = theme.minTouchTarget)
            .testTag(cancelTag),
        ) {
          Text(text = localizer.resolve(UiString.CANCEL))
        }
        Button(
          onClick = onDone,
          modifier = Modifier
            .defaultMinSize(minHeight = theme.minTouchTarget)
            .testTag(doneTag),
          colors = AccentControls.button(),
        ) {
          Text(text = localizer.resolve(UiString.DONE))
        }
      }
    }
  }
}

/**
 * Marks [id] as the dictating field and starts a dictation whose results are
 * written through [onValueChange]; does nothing without dictation support or
 * while the engine is busy.
 */
private fun startDictation(
  dictation: DictationState?,
  id: String,
  value: State<String>,
  onValueChange: State<(String) -> Unit>,
  restart: Boolean = false,
) {
  // Without a provider or while the engine is busy, the call returns before claiming the field, so
  // no other state changes.
  if (dictation == null) return
  if (dictation.callbacks.isBusy) return
  // The owner id is set before `onStart` and the start call, so the field turns active as soon as
  // listening becomes true.
  dictation.text.value = id
  dictation.onStart()
  // Arguments in order are the callbacks, a reader of the current text, a writer for new text, the
  // error handler, null, the language tag and the restart flag.
  DictationStarter.start(
    dictation.callbacks,
    { value.value },
    { text -> onValueChange.value(text) },
    { message, error: Throwable?, retryable ->
      // Release the field unless a dictation is still listening.
      if (
        dictation.text.value == id &&
        !dictation.callbacks.listeningFlow.value
      ) {
        // If the error arrives while listening is still true, the claim is kept so the live view
        // stays on this field.
        dictation.text.value = null
      }
      // A retryable error offers a retry that re-runs this function with `restart` set to true,
      // while a non-retryable error passes null so no retry is offered.
      dictation.onError(
        message,
        error,
        if (retryable) {
          { startDictation(dictation, id, value, onValueChange, true) }
        } else {
          null
        },
      )
    },
    null,
    dictation.languageTag,
    restart,
  )
}
