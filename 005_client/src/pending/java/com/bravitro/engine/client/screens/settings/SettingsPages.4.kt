package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.LocalPrimaryText
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.atoms.ListRow
import com.bravitro.engine.client.designsystem.atoms.DisclosureIcon
import com.bravitro.engine.client.designsystem.atoms.SwitchRow
import com.bravitro.engine.client.designsystem.molecules.CardBlock
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

internal object SettingsPages {

    // Free-text fields of the profile customize card.
    @Composable
    private fun ColumnScope.profileTextFields(
        res: StringResolver,
        mainName: String,
        dto: UserProfileDto,
        model: SettingsViewModel,
    ) {
        // This field allows up to 1500 characters over several lines. The reply-style field below
        // uses the same limits.
        ProfileTextField(
            label = res.resolve(UiText.PROFILE_KNOW_ABOUT_YOU, mainName),
            value = dto.aboutMe,
            maxLength = 1500,
            singleLine = false,
            onValueChange = remember(model, dto) {
                { v -> dto.saveEmail(model, v) }
            },
            tag = "engine.profile.about_me",
        )
        ProfileTextField(
            label = res.resolve(UiText.PROFILE_HOW_TO_REPLY, mainName),
            value = dto.replyStyle,
            maxLength = 1500,
            singleLine = false,
            onValueChange = remember(model, dto) {
                { v -> dto.savePhone(model, v) }
            },
            tag = "engine.profile.reply_style",
        )
    }

    @Composable
    private fun ColumnScope.memorySection(
        res: StringResolver,
        dto: UserProfileDto,
        model: SettingsViewModel,
        mainName: String,
    ) {
        SwitchRow(
            label = res.resolve(UiText.PROFILE_MEMORY),
            checked = dto.memory,
            onCheckedChange = remember(model, dto) {
                { enabled -> submitProfile(model, dto.copy(memory = enabled)) }
            },
            modifier = Modifier.testTag("engine.profile.memory"),
            meta = res.resolve(UiText.PROFILE_MEMORY_HINT, mainName),
            enabled = true,
        )
        // Navigation needs only the model, so this callback is keyed on model alone and survives
        // profile changes.
        ListRow(
            title = res.resolve(UiText.PROFILE_MEMORY_MANAGE),
            onClick = remember(model) { { model.navigate(Destination.MEMORIES) } },
            mark = DisclosureIcon.Chevron,
            modifier = Modifier.testTag("engine.profile.memory.manage"),
        )
    }

    // Content of the profile customize page; the memory card is shown only when memories are loaded.
    @Composable
    private fun ColumnScope.profileCustomizePage(
        state: AccountState.Content,
        model: SettingsViewModel,
        sectionSpacing: Dp,
    ) {
        val res = LocalStringResolver.current
        val mainName = LocalPrimaryText.current
        val dto = state.profile
        // The cards render in a fixed order: about-you fields, host profile fields, customize
        // text, reply language, then the optional memory card.
        TitledCard(
            title = res.resolve(UiText.PROFILE_ABOUT_YOU),
            subtitle = res.resolve(UiText.PROFILE_OPTIONAL_HINT, mainName),
        ) { ProfileFieldsSection(dto, model) }
        ScreenHost.renderProfileFields(state, model)
        TitledCard(
            title = res.resolve(UiText.PROFILE_CUSTOMIZE),
            modifier = Modifier.testTag("engine.profile.customize"),
        ) { profileTextFields(res, mainName, dto, model) }
        ScreenHost.renderProfileRow(state, model, UiText.PROFILE_DEFAULT_REPLY_LANGUAGE)
        // A null memories value hides the toggle and the manage link together. An empty list still
        // shows them.
        if (state.memories != null) {
            SectionCard {
                memorySection(res, dto, model, mainName)
            }
        }
        // The trailing spacer keeps the gap after the last card the same whether or not the memory
        // card is present.
        Spacer(Modifier.height(sectionSpacing))
    }

    @Composable
    private fun ColumnScope.memoryFullWarning(res: StringResolver, mainName: String) {
        Text(
            text = res.resolve(UiText.MEMORY_FULL, mainName),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * Wraps the error-coloured full-memory warning in its own card block.
     */
    @Composable
    private fun ColumnScope.memoriesFullCard(res: StringResolver, mainName: String) {
        CardBlock { memoryFullWarning(res, mainName) }
    }

    @Composable
    private fun ColumnScope.emptyMemoriesText(res: StringResolver, mainName: String) {
        Text(
            text = res.resolve(UiText.PROFILE_MEMORIES_EMPTY, mainName),
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    @Composable
    private fun ColumnScope.emptyMemoriesCard(res: StringResolver, mainName: String) {
        CardBlock { emptyMemoriesText(res, mainName) }
    }

    @Composable
    private fun RowScope.clearAllMemoriesText(res: StringResolver) {
        Text(
            text = res.resolve(UiText.MEMORY_CLEAR_ALL),
            color = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * Raises the flag through setFlag rather than assigning the state directly, the same path that
     * hide and confirmClearAll use.
     */
    private fun MutableState<Boolean>.enable() = setFlag(this, true)

    // Closes the confirmation and clears all memories.
    private fun SettingsViewModel.confirmClearAll(state: MutableState<Boolean>) {
        // The dialog flag is lowered before the clear call, so the confirmation closes even if
        // clearing takes time or fails.
        setFlag(state, false)
        clearAllMemories()
    }

    private fun MutableState<Boolean>.hide() = setFlag(this, false)

    /**
     * New flags start lowered, so a confirmation stays hidden until enable is called.
     */
    private fun createMutableFlag(): MutableState<Boolean> = mutableStateOf(false)
}
