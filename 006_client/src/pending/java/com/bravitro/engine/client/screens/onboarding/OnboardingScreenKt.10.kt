package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ColorParser

/**
 * The curve rises steeply and then settles slowly, so motion starts fast and eases into place.
 */
internal val easing = CubicBezierEasing(0.16f, 1f, 0.3f, 1f)

private const val PAGE_OFFSET_FRACTION = 0.12f

@Composable
private fun TaskPage(component: OnboardingComponent) {
    val dims = LocalSpacing.current
    val strings = LocalStringResolver.current
    // Collected as state so tiles recompose when the selection changes. Comparing with == marks at
    // most one tile as selected. A value that matches no entry leaves none selected.
    val selected by component.selectedTask.collectAsState()
    AnimatedPageLayout(slideFromEnd = true) {
        // A smaller headline on compact layouts.
        val headingStyle =
            if (ColorParser.isCompactTheme()) {
                MaterialTheme.typography.headlineMedium
            } else {
                MaterialTheme.typography.headlineLarge
            }
        Column(
            verticalArrangement = Arrangement.spacedBy(dims.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // The heading semantics let screen readers jump to the title. The "task" tag gives
            // tests a stable handle for this page.
            AppText(
                text = strings[UiString.ONBOARDING_TASK_TITLE],
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .testTag(UiKeys.onboardingTitleKey("task"))
                        .semantics { heading() },
                style =
                    headingStyle.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
            )
            Text(
                text = strings[UiString.ONBOARDING_TASK_SUBTITLE],
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }

        Spacer(Modifier.height(dims.sectionSpacing))

        // A single-select group that adapts to the window width: two tiles per row
        // on wide layouts, one full-width tile per row on compact.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.spacedBy(dims.itemSpacing),
            horizontalAlignment = Alignment.Start,
        ) {
            // chunked leaves a shorter last row when the entry count is odd on a wide window. Its
            // single tile then takes the whole row width through weight(1f).
            FirstTask.entries.chunked(if (isWideWindow()) 2 else 1).forEach { rowTasks ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(dims.itemSpacing),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tile gets weight(1f), so tiles in a row split its width evenly. The
                    // row's IntrinsicSize.Min height plus fillMaxHeight stretches every tile to
                    // the tallest one, so a longer title does not leave its neighbour shorter.
                    rowTasks.forEach { item ->
                        TaskTile(
                            item = item,
                            title = strings[item.title],
                            selected = selected == item,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            testKey = UiKeys.onboardingTaskKey(item.lowerName()),
                            onClick = { component.onSelected(item) },
                        )
                    }
                }
            }
        }
    }
}
