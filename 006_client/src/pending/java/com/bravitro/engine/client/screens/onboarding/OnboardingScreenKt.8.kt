package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.isWide
import com.bravitro.engine.client.designsystem.atoms.AppText

// Body of the request page: title and hint, then the card holding the request itself.
@Composable
private fun ColumnScope.RequestPageContent(
    dimens: Spacing,
    strings: StringResolver,
    page: FirstTask,
    component: OnboardingComponent,
    state: State<OnboardingStep>,
) {
    // Wide layouts use the smaller headline.
    val titleStyle = if (isWide()) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineLarge
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.contentSpacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading semantics mark the title as a heading for screen readers, and the test tag
        // lets UI tests find it.
        AppText(
            strings.resolve(page.title),
            Modifier
                .fillMaxWidth()
                .testTag(UiKeys.testTag("request"))
                .semantics { heading() },
            titleStyle.copy(fontWeight = FontWeight.SemiBold),
        )
        Text(
            text = strings.resolve(UiString.ONBOARDING_REQUEST_HINT),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    // This gap is set apart from the contentSpacing inside the column above it.
    Spacer(Modifier.height(dimens.sectionSpacing))

    Surface(
        shape = MaterialTheme.shapes.extraLarge,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // The State holder is passed on unread, so this function never reads the step value and a
        // step change does not recompose it.
        RequestCard(dimens, page, component, state, strings)
    }
}

// Transparent top bar of an onboarding page; shows a skip button when skipping is allowed.
@Composable
private fun OnboardingTopBar(
    dimens: Spacing,
    onSkip: (() -> Unit)?,
    strings: StringResolver,
) {
    // The title is empty and the container transparent, so the page background shows behind the
    // bar.
    TopAppBar(
        title = {},
        actions = {
            if (onSkip != null) {
                // Without an onSkip handler the actions slot stays empty, so the bar shows no skip
                // control.
                TextButton(
                    onClick = onSkip,
                    modifier = Modifier.testTag("engine.onboarding.skip"),
                ) {
                    // With maxLines = 1 a long translation cannot wrap inside the actions slot.
                    Text(strings.resolve(UiString.ONBOARDING_SKIP), maxLines = 1)
                }
            }
        },
        expandedHeight = dimens.topBarHeight,
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}
