package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.text.style.TextAlign
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.Dimens2

private const val PAGE_COUNT = 4
private const val DISABLED_ALPHA = 0.12f

// Page frame body: fills the area inside the scaffold insets and centers the page at the top.
@Composable
private fun OnboardingPageFrameBody(
    showBack: Boolean,
    showSkip: Boolean,
    dimens: Spacing,
    content: @Composable ColumnScope.() -> Unit,
    showNext: Boolean,
    showDots: Boolean,
    insets: PaddingValues,
) {
    // Padding comes before measurement, so the constraints seen inside exclude the scaffold
    // insets.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().padding(insets),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Passes the constraints scope so PageContent can read the available size.
        PageContent(showBack, showSkip, dimens, content, showNext, showDots, this)
    }
}

// Label shown inside the main button.
@Composable
private fun MainButtonLabel(text: String) {
    AppText(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        textAlign = TextAlign.Center,
    )
}

/**
 * Submits only when a task is selected; with none it does nothing. The starter text is resolved to
 * a string before it reaches the component.
 */
private fun dispatchSelected(state: State<FirstTask?>, component: OnboardingComponent, resolver: StringResolver) {
    readSelectedTourPage(state)?.let {
        component.submitDraft(resolver(it.starterText))
    }
}

@Composable
private fun ColumnScope.TaskPageActions(
    dimens: Spacing,
    component: OnboardingComponent,
    resolver: StringResolver,
    selectedTourPage: State<FirstTask?>,
) {
    // Back and Continue share one row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimens.buttonSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (component.canGoBack) {
            // Keyed on component so the same bound reference is reused across recompositions and
            // rebuilt only when the component changes.
            val onBack = remember(component) { component::requestBack }
            TextButton(
                onClick = onBack,
                modifier = Modifier
                    .heightIn(min = Dimens2.tapTargetMin)
                    .testTag("engine.onboarding.back"),
            ) { Text(resolver(UiString.BACK), maxLines = 1) }
        }
        // Continue stays disabled until a task is picked. The click handler reads the state again,
        // so a stale enabled button still submits nothing.
        val enabled = readSelectedTourPage(selectedTourPage) != null
        // weight(1f) gives Continue all width left after Back, or the full row when Back is
        // hidden.
        MainButton(
            text = resolver(UiString.PURCHASE_CONTINUE),
            testTag = "engine.onboarding.next",
            enabled = enabled,
            modifier = Modifier.weight(1f),
            onClick = { dispatchSelected(selectedTourPage, component, resolver) },
        )
    }
}

private fun SemanticsPropertyReceiver.markHeading() {
    heading()
}

private fun onTaskSelected(component: OnboardingComponent, task: FirstTask) {
    component.selectTask(task)
}
