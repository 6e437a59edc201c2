package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.LocalDynamicShapes
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.designsystem.molecules.SectionCard
import com.bravitro.engine.client.screens.EditableOutlinedTextField
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.WindowWidths
import com.bravitro.engine.client.theme.constrainedWidth
import com.russhwolf.settings.Settings

/** Width-capped, scrollable column for a settings page body. */
@Composable
private fun SettingsPageColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val padding = LocalDynamicShapes.current
    Column(
            modifier =
                    constrainedWidth(
                                    modifier
                                            .padding(horizontal = padding.horizontal)
                                            .fillMaxSize()
                                            .verticalScroll(rememberScrollState()),
                                    WindowWidths.MediumWidth
                            )
                            .padding(top = padding.top),
            verticalArrangement = Arrangement.spacedBy(padding.spacing),
            content = content,
    )
}

/** A tappable list row that drills into a child page from Settings. */
@Composable
private fun NavigationRowCard(
        title: String,
        summary: String,
        testTag: String,
        onClick: () -> Unit,
) {
    SectionCard(
            modifier = Modifier.testTag(testTag),
            onClick = onClick,
    ) { navigationRowContent(title, summary) }
}

/** A non-interactive card with a title row followed by free-form content. */
@Composable
private fun TitledCard(
        title: String,
        hint: String? = null,
        modifier: Modifier = Modifier,
        content: @Composable ColumnScope.() -> Unit,
) {
    SectionCard(modifier) { titledCardContent(title, hint, content) }
}

@Composable
private fun ProfileField(
        label: UiText,
        value: String,
        max: Int,
        testTag: String,
        onValueChange: (String) -> Unit,
) {
    val resolver = LocalStringResolver.current
    // The label is resolved to a String through LocalStringResolver, and this overload always
    // renders a single-line field.
    ProfileField(
            label = resolver.resolve(label),
            value = value,
            max = max,
            singleLine = true,
            testTag = testTag,
            onValueChange = onValueChange,
    )
}

@Composable
private fun ProfileField(
        label: String,
        value: String,
        max: Int,
        singleLine: Boolean,
        testTag: String,
        onValueChange: (String) -> Unit,
) {
    val modifier = Modifier.fillMaxWidth().testTag(testTag)
    // The lambda is remembered on both onValueChange and max, so a new callback or limit rebuilds
    // it. Input longer than max is cut to its first max characters before it reaches
    // onValueChange, e.g. max 5 and "abcdefg" gives "abcde"; a pasted value is clipped rather than
    // rejected.
    val onTruncatingChange = remember(onValueChange, max) { { next: String -> onValueChange(next.take(max)) } }

    EditableOutlinedTextField(
            value = value,
            onValueChange = onTruncatingChange,
            modifier = modifier,
            label = { profileFieldText(label) },
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else 3,
    )
}

private fun SettingsViewModel.submit(dto: UserProfileDto) {
    submitProfile(dto)
}

private fun SettingsViewModel.showProfile() {
    navigateTo(Destination.PROFILE)
}

private fun SettingsViewModel.clearSelection() {
    // Passing null sets no explicit theme mode rather than picking one.
    setThemeMode(null)
}

private fun SettingsViewModel.showAbout() {
    navigateTo(Destination.ABOUT)
}

private val State<Boolean>.flag: Boolean
    get() = value

private var MutableState<Boolean>.flag: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.flagAlt: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.toggle: Boolean
    get() = value
    set(next) {
        value = next
    }

private var MutableState<Boolean>.expanded: Boolean
    get() = value
    set(next) {
        value = next
    }

internal fun markMemoryNoticeSeen(settings: Settings, seen: MutableState<Boolean>) {
    // The seen flag is persisted under PROFILE_MEMORY_NOTICE_KEY, so it outlives this composition,
    // while the in-memory state is updated separately below.
    settings.putBoolean(PROFILE_MEMORY_NOTICE_KEY, true)
    // This writes false to the state, the opposite of the true stored in settings, so readers of
    // this state must treat false as the notice having been handled.
    seen.flagAlt = false
}

private const val PROFILE_MEMORY_NOTICE_KEY = "profile.memory_notice_seen"
