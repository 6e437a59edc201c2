package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bravitro.engine.client.screens.ScrollIndicator
import com.bravitro.engine.client.theme.Breakpoints
import com.bravitro.engine.client.theme.Spacing

// Padded column that hosts a page's content, centered in the window's width,
// with the subscription note below it when it is not shown elsewhere.
@Composable
private fun PageFrame(
    dimens: Spacing,
    showNote: Boolean,
    tall: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // When the page is tall the note is left out here, so it can be shown elsewhere without
    // appearing twice.
    val showNoteInFrame = showNote && !tall
    Box(
        modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier =
                Modifier
                    .widthIn(max = Breakpoints.widthMedium)
                    .fillMaxWidth()
                    .padding(horizontal = dimens.pagePadding)
                    .padding(top = dimens.pageSpacing, bottom = dimens.pageBottomPadding),
            verticalArrangement = Arrangement.spacedBy(dimens.pageSpacing),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            content()
            // As the last child, the note gets the same pageSpacing gap as the page content.
            if (showNoteInFrame) SubscriptionNote()
        }
    }
}

// Scrollable page body sized against the available height, with a scroll indicator
// drawn over it.
@Composable
private fun BoxWithConstraintsScope.PageContent(
    narrow: Boolean,
    tall: Boolean,
    dimens: Spacing,
    showNote: Boolean,
    noteBelowContent: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The Column and the indicator share one state, so the indicator follows the real scroll
    // position.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Narrow or tall pages get at least the full available height, which lets
        // Arrangement.Center center tall content and lets a narrow page fill the window. With
        // maxHeight 800.dp, a narrow page's top padding is 96.dp.
        Column(
            modifier =
                Modifier
                    .widthIn(
                        max = if (narrow) Breakpoints.widthMedium else Breakpoints.widthLarge,
                    ).fillMaxWidth()
                    .heightIn(
                        min = if (narrow || tall) maxHeight else dimens.largeSpacing,
                    ).padding(horizontal = if (narrow) dimens.largeSpacing else dimens.pagePadding)
                    // A narrow layout starts 12% of the available height down.
                    .padding(top = if (narrow) maxHeight * 0.12f else dimens.pageSpacing, bottom = dimens.pageBottomPadding),
            verticalArrangement = if (tall && !narrow) Arrangement.Center else Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
            // The note shows here only when both flags are set. The Spacer keeps it apart from the
            // content.
            if (showNote && noteBelowContent) {
                Spacer(Modifier.height(dimens.noteSpacing))
                SubscriptionNote()
            }
        }
    }
    // This is drawn after the scrolling Column so it sits on top of the content.
    ScrollIndicator(scrollState)
}
