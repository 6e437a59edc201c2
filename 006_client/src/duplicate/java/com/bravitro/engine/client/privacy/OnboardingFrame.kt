/*
 * Shows a modal bottom sheet where the user picks between a standard and an enhanced pictures
 * option, then confirms. PicturesChoiceSheet reads two boolean flows from a PicturesChoice
 * component: one decides whether the sheet appears, the other which option is selected. It passes
 * that selection and the component's select and confirm methods into PicturesChoiceContent, which
 * only draws the radio rows and buttons. Selecting a row calls select, and the choice flow's next
 * value moves the highlighted radio. Continue calls confirm, and dismissing the sheet calls
 * decline.
 */
package com.bravitro.engine.client.privacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.AppText
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton
import com.bravitro.engine.client.screens.ScrollIndicator
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.GlassModalBottomSheet
import com.bravitro.engine.client.theme.pictures

/**
 * Bottom sheet offering the standard/enhanced pictures choice of a [PicturesChoice] component.
 * Selecting an option, confirming ("Continue") and dismissing (which declines) all go to the
 * component; the only callback surfaced is [onPrivacy].
 *
 * @param privacyVisible when true, the sheet is not shown.
 * @param standardPicturesPartner when true, the standard option uses the partner wording.
 */
@Composable
fun PicturesChoiceSheet(
    component: PicturesChoice,
    onPrivacy: () -> Unit,
    privacyVisible: Boolean = false,
    standardPicturesPartner: Boolean = false,
) {
    // Hidden while the privacy text is shown.
    if (!isAwaiting(component.awaitingFlow.collectAsState()) || privacyVisible) return
    // Collected only after the early return, so this flow is not subscribed while the sheet is
    // hidden.
    val choiceEnhanced = component.choiceValueFlow.collectAsState()
    // Dismissing the sheet declines the choice.
    GlassModalBottomSheet(
        component::decline,
        Modifier.testTag("engine.pictures_choice"),
    ) {
        // The content gets plain booleans and lambdas rather than the component, so it works with
        // any state holder that supplies them.
        PicturesChoiceContent(
            enhanced = isChoiceOn(choiceEnhanced),
            onSelect = component::select,
            onPrivacy = onPrivacy,
            onContinue = component::confirm,
            standardPicturesPartner = standardPicturesPartner,
        )
    }
}

/**
 * Called during composition, so reading value here still makes the sheet recompose when
 * awaitingFlow emits.
 */
private fun isAwaiting(state: State<Boolean>) = state.value

/**
 * Like isAwaiting, this read happens in composition, so a new choice value redraws the radio rows.
 */
private fun isChoiceOn(state: State<Boolean>) = state.value

@Composable
fun PicturesChoiceContent(
    enhanced: Boolean,
    onSelect: (Boolean) -> Unit,
    onPrivacy: () -> Unit,
    onContinue: () -> Unit,
    standardPicturesPartner: Boolean = false,
) {
    // Strings and dimensions come from composition locals, so the nearest provider above this call
    // decides text and sizes.
    val strings = LocalStringResolver.current
    val dimens = LocalSpacing.current
    // The outer column holds the scrolling area and then the Continue button, spaced by the same
    // dimens spacing used inside.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimens.horizontalPadding())
            .padding(bottom = dimens.bottomPadding()),
        verticalArrangement = Arrangement.spacedBy(dimens.spacing()),
    ) {
        // Scrollable content inside a non-filling weight, so the continue button stays
        // pinned below and the content scrolls when it does not fit.
        val scrollState = rememberScrollState()
        Box(Modifier.weight(1f, fill = false)) {
            // Shares scrollState with the ScrollIndicator below, so the hint follows this column's
            // offset.
            Column(
                Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(dimens.spacing()),
            ) {
                // Decorative: a null contentDescription keeps it out of accessibility, and the
                // title that follows carries the meaning.
                Icon(
                    imageVector = Icons.Outlined.pictures(),
                    contentDescription = null,
                    modifier = Modifier.size(dimens.iconSize()),
                    tint = MaterialTheme.colorScheme.primary,
                )
                // The title is the only string resolved with the format argument local, and
                // heading semantics let screen readers jump to it.
                AppText(
                    strings.resolve(UiString.PICTURES_CHOICE_TITLE, LocalPrimaryText.current),
                    Modifier.fillMaxWidth().semantics { heading() },
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
                )
                // Muted onSurfaceVariant colour sets the explanatory body apart from the title.
                Text(
                    strings.resolve(UiString.PICTURES_CHOICE_BODY),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // The binary choice as a radio group: standard first, enhanced second.
                Column(
                    modifier = Modifier.fillMaxWidth().selectableGroup(),
                ) {
                    // Each pair maps a choice value to its label. With enhanced = true, only the
                    // second row (value true) satisfies enhanced == value and shows as selected. A
                    // tap passes that row's value to onSelect, and the highlight changes only when
                    // the caller supplies a new enhanced.
                    listOf(
                        false to if (standardPicturesPartner) UiString.PICTURES_CHOICE_STANDARD_PARTNER else UiString.PICTURES_CHOICE_STANDARD,
                        true to UiString.PICTURES_CHOICE_ENHANCED,
                    ).forEach { (value, labelSource) ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = dimens.minHeight())
                                .testTag(if (value) "engine.pictures_choice.enhanced" else "engine.pictures_choice.standard")
                                .selectable(
                                    selected = enhanced == value,
                                    onClick = { onSelect(value) },
                                    role = Role.RadioButton,
                                )
                                .padding(vertical = dimens.verticalPadding()),
                            horizontalArrangement = Arrangement.spacedBy(dimens.spacing()),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Mirrors the row's selected expression, so the radio and the row's
                            // semantics always agree.
                            RadioButton(selected = enhanced == value, onClick = null) // row carries the click
                            // The weight lets a long label wrap within the remaining width instead
                            // of pushing the row wider.
                            Text(
                                strings.resolve(labelSource),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                    // Sits inside the scrolling column after the options, so on short screens it
                    // can scroll out of view while Continue stays visible.
                    EdgeTextButton(onClick = onPrivacy, modifier = Modifier.testTag("engine.pictures_choice.privacy")) {
                        Text(strings.resolve(UiString.PRIVACY_DATA_HANDLING))
                    }
                }
            }
            // Scroll-position hint drawn over the scrollable content.
            ScrollIndicator(scrollState)
        }

        // Outside the weighted box, so it is always laid out below the content. Its minimum height
        // comes from Dimens2 rather than the dimens local.
        Button(
            onClick = onContinue,
            colors = AccentControls.button(),
            modifier = Modifier.fillMaxWidth().heightIn(min = Dimens2.headerHeight).testTag("engine.pictures_choice.continue"),
        ) {
            // Uses the shared continue string, shown in titleMedium to match the button's
            // prominence.
            Text(strings.resolve(UiString.PURCHASE_CONTINUE), style = MaterialTheme.typography.titleMedium)
        }
    }
}
