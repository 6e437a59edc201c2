package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.Spacing

/**
 * Memory card: the memory text, the quote, then "Open chat" (or a note that
 * the chat was deleted) under it. The delete icon sits at the row's trailing
 * edge and is lifted by the same offset that is taken off the row's end padding.
 */
@Composable
private fun MemoryCard(
    dto: UserMemoryDto,
    profileState: SettingsViewModel,
) {
    val resolver = LocalStringResolver.current
    val spacing = Spacing.current
    // How far the delete icon is lifted; also taken off the row's end padding.
    val contentOffset = (IconButtonDefaults.LargeButtonSize / 2) +
        (ProfileLibrary.THRESHOLD_RING_SHELL / 2f)

    // The end padding can go below zero if contentOffset exceeds horizontalPadding(); this only
    // holds while the spacing stays larger than half the button plus half the ring shell.
    Row(
        modifier = Modifier.padding(start = spacing.horizontalPadding(), top = spacing.verticalPadding() / 2, end = spacing.horizontalPadding() - contentOffset),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1 lets the text column fill the width left over after the fixed-size delete icon,
        // so long memories wrap instead of pushing the icon out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing()),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = dto.text,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = resolver.format(UiText.MEMORY_YOU_SAID, dto.quote),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // No chat to open once its session is deleted.
            if (dto.sessionDeleted) {
                // Vertical padding approximates the height the text button would take, so the card
                // keeps a similar height either way.
                Text(
                    text = resolver.resolve(UiText.MEMORY_FROM_DELETED_CHAT),
                    modifier = Modifier.padding(vertical = spacing.smallPadding()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            } else {
                TextButton(
                    onClick = { profileState.forgetSession(dto) },
                    modifier = Modifier.testTag(UiTestTags.profileMemoriesChatKey(dto.id)),
                    contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
                ) {
                    Text(resolver.resolve(UiText.MEMORY_OPEN_CHAT))
                }
            }
        }

        // Pairs with the reduced end padding: the icon is lifted by contentOffset so it lines up
        // with the top of the text, and the row's end padding shrinks by the same amount so the
        // icon sits near the trailing edge.
        IconButton(
            onClick = { profileState.deleteMemory(dto) },
            modifier = Modifier
                .offset(y = -contentOffset)
                .testTag(UiTestTags.profileMemoriesDeleteKey(dto.id)),
        ) {
            Icon(resolver.resolve(UiText.MEMORY_DELETE_CD), LucideIcons.Trash2)
        }
    }
}

@Composable
fun AboutPage(
    profileState: SettingsViewModel,
    onLinkClick: (String) -> Unit,
    spacerHeight: Dp,
) {
    Text(
        text = LocalPrimaryText.current,
        modifier = Modifier.onTextEdge(),
        style = MaterialTheme.typography.headlineSmall,
    )

    // The false flag is passed positionally; the legal section is shown inside this block.
    OnboardingFetchData(onLinkClick, false) {
        LegalSection(profileState = profileState)
    }

    val resolver = LocalStringResolver.current
    Text(
        text = resolver.format(UiText.ABOUT_NOT_PROFESSIONAL_ADVICE, LocalPrimaryText.current),
        modifier = Modifier.onTextEdge().testTag("engine.about.advice_note"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )

    SettingsNote()

    // The caller sets the trailing space, so the page can clear whatever sits below it.
    Spacer(Modifier.height(spacerHeight))
}
