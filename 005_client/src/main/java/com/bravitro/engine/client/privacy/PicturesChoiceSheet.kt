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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import com.bravitro.engine.client.LocalCompanionApps as companionApps
import com.bravitro.engine.client.designsystem.atoms.EdgeTextButton
import com.bravitro.engine.client.designsystem.atoms.WholeWordsText
import com.bravitro.engine.client.LocalSpacing as localSpacing
import com.bravitro.engine.client.LocalStringResolver as pluralResolver
import com.bravitro.engine.client.screens.ScrollDownHint
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.AccentControls
import com.bravitro.engine.client.theme.LayoutDimens
import androidx.compose.material.icons.outlined.Image as PicturesChoice
import com.bravitro.engine.client.theme.GlassModalBottomSheet

/**
 * Picture choice sheet: radio rows for the standard picker and enhanced access, a privacy control (→ [onPrivacy])
 * and a single Continue action. Dismissing the sheet declines the choice. Shown only while the component's
 * prompt-visibility flow is true and [privacyVisible] is false.
 */
@Composable
internal fun PicturesChoiceSheet(
    component: PictureConsentManager,
    onPrivacy: () -> Unit,
    /**
     * True while the privacy screen is shown; suppresses this choice sheet.
     */
    privacyVisible: Boolean = false,
) {
    // Shown only while the prompt is visible and the privacy screen is not.
    val promptVisible by component.promptVisibleFlow.collectAsState()
    // Returning before the sheet is built removes it from composition, so hiding the prompt or
    // opening the privacy screen closes it without calling decline. Only an explicit dismiss of a
    // shown sheet declines.
    if (!promptVisible || privacyVisible) return
    // The selection is collected after the early return, so it is only observed while the sheet
    // can be shown; true means the enhanced row is selected.
    val selected by component.selectedFlow.collectAsState()
    // Dismissing the sheet declines the choice.
    GlassModalBottomSheet(onDismissRequest = component::acceptChoice, modifier = Modifier.testTag("engine.pictures_choice")) {
        // The callbacks are remembered per component so recomposition reuses the same instances,
        // and a new component gets fresh ones.
        PicturesChoiceContent(
            enhanced = selected,
            onSelect = remember(component) { SelectRequestRef(component) },
            onPrivacy = onPrivacy,
            onContinue = remember(component) { ConfirmRequestRef(component) },
        )
    }
}

/**
 * Body of [PicturesChoiceSheet]: a scrollable choice block above a pinned Continue button, with the companion apps
 * name substituted into the title. Continue uses the accent button colours; the privacy control sits under the
 * radio rows.
 */
@Composable
fun PicturesChoiceContent(enhanced: Boolean, onSelect: (Boolean) -> Unit, onPrivacy: () -> Unit, onContinue: () -> Unit) {
    val stringResolver = pluralResolver.current
    val spacing = localSpacing.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = spacing.screenHorizontal)
            .padding(bottom = spacing.sheetBottom),
        verticalArrangement = Arrangement.spacedBy(spacing.itemGap),
    ) {
        // The scroll state is hoisted out of the scrolling Column so ScrollDownHint, a sibling in
        // the Box, can read the same position.
        val scrollState = rememberScrollState()
        // Scrollable region (icon + title + body + radios + privacy link); Continue stays pinned below.
        Box(modifier = Modifier.weight(1f, fill = false)) {
            Column(
                modifier = Modifier.verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(spacing.itemGap),
            ) {
            // The icon is decorative and carries no content description, because the heading below
            // it already gives the sheet's meaning to screen readers.
            Icon(
                imageVector = Icons.Outlined.PicturesChoice,
                contentDescription = null,
                modifier = Modifier.size(spacing.iconLarge),
                tint = MaterialTheme.colorScheme.primary,
            )
            // The title is marked as a heading so screen readers can jump to it directly.
            WholeWordsText(
                stringResolver.format(UiText.PICTURES_CHOICE_TITLE, companionApps.current),
                Modifier
                    .fillMaxWidth()
                    .semantics { heading() },
                MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                stringResolver.resolve(UiText.PICTURES_CHOICE_BODY),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // selectableGroup makes accessibility services announce the two rows as one radio
            // group, so exactly one of them is reported as selected at a time.
            Column(modifier = Modifier.fillMaxWidth().selectableGroup(), verticalArrangement = Arrangement.Top) {
                // The standard and enhanced radio rows, followed by the privacy link.
                listOf(
                    false to UiText.PICTURES_CHOICE_STANDARD,
                    true to UiText.PICTURES_CHOICE_ENHANCED,
                ).forEach { (value, titleText) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = spacing.minTouchTarget)
                            .testTag(if (value) "engine.pictures_choice.enhanced" else "engine.pictures_choice.standard")
                            .selectable(selected = enhanced == value, role = Role.RadioButton, onClick = { onSelect(value) })
                            .padding(vertical = spacing.rowVertical),
                        horizontalArrangement = Arrangement.spacedBy(spacing.itemGap),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null because the enclosing Row's selectable handles the tap;
                        // giving the RadioButton its own handler would make a second click target
                        // and a duplicate accessibility node.
                        RadioButton(selected = enhanced == value, onClick = null)
                        Text(stringResolver.resolve(titleText), modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    }
                }

                // The privacy control is inside the scroll region, so on short screens it may sit
                // below the fold, and the hint tells the user that more content follows.
                EdgeTextButton(
                    onClick = onPrivacy,
                    modifier = Modifier.testTag("engine.pictures_choice.privacy"),
                ) { Text(stringResolver.resolve(UiText.PRIVACY_DATA_HANDLING)) }
            }
            }
            // Hint that there is more content to scroll to.
            ScrollDownHint(scrollableState = scrollState)
        }

        // Continue uses the accent button colours.
        Button(
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth().heightIn(min = LayoutDimens.toolbarHeight).testTag("engine.pictures_choice.continue"),
            colors = AccentControls.button(),
        ) { Text(stringResolver.resolve(UiText.PURCHASE_CONTINUE), style = MaterialTheme.typography.titleMedium) }
    }
}
