/*
 * Renders the onboarding flow in Compose. OnboardingScreen subscribes to the component's state and
 * child stack. While the rules child is not active, it shows either a tour page or the deck-select
 * page, depending on the current step. A child-stack host composed after it draws the rules sheet
 * with a fade, or nothing. TourPage lays out a scrollable, padded column that ends in a dot footer
 * and overlays a scroll indicator. TourDots draws one dot per tour step, widens and colours the
 * current one, and gives the row a single accessibility description.
 */
package com.bravitro.engine.client.screens.onboarding

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.screens.ScrollIndicator
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.ColorParser

/**
 * The first-run onboarding flow: shows the current step's page unless the rules
 * sheet is the active child, which is rendered on top through the child stack.
 */
@Composable
fun OnboardingScreen(component: OnboardingComponent) {
    // Delegated state, so any new model from the component recomposes the screen and may switch
    // the step below.
    val model by component.state.subscribeAsState()
    val step = model.step

    val currentBackStack by component.childStack.subscribeAsState()
    // Keyed on the active child, so the flag is rebuilt whenever the stack's top changes and is
    // true only for the rules child.
    val isRulesChild = remember(currentBackStack.active) {
        derivedStateOf {
            currentBackStack.active.instance is OnboardingComponent.Child.Rules
        }
    }

    // While the rules sheet is active, the page is left out of composition entirely rather than
    // hidden, so state remembered inside it, such as the tour page's scroll position, starts fresh
    // when it returns.
    if (!isRulesChild.value) {
        Box(modifier = Modifier.fillMaxSize().testTag(UiKeys.Onboarding.SCREEN)) {
            // A Tour step carries its own data and is passed to the page. DeckSelect needs only
            // the component.
            when (step) {
                is OnboardingStep.Tour ->
                    TourPage(step, component, active = true)

                OnboardingStep.DeckSelect -> DeckSelectPage(component)
            }
        }
    }

    // Composed after the page box, so the rules sheet draws over it, with a fade as children
    // change.
    Children(
        stack = component.childStack,
        modifier = Modifier.fillMaxSize(),
        animation = stackAnimation(fade())
    ) { child ->
        when (child.instance) {
            is OnboardingComponent.Child.Rules -> RulesSheet(component.rulesComponent)
            // The None child draws nothing, which leaves the step page as the only visible
            // content.
            OnboardingComponent.Child.None -> Unit
        }
    }
}

/** One tour page: scrollable page content with a scroll indicator on top. */
@Composable
private fun TourPage(page: OnboardingStep, component: OnboardingComponent, active: Boolean) {
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    val wide = ColorParser.isWideLayout()
    val scroll = rememberScrollState()
    // Lowercased step name passed to stepKey, giving each step a distinct test tag.
    val pageName = page.name.lowercase()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag(UiKeys.Onboarding.stepKey(pageName)),
        contentAlignment = Alignment.TopStart
    ) {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // Wide layouts get the larger page padding; everything else uses the default.
            val pagePadding = if (wide) dimens.pagePaddingWide() else dimens.pagePadding()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(pagePadding),
                verticalArrangement = Arrangement.spacedBy(dimens.sectionSpacing())
            ) {
                // Weighted spacer placed ahead of the footer so it takes the remaining column
                // height before the dots.
                Spacer(Modifier.weight(1f))

                // Footer: progress dots.
                val position = OnboardingStep.entries.indexOf(page).coerceAtLeast(0)
                // Position is the step's index in entries. A not-found result of -1 is raised to
                // 0, so the first dot is highlighted rather than none.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(dimens.itemSpacing())
                ) {
                    // Weight lets the dots take all of the row's width.
                    TourDots(
                        current = position,
                        count = OnboardingStep.TOUR_STEPS,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
        // Drawn after the column inside the same box, so it sits on top and follows the same
        // scroll state.
        ScrollIndicator(scroll)
    }
}

/**
 * The page-indicator dots. The row is collapsed into a single semantics node whose
 * description is the localized page position.
 */
@Composable
private fun TourDots(current: Int, count: Int, modifier: Modifier) {
    val dimens = LocalSpacing.current
    val colors = MaterialTheme.colorScheme
    val strings = LocalStringResolver.current
    // current is zero-based, so it is shifted for display; index 0 of 3 steps is announced as
    // position 1 of 3.
    val position = strings(UiString.TOUR_PAGE_POSITION, current + 1, count)
    // clearAndSetSemantics drops the individual dots from accessibility, so screen readers hear
    // only the position text.
    Row(
        modifier = modifier
            .testTag("engine.onboarding.tour_dots")
            .clearAndSetSemantics { contentDescription = position },
        horizontalArrangement = Arrangement.spacedBy(dimens.spacingSmall()),
        verticalAlignment = Alignment.Top
    ) {
        // One dot per step. If current is outside 0 until count, no dot is selected.
        repeat(count) { index ->
            val selected = index == current
            // The selected dot animates to the large width and the others back to the small one
            // whenever current changes.
            val width by animateDpAsState(if (selected) dimens.spacingLarge() else dimens.spacingSmall(), label = "dot")
            // Height is always spacingSmall and the shape is a circle, so unselected dots render
            // round and the wider selected dot renders as a pill.
            Box(
                modifier = Modifier
                    .size(width, dimens.spacingSmall())
                    .clip(CircleShape)
                    .background(if (selected) colors.primary else colors.outlineVariant)
            )
        }
    }
}
