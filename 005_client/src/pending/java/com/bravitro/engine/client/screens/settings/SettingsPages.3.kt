package com.bravitro.engine.client.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.defaultStringA
import com.bravitro.engine.client.designsystem.atoms.labelOnEdge
import com.bravitro.engine.client.designsystem.molecules.onTextEdge
import com.bravitro.engine.client.pluralResolver
import com.bravitro.engine.client.screens.settings.AccountState.Content
import com.bravitro.engine.client.strings.UiText

@Composable
fun SettingsMainPage(
  contentState: Content,
  profileState: SettingsViewModel,
  onEvent: (String) -> Unit,
  showProfile: Boolean,
  showPersonalization: Boolean,
  bottomSpacing: Dp,
) {
  val resolver = pluralResolver.current
  NavigationRowCard(
    title = resolver.resolve(UiText.SETTINGS_PROFILE),
    subtitle = profileSubtitle(contentState.profile) ?: resolver.resolve(UiText.SETTINGS_PROFILE_HINT, defaultStringA.current),
    testTag = "engine.settings.profile_row",
    onClick = remember(profileState) { { showProfile(profileState) } },
  )
  profileHeader(contentState, profileState)
  usageSection(contentState, profileState)
  allowanceSection(contentState, profileState)
  // remember keyed on profileState keeps the same lambda instance across recompositions until the
  // state object changes, so the child sees a stable callback.
  readingSettings(onClick = remember(profileState) { { clearSelection(profileState) } })
  NotificationsCard()
  accountSection(profileState)
  settingsMainPage(contentState, profileState, onEvent, showProfile, showPersonalization)
  NavigationRowCard(
    title = resolver.resolve(UiText.SETTINGS_LEGAL),
    subtitle = resolver.resolve(UiText.SETTINGS_ABOUT_HINT),
    testTag = "engine.settings.about_row",
    onClick = remember(profileState) { { showAbout(profileState) } },
  )
  legalSection(contentState, profileState)
  Column(
    modifier = Modifier.onTextEdge(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    deleteAccountRow(
      deleting = contentState.isDeletingAccount,
      errorMessage = contentState.deleteAccountError,
      deleteAccount = remember(profileState) { DeleteAccountAction(profileState) },
      modifier = Modifier.labelOnEdge(),
    )
  }
  // Trailing space of bottomSpacing keeps the last row clear of whatever overlays the bottom edge.
  Spacer(Modifier.height(bottomSpacing))
}

/**
 * Each field edit submits a full copy of the current dto with only that field replaced, so the
 * other fields keep the values held when the lambda was built.
 */
@Composable
private fun profileFieldsSection(
  dto: UserProfileDto,
  profileState: SettingsViewModel,
) {
  ProfileField(
    label = UiText.PROFILE_FIRST_NAME,
    value = dto.firstName,
    maxLength = 80,
    testTag = "engine.profile.first_name",
    onChange = remember(profileState, dto) { { v -> submitProfile(profileState, dto.copy(firstName = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_LAST_NAME,
    value = dto.lastName,
    maxLength = 80,
    testTag = "engine.profile.last_name",
    onChange = remember(profileState, dto) { { v -> submitProfile(profileState, dto.copy(lastName = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_CITY,
    value = dto.city,
    maxLength = 80,
    testTag = "engine.profile.city",
    onChange = remember(profileState, dto) { { v -> submitProfile(profileState, dto.copy(city = v)) } },
  )
  ProfileField(
    label = UiText.PROFILE_OCCUPATION,
    value = dto.occupation,
    maxLength = 80,
    testTag = "engine.profile.occupation",
    onChange = remember(profileState, dto) { { v -> submitProfile(profileState, dto.copy(occupation = v)) } },
  )
}
