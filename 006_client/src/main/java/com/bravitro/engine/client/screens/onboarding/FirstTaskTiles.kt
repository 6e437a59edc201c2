/*
 * Shows the onboarding first-task checklist. FirstTaskOffer reads the draft flow, resolves each
 * FirstTask's starter text, and lays out one TaskTile per task in rows of one or two. Picking a
 * tile passes that task's starter text to onDraft. The checklist stays up only while the draft is
 * blank or, after trimming, equals one of the starters. Outlined_icon gives each tile its glyph,
 * and onboardingActiveLocal gates the whole offer.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.hoverHandCursor
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.isWideLayout
import com.bravitro.engine.client.theme.Customer
import com.bravitro.engine.client.theme.Picture
import com.bravitro.engine.client.theme.constrainedWidth
import com.bravitro.engine.client.theme.Dimens2
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether onboarding is active. Defaults to `false`; [FirstTaskOffer] renders nothing
 * unless a provider sets it to `true`.
 */
val onboardingActiveLocal: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** The outlined glyph shown for each [FirstTask]. */
internal fun FirstTask.Outlined_icon(): ImageVector =
  when (this) {
    // The when has no else branch, so it covers every FirstTask entry, and a new entry will not
    // compile until it is given a glyph here.
    FirstTask.Reviews -> Icons.Outlined.Star
    // Customer and Picture are resolved through the imported theme extensions, not through the
    // material icon set.
    FirstTask.Customer -> Icons.Outlined.Customer
    FirstTask.Picture -> Icons.Outlined.Picture
    FirstTask.PromoEmail -> Icons.Outlined.Email
    FirstTask.ReviewRequest -> Icons.Outlined.ThumbUp
    FirstTask.WeekPosts -> Icons.Outlined.DateRange
  }

/**
 * ONE first task as a picked-or-not tile. [choice] selects the a11y role: [Role.RadioButton]
 * when it is a choice, [Role.Button] otherwise. The tile height is a minimum, so tiles still
 * grow with font scale.
 */
@Composable
internal fun TaskTile(
  task: FirstTask,
  label: String,
  picked: Boolean,
  modifier: Modifier,
  tag: String,
  choice: Boolean = true,
  onPick: () -> Unit,
) {
  val dimens = LocalSpacing.current
  val colors = LocalColorScheme.current
  // This Surface overload, with selected and onClick, makes the whole tile clickable. A border is
  // drawn only when picked, so an unpicked tile is set apart from a picked one by its container
  // colour alone.
  Surface(
    selected = picked,
    onClick = onPick,
    modifier = modifier
      .heightIn(min = dimens.rowMinHeight)
      .hoverHandCursor()
      .testTag(tag)
      .semantics { role = if (choice) Role.RadioButton else Role.Button },
    shape = MaterialTheme.shapes.large,
    border = if (picked) {
      BorderStroke(Dimens2.borderWidth, colors.primary)
    } else {
      null
    },
    color = if (picked) {
      MaterialTheme.colorScheme.primaryContainer
    } else {
      MaterialTheme.colorScheme.surfaceContainer
    },
  ) {
    Row(
      modifier = Modifier.padding(
        horizontal = dimens.horizontalPadding,
        vertical = dimens.rowGap,
      ),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(dimens.rowGap),
    ) {
      // The icon is decorative (null description) because the label text already names the task
      // for screen readers.
      Icon(
        task.Outlined_icon(),
        contentDescription = null,
        tint = if (picked) {
          MaterialTheme.colorScheme.onPrimaryContainer
        } else {
          MaterialTheme.colorScheme.primary
        },
      )
      // The weight(1f) modifier on the label fills the space left in the row, which pushes the
      // check icon to the trailing edge and wraps long labels instead of squeezing the icons.
      Text(
        text = label,
        style = MaterialTheme.typography.bodyLarge,
        color = if (picked) {
          MaterialTheme.colorScheme.onPrimaryContainer
        } else {
          MaterialTheme.colorScheme.onSurface
        },
        modifier = Modifier.weight(1f),
      )
      // FirstTaskOffer always passes picked = false, so the check mark never appears in that
      // checklist.
      if (picked) {
        Icon(
          Icons.Filled.CheckCircle,
          contentDescription = null,
          tint = colors.primary,
        )
      }
    }
  }
}

/**
 * The first-task checklist shown during onboarding: every [FirstTask] as a tile, and picking
 * one writes its starter text into the draft. The tiles show while the draft is blank or
 * still holds an untouched starter; once the user writes something else they step away.
 */
@Composable
fun FirstTaskOffer(
  draft: StateFlow<String>,
  onDraft: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Returning before collectAsState means the draft flow is not collected while onboarding is
  // inactive.
  if (!onboardingActiveLocal.current) return
  val strings = LocalStringResolver.current
  val dimens = LocalSpacing.current
  // Each draft emission recomposes the offer, which runs the starter-match check again.
  val draftValue by draft.collectAsState()
  // The same resolved strings are used for matching and for onPick. The text a tile writes
  // therefore always matches, so if onDraft updates the draft, the tiles stay visible after a
  // pick.
  val starters = FirstTask.entries.associateWith { strings.resolve(it.starterText) }
  // A draft that matches no starter was written by the user, so the tiles step away.
  if (draftValue.isNotBlank() && starters.values.none { it.trim() == draftValue.trim() }) return
  Box(
    modifier = modifier,
    contentAlignment = Alignment.Center,
  ) {
    // The column scrolls because tiles only set a minimum height, so large font scales can push
    // the list past the screen.
    Column(
      modifier = Modifier
        .constrainedWidth(Breakpoints.widthContent)
        .verticalScroll(rememberScrollState())
        .padding(dimens.screenPadding)
        .testTag("engine.home.first_tasks"),
      verticalArrangement = Arrangement.spacedBy(dimens.itemGap),
    ) {
      Text(
        text = strings.resolve(UiString.ONBOARDING_TASK_TITLE),
        modifier = Modifier.semantics { heading() },
        style = MaterialTheme.typography.titleLarge,
      )
      // Two tiles per row on wide layouts, one otherwise.
      for (rowTasks in FirstTask.entries.chunked(if (isWideLayout()) 2 else 1)) {
        // The when lists six tasks, so a wide layout gives three rows of two and a narrow layout
        // gives six rows of one. Using IntrinsicSize.Min here, together with fillMaxHeight on each
        // tile, makes both tiles in a row as tall as the taller one.
        Row(
          modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
          horizontalArrangement = Arrangement.spacedBy(dimens.itemGap),
        ) {
          // The weight(1f) modifier splits a row evenly, and a lone tile in a one-per-row layout
          // takes the full width.
          for (task in rowTasks) {
            // With choice = false each tile is announced as a Button, since picking it writes text
            // rather than selecting an option.
            TaskTile(
              task = task,
              label = strings.resolve(task.title),
              picked = false,
              modifier = Modifier.weight(1f).fillMaxHeight(),
              tag = UiKeys.firstTaskKey(task.lowerName()),

              choice = false,
              onPick = { onDraft(starters.getValue(task)) },
            )
          }
        }
      }
    }
  }
}
